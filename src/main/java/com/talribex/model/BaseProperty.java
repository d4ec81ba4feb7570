/*
 * Holds one config entry: its name, value, documentation text, read-only and sensitive flags and
 * its source. The name has no setter and is filled only through the protected field, by subclasses
 * or code in the same package. toString returns the name, so lists show entries by name.
 */
package com.talribex.model;

import org.apache.kafka.clients.admin.ConfigEntry.ConfigSource;

/**
 * A config entry of a broker or topic, as described by the admin client.
 */
public class BaseProperty {

	protected String name;
	protected String value;
	protected String documentation;
	protected boolean readOnly;
	protected boolean sensitive;
	/**
	 * The admin client's ConfigSource says where the value comes from, such as a dynamic setting
	 * or the default.
	 */
	protected ConfigSource configSource;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDocumentation() {
		return documentation;
	}

	public void setDocumentation(String documentation) {
		this.documentation = documentation;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isSensitive() {
		return sensitive;
	}

	public void setSensitive(boolean sensitive) {
		this.sensitive = sensitive;
	}

	public ConfigSource getConfigSource() {
		return configSource;
	}

	public void setConfigSource(ConfigSource configSource) {
		this.configSource = configSource;
	}

	@Override
	public String toString() {
		// Returns null when the name was never filled.
		return name;
	}
}
