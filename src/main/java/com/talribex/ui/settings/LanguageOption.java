package com.talribex.ui.settings;

/**
 * An entry of the language combo: the two-letter language code and its display label.
 */
class LanguageOption {
	final String code;
	private final String label;

	LanguageOption(String code, String label) {
		this.code = code;
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}
