/*
 * Passes the schema editor's setting keys for line numbers, code folding and token colors to the
 * shared syntax settings panel.
 */
package com.talribex.ui.settings;

class SchemaSettingsPanel extends SyntaxSettingsPanel {
	SchemaSettingsPanel() {
		super(
				"schema_line_numbers",
				"schema_code_folding",
				"schema_color_string",
				"schema_color_field_name",
				"schema_color_integer",
				"schema_color_boolean",
				"schema_color_keyword",
				"schema_color_comment",
				"schema_color_data_type",
				"schema_color_bracket"
		);
	}
}
