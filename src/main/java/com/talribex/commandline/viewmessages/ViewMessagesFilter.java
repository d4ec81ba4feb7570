/*
 * Decides whether a message key and value pass optional filters. Each filter is either a substring
 * test or a whole-string regular-expression match; a null filter accepts everything, and both key
 * and value must pass.
 */
package com.talribex.commandline.viewmessages;

public class ViewMessagesFilter {

	protected String keyFilter;
	protected String valueFilter;
	protected boolean keyRegex;
	protected boolean valueRegex;

	ViewMessagesFilter(String keyFilter, String valueFilter, boolean keyRegex, boolean valueRegex) {
		this.keyFilter = keyFilter;
		this.valueFilter = valueFilter;
		this.keyRegex = keyRegex;
		this.valueRegex = valueRegex;
	}
	
	boolean matches(String key, String value) {
		return keyMatches(key) && valueMatches(value);
	}
	
	boolean keyMatches(String key) {
		// String.matches must cover the whole key, so the regex "ord" rejects "order-1" while the
		// substring filter "ord" accepts it.
		return !keyFilterExists() || (keyRegex ? key.matches(keyFilter) : key.contains(keyFilter));
	}
	
	boolean valueMatches(String value) {
		return !valueFilterExists() || (valueRegex ? value.matches(valueFilter) : value.contains(valueFilter));
	}
	
	boolean keyFilterExists() {
		return keyFilter != null;
	}
	
	boolean valueFilterExists() {
		return valueFilter != null;
	}
}
