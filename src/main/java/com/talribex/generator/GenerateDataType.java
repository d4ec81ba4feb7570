/*
 * Lists the key and value generation modes and says which template format each needs. AVRO,
 * PROTOBUF and JSON_SCHEMA take JSON templates, BINARY takes hex, and every mode except
 * DONT_GENERATE produces data.
 */
package com.talribex.generator;

import com.talribex.common.I18NHelper;

/**
 * Key and value data generation modes supported by the generate data dialog.
 * 
 */
public enum GenerateDataType {
	DONT_GENERATE,
	BINARY,
	STRING,
	AVRO,
	PROTOBUF,
	JSON_SCHEMA;

	public boolean generates() {
		return !(DONT_GENERATE.equals(this));
	}

	public boolean requiresJsonTemplate() {
		return AVRO.equals(this)
				|| PROTOBUF.equals(this)
				|| JSON_SCHEMA.equals(this);
	}

	public boolean requiresHexTemplate() {
		return BINARY.equals(this);
	}

	@Override
	public String toString() {
		if (DONT_GENERATE.equals(this)) {
			return I18NHelper.getUIString("generatedatadialog_type_dont_generate");
		} else if (BINARY.equals(this)) {
			return I18NHelper.getUIString("finddialog_search_type_binary");
		} else if (STRING.equals(this)) {
			return I18NHelper.getUIString("finddialog_search_type_string");
		} else if (AVRO.equals(this)) {
			return I18NHelper.getUIString("commonui_avro");
		} else if (PROTOBUF.equals(this)) {
			return I18NHelper.getUIString("commonui_protobuf");
		} else {
			return I18NHelper.getUIString("commonui_json_schema");
		}
	}
}
