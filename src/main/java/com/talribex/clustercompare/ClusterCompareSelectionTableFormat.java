package com.talribex.clustercompare;

import com.talribex.common.I18NHelper;
import com.talribex.ui.common.SoloWritableTableFormat;

import java.util.function.BooleanSupplier;

public class ClusterCompareSelectionTableFormat implements SoloWritableTableFormat {

    /**
     * Column indexes overlap between the three layouts, for example 1 is compare, quota client id
     * or ACL resource name. Every method therefore picks the layout with isAcl and isQuota before
     * it switches on the column.
     */
    private static final int COL_NAME = 0;
    private static final int COL_COMPARE = 1;
    private static final int COL_QUOTA_USER = 0;
    private static final int COL_QUOTA_CLIENT_ID = 1;
    private static final int COL_QUOTA_IP = 2;
    private static final int COL_QUOTA_COMPARE = 3;
    private static final int COL_ACL_RESOURCE_TYPE = 0;
    private static final int COL_ACL_RESOURCE_NAME = 1;
    private static final int COL_ACL_PRINCIPAL = 2;
    private static final int COL_ACL_HOST = 3;
    private static final int COL_ACL_OPERATION = 4;
    private static final int COL_ACL_PERMISSION_TYPE = 5;
    private static final int COL_ACL_PATTERN_TYPE = 6;
    private static final int COL_ACL_COMPARE = 7;

    private final ClusterCompareObjectType type;
    private final String nameColumnKey;
    /**
     * Evaluated on every isEditable call, not just once at construction.
     */
    private final BooleanSupplier compareEditable;

    /**
     * These three constructors pass a null type, which selects the two-column name/compare layout.
     */
    public ClusterCompareSelectionTableFormat() {
        this(null, "commonui_name", () -> true);
    }

    public ClusterCompareSelectionTableFormat(String nameColumnKey) {
        this(null, nameColumnKey, () -> true);
    }

    public ClusterCompareSelectionTableFormat(String nameColumnKey, BooleanSupplier compareEditable) {
        this(null, nameColumnKey, compareEditable);
    }

    public ClusterCompareSelectionTableFormat(ClusterCompareObjectType type, String nameColumnKey, BooleanSupplier compareEditable) {
        this.type = type;
        this.nameColumnKey = nameColumnKey;
        this.compareEditable = compareEditable;
    }

    @Override
    public int getColumnCount() {
        // 8 is seven ACL fields plus compare, 4 is three quota fields plus compare, and 2 is name
        // plus compare.
        if (isAcl()) {
            return 8;
        }
        return isQuota() ? 4 : 2;
    }

    @Override
    public String getColumnName(int column) {
        if (isAcl()) {
            switch (column) {
            case COL_ACL_RESOURCE_TYPE: return I18NHelper.getUIString("commonui_resource_type");
            case COL_ACL_RESOURCE_NAME: return I18NHelper.getUIString("commonui_resource_name");
            case COL_ACL_PRINCIPAL: return I18NHelper.getUIString("commonui_principal");
            case COL_ACL_HOST: return I18NHelper.getUIString("commonui_host");
            case COL_ACL_OPERATION: return I18NHelper.getUIString("commonui_operation");
            case COL_ACL_PERMISSION_TYPE: return I18NHelper.getUIString("commonui_permission_type");
            case COL_ACL_PATTERN_TYPE: return I18NHelper.getUIString("commonui_pattern_type");
            case COL_ACL_COMPARE: return I18NHelper.getUIString("commonui_compare");
            default: return "";
            }
        }

        if (isQuota()) {
            switch (column) {
            case COL_QUOTA_USER: return I18NHelper.getUIString("commonui_user");
            case COL_QUOTA_CLIENT_ID: return I18NHelper.getUIString("commonui_client_id");
            case COL_QUOTA_IP: return I18NHelper.getUIString("commonui_ip");
            case COL_QUOTA_COMPARE: return I18NHelper.getUIString("commonui_compare");
            default: return "";
            }
        }

        switch (column) {
        // nameColumnKey is used only for the name header of the generic layout; the no-argument
        // constructor sets it to "commonui_name".
        case COL_NAME: return I18NHelper.getUIString(nameColumnKey);
        case COL_COMPARE: return I18NHelper.getUIString("commonui_compare");
        default: return "";
        }
    }

    @Override
    public Object getColumnValue(Object baseObject, int column) {
        // The cast assumes every base object is a ClusterCompareSelectionRow; unlike
        // setColumnValue, there is no type check here.
        ClusterCompareSelectionRow row = (ClusterCompareSelectionRow) baseObject;
        if (isAcl()) {
            switch (column) {
            case COL_ACL_RESOURCE_TYPE: return row.getAclResourceType();
            case COL_ACL_RESOURCE_NAME: return row.getAclResourceName();
            case COL_ACL_PRINCIPAL: return row.getAclPrincipal();
            case COL_ACL_HOST: return row.getAclHost();
            case COL_ACL_OPERATION: return row.getAclOperation();
            case COL_ACL_PERMISSION_TYPE: return row.getAclPermissionType();
            case COL_ACL_PATTERN_TYPE: return row.getAclPatternType();
            // Compare columns return a boxed Boolean so they render as checkboxes; every other
            // column returns a String.
            case COL_ACL_COMPARE: return row.isIncluded();
            default: return "";
            }
        }

        if (isQuota()) {
            switch (column) {
            case COL_QUOTA_USER: return row.getQuotaUser();
            case COL_QUOTA_CLIENT_ID: return row.getQuotaClientId();
            case COL_QUOTA_IP: return row.getQuotaIp();
            case COL_QUOTA_COMPARE: return row.isIncluded();
            default: return "";
            }
        }

        switch (column) {
        case COL_NAME: return row.getName();
        case COL_COMPARE: return row.isIncluded();
        default: return "";
        }
    }

    @Override
    public boolean isEditable(Object baseObject, int column) {
        // Example: in a quota table only column 3 can be edited, and only while compareEditable
        // returns true.
        return (column == getCompareColumn()) && compareEditable.getAsBoolean();
    }

    @Override
    public Object setColumnValue(Object baseObject, Object newValue, int column) {
        // Boolean.TRUE.equals treats null or any non-Boolean value as false. The same object is
        // returned whether or not it changed.
        if ((baseObject instanceof ClusterCompareSelectionRow) && (column == getCompareColumn())) {
            ((ClusterCompareSelectionRow) baseObject).setIncluded(Boolean.TRUE.equals(newValue));
        }
        return baseObject;
    }

    /**
     * Returns 7 for ACLs, 3 for quotas, and 1 for every other type.
     */
    public int getCompareColumn() {
        if (isAcl()) {
            return COL_ACL_COMPARE;
        }
        return isQuota() ? COL_QUOTA_COMPARE : COL_COMPARE;
    }

    private boolean isAcl() {
        return type == ClusterCompareObjectType.ACL;
    }

    private boolean isQuota() {
        return type == ClusterCompareObjectType.QUOTA;
    }
}
