/*
 * Labels the two export targets; any constant other than TOPIC gets the file-system label.
 */
package com.talribex.enums;

import com.talribex.common.I18NHelper;

/**
 * Enum representing export target options.
 *
 */
public enum ExportType {

	TOPIC,
	FILE_SYSTEM;

	@Override
	public String toString() {
		if (equals(TOPIC)) {
			return I18NHelper.getUIString("commonui_topic");
		}
		return I18NHelper.getUIString("exportdialog_type_file_system");
	}

}
