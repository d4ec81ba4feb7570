package com.talribex.ui;

import ca.odell.glazedlists.gui.TableFormat;

import com.talribex.common.I18NHelper;

/**
 * Key and value columns for the headers entered in the add message dialog.
 */
class AddHeaderTableFormat implements TableFormat<HeaderWrapper> {
    static final int KEY_COL = 0;
    static final int VALUE_COL = 1;

    public int getColumnCount() {
        return 2;
    }

    public String getColumnName(int column) {
        // Any column other than KEY_COL is treated as the value column.
        return column == KEY_COL ? I18NHelper.getUIString("commonui_key") : I18NHelper.getUIString("commonui_value");
    }

    public Object getColumnValue(HeaderWrapper header, int column) {
        // Shows the value as entered text, not the UTF-8 bytes that value() returns.
        return column == KEY_COL ? header.key() : header.getValueString();
    }
}
