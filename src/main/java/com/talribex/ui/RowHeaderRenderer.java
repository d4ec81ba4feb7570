package com.talribex.ui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the row counter column of the message grid like a table header, showing the row number
 * counted from 1.
 */
public class RowHeaderRenderer extends DefaultTableCellRenderer {

	public RowHeaderRenderer(JTable table) {
		setHorizontalAlignment(SwingConstants.RIGHT);
		setFont(table.getTableHeader().getFont());
		setBackground(table.getTableHeader().getBackground());
		setForeground(table.getTableHeader().getForeground());
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// Uses the view row index and ignores the cell value, so rows read 1, 2, 3 whatever the
		// sort order.
		setText(String.valueOf(row + 1));
		return this;
	}
}
