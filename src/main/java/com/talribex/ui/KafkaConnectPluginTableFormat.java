/*
 * Column layout for a table of Kafka Connect plugins with three columns (class, type and version)
 * and localized headers chosen by the index constants.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.KafkaConnectPlugin;
import com.talribex.ui.common.SoloTableFormat;

class KafkaConnectPluginTableFormat
    implements SoloTableFormat
{
    static final int CLASS_COL = 0;

    static final int TYPE_COL = 1;

    static final int VERSION_COL = 2;

    @Override
    public int getColumnCount()
    {
        // Must match the three index constants 0 to 2; any other index gives an empty value and
        // header.
        return 3;
    }

    public Object getColumnValue(final Object baseObject, final int column)
    {
        // Must be a KafkaConnectPlugin
        if (!(baseObject instanceof KafkaConnectPlugin))
        {
            // A row that is not a plugin gives null for every column, whereas an unknown column
            // index on a plugin gives an empty string.
            return null;
        }

        final KafkaConnectPlugin temp = (KafkaConnectPlugin) baseObject;

        switch (column)
        {
        case CLASS_COL:
            return temp.getClassName();

        case TYPE_COL:
            return temp.getPluginType();

        case VERSION_COL:
            return temp.getVersion();

        default:
            return "";
        }
    }

    public String getColumnName(final int column)
    {
        switch (column)
        {
        case CLASS_COL:
            return I18NHelper.getUIString("commonui_class");

        case TYPE_COL:
            return I18NHelper.getUIString("commonui_type");

        case VERSION_COL:
            return I18NHelper.getUIString("commonui_version");

        default:
            return "";
        }
    }
}
