package com.talribex.script;

import com.talribex.common.I18NHelper;
import com.talribex.ui.common.SoloTableFormat;

/** Table format for a command category in the script generator. */
class ScriptGeneratorCategoryTableFormat implements SoloTableFormat {

	/**
	 * Single-column table, so the column index argument is ignored below.
	 */
	@Override
	public int getColumnCount() {
		return 1;
	}

	/** Returns the column name. */
	public String getColumnName(int column) {
		// Same localised header whatever column index is passed.
		return I18NHelper.getUIString("scriptgenerator_category");
	}

	/** Returns the category label. */
	public Object getColumnValue(Object baseObject, int column) {
		// Rows of any other type show as an empty cell instead of throwing.
		if (baseObject instanceof ScriptGeneratorCommandCategory) {
			return ((ScriptGeneratorCommandCategory) baseObject).label;
		}
		return "";
	}

}
