/*
 * Syntax-highlighting text area for XML that takes its line-number, folding and color choices from
 * the user settings keys below, with the UserSettings defaults as fallbacks.
 */
package com.talribex.ui.common;

import com.talribex.common.UserSettings;

public class XmlTextArea extends ConfigurableSyntaxTextArea {
	private static final SyntaxTextAreaSettings SETTINGS = new SyntaxTextAreaSettings (
		"xml_line_numbers",
		"xml_code_folding",
		"xml_color_string",
		"xml_color_field_name",
		"xml_color_integer",
		"xml_color_boolean",
		"xml_color_keyword",
		"xml_color_comment",
		"xml_color_data_type",
		"xml_color_bracket",
		true,
		true,
	    UserSettings.DEFAULT_XML_COLOR_STRING,
	    UserSettings.DEFAULT_XML_COLOR_FIELD_NAME,
	    UserSettings.DEFAULT_XML_COLOR_INTEGER,
	    UserSettings.DEFAULT_XML_COLOR_BOOLEAN,
	    UserSettings.DEFAULT_XML_COLOR_KEYWORD,
	    UserSettings.DEFAULT_XML_COLOR_COMMENT,
	    UserSettings.DEFAULT_XML_COLOR_DATA_TYPE,
	    UserSettings.DEFAULT_XML_COLOR_BRACKET
		);

	public XmlTextArea() {
		this("");
	}

	public XmlTextArea(String text) {
		super(SETTINGS, "text/xml");
		setText(text);
		// Puts the caret at the start so that long text opens at the top and not at the end.
		setCaretPosition(0);
	}
}
