/*
 * Maps SchemaRegistry rows to two table columns, name and endpoint, with localized headers. A row
 * that is not a SchemaRegistry yields null, and an unknown column index yields an empty value and
 * header.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.common.SchemaRegistry;
import com.talribex.ui.common.SoloTableFormat;

/**
 * Provide the table format for a table of schema registries
 *
 */
class SchemaRegistryTableFormat implements SoloTableFormat
{
    /**
     * The name column, {@value}.
     */
    static final int NAME_COL = 0;

    /**
     * The endpoint column, {@value}.
     */
    static final int ENDPOINT_COL = 1;

    @Override
    public int getColumnCount()
    {
        return 2;
    }

    @Override
    public Object getColumnValue(Object baseObject, int column)
    {
        // Any row that is not a SchemaRegistry, including null, yields null for every column.
        if (!(baseObject instanceof SchemaRegistry))
        {
            return null;
        }

        final SchemaRegistry temp = (SchemaRegistry) baseObject;

        switch(column)
        {
            case NAME_COL:
                return temp.getName();

            case ENDPOINT_COL:
                return temp.getEndpoint();
            // Column indexes other than 0 and 1 yield an empty string.
            default:
                return "";
        }
    }

    @Override
    public String getColumnName(int column)
    {
        switch(column)
        {
            case NAME_COL:
                return I18NHelper.getUIString("commonui_name");
            case ENDPOINT_COL:
                return I18NHelper.getUIString("commonui_endpoint");
            default:
                return "";
        }
    }

}
