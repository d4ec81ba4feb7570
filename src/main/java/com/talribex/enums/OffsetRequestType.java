package com.talribex.enums;

import com.talribex.common.I18NHelper;

/**
 * Enum representing offset retrieval options.
 *
 */
public enum OffsetRequestType {

	/** Start reading at the first offset of the data */
	OLDEST,

	/** Start reading at the most recent offset of the data */
	NEWEST,
	CUSTOM,

	/** Start reading from a specific timestamp */
	TIMESTAMP,
	NEW;

	@Override
	public String toString() {
		if (equals(OLDEST)) {
			return I18NHelper.getUIString("commonui_oldest");
		}
		if (equals(NEWEST)) {
			return I18NHelper.getUIString("commonui_newest");
		}
		if (equals(TIMESTAMP)) {
			return I18NHelper.getUIString("finddialog_start_from_timestamp");
		}
		if (equals(NEW)) {
			// NEW shares the NEWEST label, so the two look the same in the UI.
			return I18NHelper.getUIString("commonui_newest");
		}
		// CUSTOM falls through to the specific-offset label.
		return I18NHelper.getUIString("commonui_from_spefic_offset");
	}

}
