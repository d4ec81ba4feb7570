/*
 * Supplies a three-column table layout for connectors: name, class and type, with localized column
 * headers.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.KafkaConnectConnector;
import com.talribex.ui.common.SoloTableFormat;

class KafkaConnectConnectorTableFormat implements SoloTableFormat {

    /**
     * Column indices shared by getColumnValue and getColumnName; getColumnCount returns 3, which
     * must match these constants.
     */
    static final int NAME_COL = 0;
    static final int CLASS_COL = 1;
    static final int TYPE_COL = 2;

    @Override
    public int getColumnCount() {
        return 3;
    }

    public Object getColumnValue(Object baseObject, int column) {
        // A row object that is not a connector gives null for every column; an index outside 0 to
        // 2 gives an empty string.
        if (!(baseObject instanceof KafkaConnectConnector)) {
            return null;
        }
        KafkaConnectConnector temp = (KafkaConnectConnector) baseObject;
        switch (column) {
            case NAME_COL:
                return temp.getName();
            case CLASS_COL:
                return temp.getClassName();
            case TYPE_COL:
                return temp.getConnectorType();
            default:
                return "";
        }
    }

    public String getColumnName(int column) {
        switch (column) {
            case NAME_COL:
                return I18NHelper.getUIString("commonui_name");
            case CLASS_COL:
                return I18NHelper.getUIString("commonui_class");
            case TYPE_COL:
                return I18NHelper.getUIString("commonui_type");
            default:
                return "";
        }
    }
}
