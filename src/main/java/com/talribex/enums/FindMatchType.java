package com.talribex.enums;

import com.talribex.common.I18NHelper;

/**
 * Enum representing match type options for finding messages.
 *
 */
public enum FindMatchType {

	/** Kind of a "startsWith" */
	STARTS_WITH,

	/** Kind of a "endsWith" */
	ENDS_WITH,

	/** Kind of a "contains" */
	CONTAINS,

	/** Must be an exact match of the whole String */
	EXACT,

	/** Regular expression match */
	REGEX;

	@Override
	public String toString() {
		if (equals(CONTAINS)) {
			return I18NHelper.getUIString("finddialog_match_type_contains");
		}
		if (equals(ENDS_WITH)) {
			return I18NHelper.getUIString("finddialog_match_type_ends_with");
		}
		if (equals(STARTS_WITH)) {
			return I18NHelper.getUIString("finddialog_match_type_starts_with");
		}
		if (equals(REGEX)) {
			return I18NHelper.getUIString("commonui_regex");
		}
		// EXACT is the fallback, so a new constant without its own branch shows the exact-match
		// label.
		return I18NHelper.getUIString("finddialog_match_type_exact");
	}

}
