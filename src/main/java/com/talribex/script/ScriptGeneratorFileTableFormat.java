package com.talribex.script;

import com.talribex.common.I18NHelper;
import com.talribex.ui.common.SoloTableFormat;

/**
 * Table format for generated script files.
 */
class ScriptGeneratorFileTableFormat implements SoloTableFormat {

	/**
	 * Gets column count.
	 *
	 * @return Column count.
	 */
	@Override
	public int getColumnCount() {
		// Must match the four columns handled in getColumnName and getColumnValue.
		return 4;
	}

	/**
	 * Gets column name.
	 *
	 * @param column Column index.
	 * @return Column name.
	 */
	public String getColumnName(int column) {
		if (column == 0) {
			return I18NHelper.getUIString("commonui_file");
		}

		if (column == 1) {
			return I18NHelper.getUIString("commonui_type");
		}

		if (column == 2) {
			return I18NHelper.getUIString("scriptgenerator_commands");
		}

		// Any index other than 0 to 2 falls through to the risk column.
		return I18NHelper.getUIString("scriptgenerator_risk");
	}

	/**
	 * Gets column value.
	 *
	 * @param baseObject Base object.
	 * @param column Column index.
	 * @return Column value.
	 */
	public Object getColumnValue(Object baseObject, int column) {
		// Rows that are not generated script files show empty cells.
		if (!(baseObject instanceof ScriptGeneratorFile)) {
			return null;
		}

		ScriptGeneratorFile file = (ScriptGeneratorFile) baseObject;

		if (column == 0) {
			return file.name;
		}

		if (column == 1) {
			return file.type;
		}

		if (column == 2) {
			// Returned as an Integer (autoboxed), so the column holds a number rather than text.
			return file.commandCount;
		}

		return file.risk;
	}
}
