/*
 * Table cell renderer that shows the row's property documentation as an HTML tooltip.
 * getDocumentation is static, so it can be reused outside this renderer.
 */
package com.talribex.ui;

import com.talribex.model.BaseProperty;
import com.talribex.ui.common.SoloTable;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

@SuppressWarnings("serial")
class ConfigNameRenderer extends DefaultTableCellRenderer {
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// The renderer component is shared by all cells, so the icon is cleared on every call.
		setIcon(null);
		setToolTipText(getDocumentation(table, row));
		return this;
	}

	/**
	 * Returns null, meaning no tooltip, when the table is not a SoloTable, the row object is not a
	 * BaseProperty, or the documentation is blank.
	 */
	static String getDocumentation(JTable table, int row) {
		if (!(table instanceof SoloTable)) {
			return null;
		}

		Object object = ((SoloTable) table).getObjectOnRow(row);
		if (!(object instanceof BaseProperty)) {
			return null;
		}

		String documentation = ((BaseProperty) object).getDocumentation();
		if (documentation == null || documentation.trim().isEmpty()) {
			return null;
		}

		// Text that already starts with "<html" (case-insensitive, after trimming) is returned
		// unchanged. Other text is wrapped in an HTML body 450 wide so that Swing wraps the
		// tooltip.
		return documentation.trim().toLowerCase().startsWith("<html") ? documentation
				: "<html><body width=\"450\">" + documentation + "</body></html>";
	}
}
