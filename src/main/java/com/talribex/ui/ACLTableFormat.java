/*
 * Maps an ACL binding to seven table columns for a SoloTableFormat table: the column constants
 * give each property's index, getColumnValue reads that property from the row object, and
 * getColumnName gives its localized header.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.AclBindingWrapper;
import com.talribex.ui.common.SoloTableFormat;

/**
 * Table format of the ACL list: one row per ACL binding.
 */
class ACLTableFormat implements SoloTableFormat
{
    /**
     * Indexes 0 through 6; getColumnCount returns 7 to match, so adding a column means a new
     * constant, a new case in both switches and a higher count.
     */
    static final int PRINCIPAL_COL = 0;
    static final int HOST_COL = 1;
    static final int OPERATION_COL = 2;
    static final int PERMISSION_TYPE_COL = 3;
    static final int RESOURCE_TYPE_COL = 4;
    static final int RESOURCE_NAME_COL = 5;
    static final int PATTERN_TYPE_COL = 6;

    public int getColumnCount()
    {
        return 7;
    }

    public Object getColumnValue(Object baseObject, int column)
    {
        // Rows of any other type give null in every column rather than failing the cast.
        if (!(baseObject instanceof AclBindingWrapper))
        {
            return null;
        }
        AclBindingWrapper acl = (AclBindingWrapper) baseObject;

        switch(column)
        {
            case PRINCIPAL_COL: return acl.getPrincipal();
            case HOST_COL: return acl.getHost();
            case OPERATION_COL: return acl.getOperation();
            case PERMISSION_TYPE_COL: return acl.getPermissionType();
            case RESOURCE_TYPE_COL: return acl.getResourceType();
            case RESOURCE_NAME_COL: return acl.getResourceName();
            case PATTERN_TYPE_COL: return acl.getPatternType();
            // Columns outside 0 to 6 give an empty string here and in getColumnName.
            default: return "";
        }
    }

    public String getColumnName(int column)
    {
        switch(column)
        {
            case PRINCIPAL_COL: return I18NHelper.getUIString("commonui_principal");
            case HOST_COL: return I18NHelper.getUIString("commonui_host");
            case OPERATION_COL: return I18NHelper.getUIString("commonui_operation");
            case PERMISSION_TYPE_COL: return I18NHelper.getUIString("commonui_permission_type");
            case RESOURCE_TYPE_COL: return I18NHelper.getUIString("commonui_resource_type");
            case RESOURCE_NAME_COL: return I18NHelper.getUIString("commonui_resource_name");
            case PATTERN_TYPE_COL: return I18NHelper.getUIString("commonui_pattern_type");
            default: return "";
        }
    }
}
