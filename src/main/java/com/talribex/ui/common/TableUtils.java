package com.talribex.ui.common;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class TableUtils
{
  /**
   * Stops in progress cell editing on a given JTable.
   * 
   * @param t
   */
  public static void stopCellEditing(JTable t)
  {
    TableCellEditor ed = t.getCellEditor();
    if (null != ed) ed.stopCellEditing();
  }
}
