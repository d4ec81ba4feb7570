/*
 * Maps KsqlStream objects to five table columns with localized headers: name, topic, key format,
 * value format and windowed flag. The column constants are also used by the streams list panel,
 * which needs the windowed column index.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.KsqlStream;
import com.talribex.ui.common.SoloTableFormat;

class KsqlStreamTableFormat implements SoloTableFormat {

    final static int NAME_COL = 0;
    final static int TOPIC_COL = 1;
    final static int KEY_FORMAT_COL = 2;
    final static int VALUE_FORMAT_COL = 3;
    final static int WINDOWED_COL = 4;
    
    @Override
    public int getColumnCount() {
        return 5;
    }

    @Override
    public Object getColumnValue(Object baseObject, int column) {
        // Rows that are not streams yield null in every column instead of throwing.
        if (!(baseObject instanceof KsqlStream)) {
            return null;
        }

        KsqlStream temp = (KsqlStream) baseObject;

        switch (column) {
            case NAME_COL:
                return temp.getName();
            case TOPIC_COL:
                return temp.getTopic();
            case KEY_FORMAT_COL:
                return temp.getKeyFormat();
            case VALUE_FORMAT_COL:
                return temp.getValueFormat();
            case WINDOWED_COL:
                // Returned as a Boolean, which the list panel pairs with a boolean renderer on
                // this column.
                return temp.isWindowed();
            default:
                // A column index outside 0 to 4 gives an empty string instead of an exception, and
                // the same holds for headers.
                return "";
        }
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case NAME_COL:
                return I18NHelper.getUIString("commonui_name");
            case TOPIC_COL:
                return I18NHelper.getUIString("commonui_topic");
            case KEY_FORMAT_COL:
                return I18NHelper.getUIString("ksqldbstreamspanel_key_format");
            case VALUE_FORMAT_COL:
                return I18NHelper.getUIString("ksqldbstreamspanel_value_format");
            case WINDOWED_COL:
                return I18NHelper.getUIString("ksqldbstreamspanel_windowed");
            default:
                return "";
        }
    }
}
