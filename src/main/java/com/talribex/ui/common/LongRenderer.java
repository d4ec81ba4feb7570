/*
 * Right-aligns every value and regroups whole numbers with I18NHelper.formatLong.
 */
package com.talribex.ui.common;

import com.talribex.common.I18NHelper;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Right-aligned number column; whole numbers are grouped per the UI locale (1234567 shows as
 * "1,234,567" in English).
 */
class LongRenderer extends DefaultTableCellRenderer
{
  public LongRenderer()
  {
    setHorizontalAlignment(SwingConstants.RIGHT);
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
  {
    // The base call sets the colours and the default text first, and the grouped text then
    // replaces that text.
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    // Only Long and Integer are regrouped. A Double, for example, keeps the base renderer's text.
    if (value instanceof Long || value instanceof Integer)
    {
      setText(I18NHelper.formatLong(((Number) value).longValue()));
    }
    return this;
  }
}
