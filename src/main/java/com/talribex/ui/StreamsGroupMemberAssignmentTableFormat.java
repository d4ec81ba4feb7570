/*
 * Shows a member's assignments as three columns: type, subtopology id and partition. The type
 * strings "active", "standby" and "warmup" get localised labels, and any other value is shown as
 * it is.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.StreamsGroupMemberAssignment;
import com.talribex.ui.common.SoloTableFormat;

class StreamsGroupMemberAssignmentTableFormat implements SoloTableFormat {

    static final int TYPE_COL = 0;
    static final int SUBTOPOLOGY_COL = 1;
    static final int PARTITION_COL = 2;

    @Override
    public int getColumnCount() {
        return 3;
    }

    public Object getColumnValue(Object baseObject, int column) {
        // An object that is not an assignment, null included, gives null for every column; an
        // index outside 0 to 2 gives an empty string.
        if (!(baseObject instanceof StreamsGroupMemberAssignment)) {
            return null;
        }
        StreamsGroupMemberAssignment assignment = (StreamsGroupMemberAssignment) baseObject;
        switch (column) {
            case TYPE_COL:
                return assignmentType(assignment.getType());
            case SUBTOPOLOGY_COL:
                return assignment.getSubtopologyId();
            case PARTITION_COL:
                return assignment.getPartition();
            default:
                return "";
        }
    }

    /**
     * Matching is exact and case-sensitive, so "Active" is shown unchanged; a null type falls
     * through and null is returned.
     */
    private String assignmentType(String type) {
        if ("active".equals(type)) {
            return I18NHelper.getUIString("commonui_active");
        } else if ("standby".equals(type)) {
            return I18NHelper.getUIString("streamsgroupmemberspanel_assignment_standby");
        } else if ("warmup".equals(type)) {
            return I18NHelper.getUIString("streamsgroupmemberspanel_assignment_warmup");
        } else {
            return type;
        }
    }

    public String getColumnName(int column) {
        switch (column) {
            case TYPE_COL:
                return I18NHelper.getUIString("commonui_type");
            case SUBTOPOLOGY_COL:
                // The subtopology column uses the generic id header.
                return I18NHelper.getUIString("commonui_id");
            case PARTITION_COL:
                return I18NHelper.getUIString("commonui_partition");
            default:
                return "";
        }
    }
}
