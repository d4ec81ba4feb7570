/*
 * Shows each Topic row as its name in one column, and shows null for rows that are not topics.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.Topic;
import com.talribex.ui.common.SoloTableFormat;

/**
 * Single-column table format of the topics list: the topic name.
 */
class TopicTableFormat implements SoloTableFormat
{
    static final int NAME_COL = 0;

    public int getColumnCount()
    {
        return 1;
    }

    public Object getColumnValue(Object baseObject, int column)
    {
        if (!(baseObject instanceof Topic))
        {
            return null;
        }
        // Columns other than NAME_COL give empty text, although getColumnCount declares only one.
        return column == NAME_COL ? ((Topic) baseObject).getName() : "";
    }

    public String getColumnName(int column)
    {
        return column == NAME_COL ? I18NHelper.getUIString("commonui_topic_name") : "";
    }
}
