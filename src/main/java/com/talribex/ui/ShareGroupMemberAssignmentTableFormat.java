/*
 * Two-column table format showing the topic and partition of each share group member assignment,
 * under localized headers.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.ShareGroupMemberAssignment;
import com.talribex.ui.common.SoloTableFormat;

class ShareGroupMemberAssignmentTableFormat implements SoloTableFormat {
    static final int TOPIC_COL = 0;
    static final int PARTITION_COL = 1;

    @Override
    public int getColumnCount() {
        return 2;
    }

    public Object getColumnValue(Object baseObject, int column) {
        // A row that isn't an assignment gives null in every column, while column indexes other
        // than 0 and 1 give an empty string, both here and in getColumnName.
        if (!(baseObject instanceof ShareGroupMemberAssignment)) return null;

        ShareGroupMemberAssignment assignment = (ShareGroupMemberAssignment) baseObject;
        switch (column) {
            case TOPIC_COL:     return assignment.getTopic();
            case PARTITION_COL: return assignment.getPartition();
            default:            return "";
        }
    }

    public String getColumnName(int column) {
        switch (column) {
            case TOPIC_COL:     return I18NHelper.getUIString("commonui_topic");
            case PARTITION_COL: return I18NHelper.getUIString("commonui_partition");
            default:            return "";
        }
    }
}
