/*
 * Supplies the two columns of a system-properties table: a SystemProperty's name in column 0 and
 * its value in column 1, with localized headers.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.ui.common.SoloTableFormat;

class SystemPropertiesTableFormat implements SoloTableFormat {	
	static final int NAME_COL = 0;	
	static final int VALUE_COL = 1;

	@Override
	public int getColumnCount() {
		return 2;
	}

	/**
	 * A null object or one that is not a SystemProperty yields null, while an unknown column index
	 * yields an empty string.
	 */
	public Object getColumnValue(Object baseObject, int column) {
		if (baseObject == null)
			return null;

		if (baseObject instanceof SystemProperty) {
			SystemProperty sp = (SystemProperty) baseObject;

			switch (column) {		
			case NAME_COL:
				return sp.getName();
			case VALUE_COL:
				return sp.getValue();			
			default:
				return "";
			}
		}

		return null;
	}

	public String getColumnName(int iColumn) {
		switch (iColumn) {
		case NAME_COL:
			return I18NHelper.getUIString("commonui_name");

		case VALUE_COL:
			return I18NHelper.getUIString("commonui_value");
		
		default:
			return "";
		}
	}


}
