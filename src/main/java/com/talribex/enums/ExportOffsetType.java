/*
 * Maps each export offset choice to a localized label and to the OffsetRequestType where reading
 * starts. Only FIRST and START_TIMESTAMP choose a start other than NEWEST.
 */
package com.talribex.enums;

import com.talribex.common.I18NHelper;

/**
 * Enum representing offset options for exporting messages.
 *
 */
public enum ExportOffsetType {

	FIRST,
	LAST,
	FUTURE,
	START_TIMESTAMP,
	SELECTED;

	@Override
	public String toString() {
		if (equals(FIRST)) {
			return I18NHelper.getUIString("exportdialog_first_n_messages");
		}
		if (equals(LAST)) {
			return I18NHelper.getUIString("exportdialog_last_n_messages");
		}
		if (equals(START_TIMESTAMP)) {
			return I18NHelper.getUIString("finddialog_start_from_timestamp");
		}
		if (equals(SELECTED)) {
			return I18NHelper.getUIString("exportdialog_selected_messages");
		}
		// FUTURE is the only constant reaching this line, so its label is also the fallback.
		return I18NHelper.getUIString("exportdialog_future_n_messages");
	}

	public OffsetRequestType getOffsetRequestType() {
		if (equals(FIRST)) {
			return OffsetRequestType.OLDEST;
		}
		if (equals(START_TIMESTAMP)) {
			return OffsetRequestType.TIMESTAMP;
		}
		return OffsetRequestType.NEWEST;
	}

}
