/*
 * Maps TopicProperty objects to four table columns, name, value, config source and read-only flag,
 * with localized headers. Both methods switch on the same column constants, and any unknown column
 * index yields an empty string.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.TopicProperty;
import com.talribex.ui.common.SoloTableFormat;

/**
 * The PropertyTableFormat defines the columns for the table
 * showing the property information.
 * 
 */

class PropertyTableFormat implements SoloTableFormat {
    static final int NAME_COL = 0;
    static final int VALUE_COL = 1;
    static final int CONFIG_SOURCE_COL = 2;
    static final int READ_ONLY_COL = 3;
    
    public int getColumnCount() {
        return 4;
    }

    public Object getColumnValue(Object baseObject, int column) {
        // Any other object, or null, gives null for every column.
        if (!(baseObject instanceof TopicProperty)) {
            return null;
        }
        
        TopicProperty temp = (TopicProperty)baseObject;

        switch (column) {
            case NAME_COL:
                return temp.getName();

            case VALUE_COL:
                return temp.getValue();
                
            case CONFIG_SOURCE_COL:
                return temp.getConfigSource();
                
            case READ_ONLY_COL:
                return temp.isReadOnly();
                
            default:
                return "";
        }
    }

    public String getColumnName(int column) {
        switch (column) {
            case NAME_COL:
                return I18NHelper.getUIString("commonui_name");
                
            case VALUE_COL:
                return I18NHelper.getUIString("commonui_value");
                
            case CONFIG_SOURCE_COL:
                return I18NHelper.getUIString("commonui_config_source");
                
            case READ_ONLY_COL:
                return I18NHelper.getUIString("commonui_read_only");
                
            default:
                return "";
        }
    }
}
