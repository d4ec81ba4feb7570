/*
 * Defines the six columns of the stream queries table: it maps a StreamQueryRow to its role, id,
 * state, query type, sinks and sink topics, and gives localised headers for the same indexes. The
 * full query text is not a column here.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.KsqlStreamQuery;
import com.talribex.ui.common.SoloTableFormat;

class StreamQueryTableFormat implements SoloTableFormat {

    /**
     * These indexes are shared by getColumnValue and getColumnName, and getColumnCount returns 6
     * to match them, so a new column needs a change in all three places.
     */
    static final int ROLE_COL = 0;
    static final int ID_COL = 1;
    static final int STATE_COL = 2;
    static final int QUERY_TYPE_COL = 3;
    static final int SINKS_COL = 4;
    static final int SINK_TOPICS_COL = 5;

    @Override
    public int getColumnCount() {
        return 6;
    }

    public Object getColumnValue(Object baseObject, int column) {
        // Any object that is not a StreamQueryRow, null included, gives null for every column; an
        // index outside 0 to 5 gives an empty string.
        if (!(baseObject instanceof StreamQueryRow)) {
            return null;
        }
        StreamQueryRow row = (StreamQueryRow) baseObject;
        KsqlStreamQuery query = row.getQuery();
        switch (column) {
            case ROLE_COL:
                return row.getRole();
            case ID_COL:
                return query.getId();
            case STATE_COL:
                return query.getState();
            case QUERY_TYPE_COL:
                return query.getQueryType();
            case SINKS_COL:
                return query.getSinks();
            case SINK_TOPICS_COL:
                return query.getSinkTopics();
            default:
                return "";
        }
    }

    public String getColumnName(int column) {
        switch (column) {
            // The role column uses the generic "type" header.
            case ROLE_COL:
                return I18NHelper.getUIString("commonui_type");
            case ID_COL:
                return I18NHelper.getUIString("commonui_id");
            case STATE_COL:
                return I18NHelper.getUIString("commonui_state");
            case QUERY_TYPE_COL:
                return I18NHelper.getUIString("streamcontentpanel_query_type");
            case SINKS_COL:
                return I18NHelper.getUIString("streamcontentpanel_sinks");
            case SINK_TOPICS_COL:
                return I18NHelper.getUIString("streamcontentpanel_sink_topics");
            default:
                return "";
        }
    }
}
