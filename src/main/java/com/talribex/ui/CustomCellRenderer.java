package com.talribex.ui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer of the message grid: numbers are right-aligned, and text is shown on one line
 * (line breaks become spaces) and cut at MAX_CHARS so that large messages stay cheap to paint.
 */
public class CustomCellRenderer extends DefaultTableCellRenderer {
	static final int MAX_CHARS = 1000;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Set on every call because one renderer instance paints every cell.
		setHorizontalAlignment(value instanceof Number ? SwingConstants.RIGHT : SwingConstants.LEFT);
		if (value instanceof String) {
			setText(oneLine((String) value));
		}
		return this;
	}

	static String oneLine(String text) {
		// Cut before the line breaks are replaced; a 1500-character text keeps its first 1000.
		String ret = text.length() > MAX_CHARS ? text.substring(0, MAX_CHARS) : text;
		// CRLF is replaced first, so a Windows line break becomes one space, not two.
		return ret.replace("\r\n", " ").replace('\n', ' ').replace('\r', ' ');
	}
}
