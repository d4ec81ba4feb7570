/*
 * Defines the three columns of the export table for SoloTable: a read-only connection name and two
 * checkbox columns that read and write the row wrapper's export and registry flags. The column
 * index constants are package-visible so the dialog can attach boolean renderers to the same
 * columns.
 */
package com.talribex.ui.serverexport;

import com.talribex.common.I18NHelper;
import com.talribex.ui.common.SoloWritableTableFormat;

class ServerExportTableFormat implements SoloWritableTableFormat
{
    static final int NAME_COL = 0;
    static final int EXPORT_COL = 1;
    static final int REGISTRY_COL = 2;

    public ServerExportTableFormat()
    {
    }

    public int getColumnCount()
    {
        return 3;
    }

    public boolean isEditable(Object baseObject, int x)
    {
        // Relies on column order: every index from EXPORT_COL upward (1 and 2) is editable,
        // leaving the name at 0 as the only read-only column.
        return x >= EXPORT_COL;
    }

    public Object setColumnValue(Object baseObject, Object newValue, int column)
    {
        // Rows of any other type are left unchanged and null is returned.
        if (!(baseObject instanceof ServerConnectionExportWrapper)) return null;
        ServerConnectionExportWrapper temp = (ServerConnectionExportWrapper)baseObject;
        switch (column)
        {
            case EXPORT_COL:
                // The cast expects the checkbox editor to hand back a Boolean, which is then
                // unboxed into the flag.
                temp.setExport((Boolean)newValue);
                break;

            case REGISTRY_COL:
                temp.setRegistry((Boolean)newValue);
                break;
        }
        return baseObject;
    }

    public Object getColumnValue(Object baseObject, int column)
    {
        if (!(baseObject instanceof ServerConnectionExportWrapper)) return null;
        ServerConnectionExportWrapper temp = (ServerConnectionExportWrapper)baseObject;
        switch (column)
        {
            case NAME_COL:
                return temp.getName();
            case EXPORT_COL:
                return temp.isExport();
            case REGISTRY_COL:
                return temp.isRegistry();
            default:
                // Column numbers outside 0 to 2 show an empty string instead of failing.
                return "";
        }
    }

    public String getColumnName(int iColumn)
    {
        switch (iColumn)
        {
            case NAME_COL:
                return I18NHelper.getUIString("commonui_name");
            case EXPORT_COL:
                return I18NHelper.getUIString("commonui_export");
            case REGISTRY_COL:
                return I18NHelper.getUIString("commonui_export_schema_registry");
            default:
                return "";
        }
    }
}
