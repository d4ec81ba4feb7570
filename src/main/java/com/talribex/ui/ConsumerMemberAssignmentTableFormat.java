/*
 * Turns a ConsumerMemberAssignment into eight table columns (topic, partition, start, end, current
 * offset, time of the latest commit, lag in messages and lag in seconds) with localized headers.
 * The column constants are package-visible so other classes in the package can refer to a column
 * by index. Only the commit timestamp is formatted here; every other value is returned as the
 * model supplies it.
 */
package com.talribex.ui;

import com.talribex.common.DateUtils;
import com.talribex.common.I18NHelper;
import com.talribex.model.ConsumerMemberAssignment;
import com.talribex.ui.common.SoloTableFormat;

class ConsumerMemberAssignmentTableFormat implements SoloTableFormat {
    static final int TOPIC_COL = 0;
    static final int PARTITION_COL = 1;
    static final int START_COL = 2;
    static final int END_COL = 3;
    static final int OFFSET_COL = 4;
    static final int LAST_COMMIT_COL = 5;
    static final int LAG_MESSAGES_COL = 6;
    static final int LAG_SECONDS_COL = 7;

    @Override
    public int getColumnCount() {
        // Must equal the number of column constants, 0 to 7; a new column needs this count and
        // both switches changed together.
        return 8;
    }

    @Override
    public Object getColumnValue(Object baseObject, int column) {
        if (!(baseObject instanceof ConsumerMemberAssignment)) {
            // Objects of any other class give a null cell.
            return null;
        }

        ConsumerMemberAssignment object = (ConsumerMemberAssignment)baseObject;

        switch (column) {
            case TOPIC_COL:
                return object.getTopic();
            case PARTITION_COL:
                return object.getPartition();
            case START_COL:
                return object.getStart();
            case END_COL:
                return object.getEnd();
            case OFFSET_COL:
                return object.getOffset();
            case LAST_COMMIT_COL:
                Long latestCommitTimestamp = object.getLatestCommitTimestamp();
                // A null or non-positive timestamp gives an empty cell, for example 0 shows as
                // blank; any value above 0 is formatted by DateUtils.dateString.
                return latestCommitTimestamp != null && latestCommitTimestamp > 0L
                        ? DateUtils.dateString(latestCommitTimestamp) : "";
            case LAG_MESSAGES_COL:
                return object.getLagMessages();
            case LAG_SECONDS_COL:
                return object.getLagSeconds();
            default:
                return "";
        }
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case TOPIC_COL:
                return I18NHelper.getUIString("commonui_topic");
            case PARTITION_COL:
                return I18NHelper.getUIString("commonui_partition");
            case START_COL:
                return I18NHelper.getUIString("commonui_start");
            case END_COL:
                return I18NHelper.getUIString("commonui_end");
            case OFFSET_COL:
                return I18NHelper.getUIString("commonui_current_offset");
            case LAST_COMMIT_COL:
                return I18NHelper.getUIString("commonui_timestamp_current_offset");
            case LAG_MESSAGES_COL:
                return I18NHelper.getUIString("commonui_lag_messages");
            case LAG_SECONDS_COL:
                return I18NHelper.getUIString("commonui_lag_seconds");
            default:
                return "";
        }
    }
}
