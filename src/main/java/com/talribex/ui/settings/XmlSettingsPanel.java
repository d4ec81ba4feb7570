/*
 * Configures a SyntaxSettingsPanel for XML by passing its ten setting keys: line numbers, code
 * folding and eight token colors.
 */
package com.talribex.ui.settings;

class XmlSettingsPanel extends SyntaxSettingsPanel {

  XmlSettingsPanel() {
    super("xml_line_numbers",
        "xml_code_folding",
        "xml_color_string",
        "xml_color_field_name",
        "xml_color_integer",
        "xml_color_boolean",
        "xml_color_keyword",
        "xml_color_comment",
        "xml_color_data_type",
        "xml_color_bracket");
  }

}
