package com.talribex.ui;

import com.talribex.model.BaseProperty;
import com.talribex.ui.common.SoloTable;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Value column of the friendly config view: Boolean values are drawn as a check box, other values
 * as text whose tooltip gives the raw config value when the friendly text differs from it.
 */
@SuppressWarnings("serial")
class FriendlyConfigValueRenderer extends DefaultTableCellRenderer {
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		if (value instanceof Boolean) {
			// Booleans go to the table's own Boolean renderer instead of this one.
			return table.getDefaultRenderer(Boolean.class).getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row, column);
		}

		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Set on every call so a reused renderer drops the previous cell's tooltip; null removes
		// it.
		setToolTipText(getRawValue(table, row, value));
		return this;
	}

	private static String getRawValue(JTable table, int row, Object shown) {
		if (!(table instanceof SoloTable)) {
			return null;
		}

		Object object = ((SoloTable) table).getObjectOnRow(row);
		if (!(object instanceof BaseProperty)) {
			return null;
		}

		String raw = ((BaseProperty) object).getValue();
		// No tooltip when the raw value is null or equals the shown value.
		return raw == null || raw.equals(shown) ? null : raw;
	}
}
