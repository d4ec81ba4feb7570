package com.talribex.clustercompare;

import java.util.ArrayList;
import java.util.List;

public class ClusterCompareSelectionRow {

    private final ClusterCompareObjectType type;
    private final String name;
    private final boolean sourcePresent;
    private final boolean destinationPresent;
    /**
     * This is the only mutable field; ClusterCompareSelectionTableFormat writes it through
     * setIncluded when the compare checkbox is edited.
     */
    private boolean included;

    public ClusterCompareSelectionRow(ClusterCompareObjectType type, String name, boolean sourcePresent,
            boolean destinationPresent, boolean included) {
        this.type = type;
        this.name = name;
        this.sourcePresent = sourcePresent;
        this.destinationPresent = destinationPresent;
        this.included = included;
    }

    public ClusterCompareObjectType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public boolean isSourcePresent() {
        return sourcePresent;
    }

    public boolean isDestinationPresent() {
        return destinationPresent;
    }

    public boolean isIncluded() {
        return included;
    }

    public void setIncluded(boolean included) {
        this.included = included;
    }

    /**
     * Quota names are laid out as user/clientId/ip, at segments 0, 1 and 2.
     */
    public String getQuotaUser() {
        return quotaPart(0);
    }

    public String getQuotaClientId() {
        return quotaPart(1);
    }

    public String getQuotaIp() {
        return quotaPart(2);
    }

    /**
     * ACL segment order is resource type 0, resource name 1, pattern type 2, principal 3, host 4,
     * operation 5, permission type 6. This differs from the order of the getters below.
     */
    public String getAclResourceType() {
        return aclPart(0);
    }

    public String getAclResourceName() {
        return aclPart(1);
    }

    public String getAclPrincipal() {
        return aclPart(3);
    }

    public String getAclHost() {
        return aclPart(4);
    }

    public String getAclOperation() {
        return aclPart(5);
    }

    public String getAclPermissionType() {
        return aclPart(6);
    }

    public String getAclPatternType() {
        return aclPart(2);
    }

    /**
     * Appends to the caller's list rather than building a new one. Name and tab title are always
     * added, followed by 3 parsed parts for quotas or 7 for ACLs.
     */
    public void addFilterStrings(List<String> values) {
        values.add(name);
        values.add(type.getTabTitle());
        if (type == ClusterCompareObjectType.QUOTA) {
            values.add(getQuotaUser());
            values.add(getQuotaClientId());
            values.add(getQuotaIp());
        } else if (type == ClusterCompareObjectType.ACL) {
            values.add(getAclResourceType());
            values.add(getAclResourceName());
            values.add(getAclPrincipal());
            values.add(getAclHost());
            values.add(getAclOperation());
            values.add(getAclPermissionType());
            values.add(getAclPatternType());
        }
    }

    /**
     * Returns three strings: the name, then the source and destination presence flags as "true" or
     * "false".
     */
    public List<String> getValues() {
        List<String> ret = new ArrayList<>();
        ret.add(name);
        ret.add(Boolean.toString(sourcePresent));
        ret.add(Boolean.toString(destinationPresent));
        return ret;
    }

    private String quotaPart(int index) {
        if (type != ClusterCompareObjectType.QUOTA) {
            return "";
        }

        // The limit of -1 keeps trailing empty segments, so "alice//" splits into three parts
        // ("alice", "", "") instead of one. Only quota parts pass through displayPart; ACL parts
        // are returned as split.
        String[] parts = name.split("/", -1);
        String ret = parts.length > index ? parts[index] : "";
        return ClusterCompareQuotaRenderer.displayPart(ret);
    }

    private String aclPart(int index) {
        if (type != ClusterCompareObjectType.ACL) {
            return "";
        }

        String[] parts = name.split("/", -1);
        // An index past the last segment yields "". For example, a name with only five segments
        // gives "" for both operation and permission type.
        return parts.length > index ? parts[index] : "";
    }
}
