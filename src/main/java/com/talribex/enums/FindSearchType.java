/*
 * Lists what a find can search message data as, each with a localized label. isTextSearch is true
 * for STRING and the three schema formats, and false for DONT_SEARCH and BINARY.
 */
package com.talribex.enums;

import com.talribex.common.I18NHelper;

/**
 * Enum representing search type options for finding messages.
 *
 */
public enum FindSearchType {

	DONT_SEARCH,
	STRING,
	BINARY,
	AVRO,
	PROTOBUF,
	JSON_SCHEMA;

	public boolean isTextSearch() {
		return equals(STRING) || equals(AVRO) || equals(PROTOBUF) || equals(JSON_SCHEMA);
	}

	@Override
	public String toString() {
		if (equals(DONT_SEARCH)) {
			return I18NHelper.getUIString("finddialog_search_type_dont_search");
		}
		if (equals(STRING)) {
			return I18NHelper.getUIString("finddialog_search_type_string");
		}
		if (equals(AVRO)) {
			return I18NHelper.getUIString("commonui_avro");
		}
		if (equals(PROTOBUF)) {
			return I18NHelper.getUIString("commonui_protobuf");
		}
		if (equals(JSON_SCHEMA)) {
			return I18NHelper.getUIString("commonui_json_schema");
		}
		// Only BINARY reaches this fallback label.
		return I18NHelper.getUIString("finddialog_search_type_binary");
	}

}
