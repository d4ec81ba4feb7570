/*
 * Supplies a single-column table layout for a connector's topics, showing each topic's name under
 * a localized header.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.KafkaConnectConnectorTopic;
import com.talribex.ui.common.SoloTableFormat;

class KafkaConnectConnectorTopicTableFormat implements SoloTableFormat {

    static final int NAME_COL = 0;

    @Override
    public int getColumnCount() {
        return 1;
    }

    public Object getColumnValue(Object baseObject, int column) {
        // A row object that is not a topic gives null; any column other than the name column gives
        // an empty string.
        if (!(baseObject instanceof KafkaConnectConnectorTopic)) {
            return null;
        }
        KafkaConnectConnectorTopic temp = (KafkaConnectConnectorTopic) baseObject;
        if (column == NAME_COL) {
            return temp.getName();
        }
        return "";
    }

    public String getColumnName(int column) {
        if (column == NAME_COL) {
            return I18NHelper.getUIString("commonui_topic");
        }
        return "";
    }
}
