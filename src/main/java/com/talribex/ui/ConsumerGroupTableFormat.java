/*
 * Maps a ConsumerGroup to four table columns (name, state, member count and topics as
 * comma-separated text) and supplies localized headers. Rows that are not groups give null, and
 * column indexes outside 0 to 3 give an empty string.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.ConsumerGroup;
import com.talribex.ui.common.SoloTableFormat;

class ConsumerGroupTableFormat implements SoloTableFormat {
    private static final int NAME_COL = 0;
    private static final int STATE_COL = 1;
    private static final int MEMBER_COUNT_COL = 2;
    private static final int TOPICS_COL = 3;

    @Override
    public int getColumnCount() {
        // Must equal the number of column constants; a new column needs this count and both
        // switches updated together.
        return 4;
    }

    @Override
    public Object getColumnValue(Object baseObject, int column) {
        if (!(baseObject instanceof ConsumerGroup)) {
            return null;
        }

        ConsumerGroup group = (ConsumerGroup)baseObject;

        switch (column) {
            case NAME_COL:
                return group.getName();
            case STATE_COL:
                return group.getState();
            case MEMBER_COUNT_COL:
                return group.getMemberCount();
            case TOPICS_COL:
                return group.getTopicsCsv();
            default:
                return "";
        }
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case NAME_COL:
                return I18NHelper.getUIString("commonui_name");
            case STATE_COL:
                return I18NHelper.getUIString("commonui_state");
            case MEMBER_COUNT_COL:
                return I18NHelper.getUIString("commonui_member_count");
            case TOPICS_COL:
                return I18NHelper.getUIString("commonui_topics");
            default:
                return "";
        }
    }
}
