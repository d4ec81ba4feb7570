package com.talribex.enums;

import com.talribex.common.I18NHelper;

/**
 * Enum representing format type options for adding messages.
 *
 */
public enum AddMessageType {

	NO_VALUE,
	FROM_FILE,
	HEX,
	STRING,
	AVRO,
	PROTOBUF,
	JSON_SCHEMA;

	/**
	 * Determines if this is a schema-based message type.
	 * 
	 * @return true if message type is AVRO, PROTOBUF, or JSON_SCHEMA
	 */
	public boolean isSchemaType() {
		// Only AVRO, PROTOBUF and JSON_SCHEMA count as schema types; the other four constants
		// return false.
		return AVRO.equals(this) || PROTOBUF.equals(this) || JSON_SCHEMA.equals(this);
	}

	@Override
	public String toString() {
		// Labels are localized UI strings; a constant added without its own branch falls back to
		// its enum name.
		if (NO_VALUE.equals(this)) {
			return I18NHelper.getUIString("commonui_no_value");
		}
		if (FROM_FILE.equals(this)) {
			return I18NHelper.getUIString("messagepanel_from_file");
		}
		if (HEX.equals(this)) {
			return I18NHelper.getUIString("commonui_hex");
		}
		if (STRING.equals(this)) {
			return I18NHelper.getUIString("commonui_string");
		}
		if (AVRO.equals(this)) {
			return I18NHelper.getUIString("commonui_avro");
		}
		if (PROTOBUF.equals(this)) {
			return I18NHelper.getUIString("commonui_protobuf");
		}
		if (JSON_SCHEMA.equals(this)) {
			return I18NHelper.getUIString("commonui_json_schema");
		}
		return name();
	}

}
