package com.talribex.enums;

import com.talribex.common.I18NHelper;

/**
 * Enum representing message entry method options.  This is used when displaying and choosing
 * whether to view and enter keys and values as hex or as text.
 *
 */
public enum MessageEntryMethod {

	UNDEF,
	HEX,
	TEXT;

	@Override
	public String toString() {
		if (HEX.equals(this)) {
			return I18NHelper.getUIString("commonui_hex");
		}
		if (TEXT.equals(this)) {
			return I18NHelper.getUIString("commonui_text");
		}
		// UNDEF, and any other unmatched constant, is shown as an empty string.
		return "";
	}

	/**
	 * UNDEF counts as not hex.
	 */
	public boolean isHex() {
		return HEX.equals(this);
	}

}
