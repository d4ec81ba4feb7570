package com.talribex.ui.serverexport;

import com.talribex.common.I18NHelper;
import com.talribex.ui.common.SoloWritableTableFormat;

/**
 * Two-column table format: name read-only, import editable as a boolean.
 */
class ServerImportTableFormat implements SoloWritableTableFormat
{
    static final int NAME_COL = 0;
    static final int IMPORT_COL = 1;

    public int getColumnCount()
    {
        return 2;
    }

    public boolean isEditable(Object baseObject, int x)
    {
        return x == IMPORT_COL;
    }

    public Object setColumnValue(Object baseObject, Object newValue, int column)
    {
        if (!(baseObject instanceof ServerConnectionImportWrapper)) return null;
        if (column == IMPORT_COL)
        {
            ((ServerConnectionImportWrapper)baseObject).setImport((Boolean)newValue);
        }
        return baseObject;
    }

    public Object getColumnValue(Object baseObject, int column)
    {
        if (!(baseObject instanceof ServerConnectionImportWrapper)) return null;
        ServerConnectionImportWrapper temp = (ServerConnectionImportWrapper)baseObject;
        switch (column)
        {
            case NAME_COL:
                return temp.getName();
            case IMPORT_COL:
                return temp.isImport();
            default:
                return "";
        }
    }

    public String getColumnName(int iColumn)
    {
        switch (iColumn)
        {
            case NAME_COL:
                return I18NHelper.getUIString("commonui_name");
            case IMPORT_COL:
                return I18NHelper.getUIString("commonui_import");
            default:
                return "";
        }
    }
}
