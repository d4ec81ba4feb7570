package com.talribex.ui;

/**
 * One JVM system property, a row of the properties table in the about dialog.
 */
class SystemProperty {
	/**
	 * Both fields are final, so a row never changes once built.
	 */
	private final String name;
	private final String value;

	SystemProperty(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
