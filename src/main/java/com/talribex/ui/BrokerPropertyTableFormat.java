/*
 * Maps a BrokerProperty to four table columns: name, value, configuration source and read-only
 * flag. It also supplies localized headers. The column constants fix the order, and getColumnCount
 * returns 4 to match them.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.BrokerProperty;
import com.talribex.ui.common.SoloTableFormat;

class BrokerPropertyTableFormat implements SoloTableFormat
{
    static final int NAME_COL = 0;
    static final int VALUE_COL = 1;
    static final int CONFIG_SOURCE_COL = 2;
    static final int READ_ONLY_COL = 3;

    public int getColumnCount()
    {
        return 4;
    }

    public Object getColumnValue(Object baseObject, int column)
    {
        // Any row that is not a BrokerProperty yields null in every column. An unknown column
        // index yields an empty string.
        if (!(baseObject instanceof BrokerProperty)) return null;
        BrokerProperty property = (BrokerProperty) baseObject;
        switch (column)
        {
            case NAME_COL: return property.getName();
            case VALUE_COL: return property.getValue();
            case CONFIG_SOURCE_COL: return property.getConfigSource();
            // The boolean is autoboxed to a Boolean for the cell value.
            case READ_ONLY_COL: return property.isReadOnly();
            default: return "";
        }
    }

    public String getColumnName(int column)
    {
        switch (column)
        {
            case NAME_COL: return I18NHelper.getUIString("commonui_name");
            case VALUE_COL: return I18NHelper.getUIString("commonui_value");
            case CONFIG_SOURCE_COL: return I18NHelper.getUIString("commonui_config_source");
            case READ_ONLY_COL: return I18NHelper.getUIString("commonui_read_only");
            default: return "";
        }
    }
}
