/*
 * Draws one shared tristate check box for every cell. The colours follow the row's selection, and
 * the model is set to the cell's state before the box is returned.
 */
package com.talribex.ui.common;

import com.talribex.common.TristateState;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a TristateState cell as a centred tristate check box; any other value shows deselected.
 */
class TristateRenderer extends TristateCheckBox implements TableCellRenderer
{
  public TristateRenderer()
  {
    // Empty text, so only the box is drawn in the cell.
    super("");
    setHorizontalAlignment(SwingConstants.CENTER);
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
  {
    setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
    setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
    // setState also fires a state change, so the box repaints with the mixed dash when the value
    // is INDETERMINATE.
    getTristateModel().setState(value instanceof TristateState ? (TristateState) value : TristateState.DESELECTED);
    return this;
  }
}
