package com.talribex.ui.common;

import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Right-aligned percent column. Values are already percentages (0 to 100, as the quota request
 * percentage), so 12.5 shows as "12.5 %"; other values show as they are.
 */
class PercentRenderer extends DefaultTableCellRenderer
{
  public PercentRenderer()
  {
    setHorizontalAlignment(SwingConstants.RIGHT);
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
  {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    if (value instanceof Number)
    {
      // Made on each call with the default locale, so its separators follow it; 33.333 shows as
      // "33.3 %".
      NumberFormat nf = NumberFormat.getNumberInstance();
      nf.setMaximumFractionDigits(1);
      // The value is not multiplied by 100, unlike a percent format, so 12.5 stays 12.5.
      setText(nf.format(((Number) value).doubleValue()) + " %");
    }
    return this;
  }
}
