/*
 * Swing table that asks the look and feel for striped rows, whichever constructor builds it.
 */
package com.talribex.ui.common;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class BaseTable extends JTable
{
    public BaseTable(TableModel dm)
    {
        super(dm);
        init();
    }

    public BaseTable()
    {
        init();
    }

    protected void init()
    {
        putClientProperty("Quaqua.Table.style", "striped");
    }
}
