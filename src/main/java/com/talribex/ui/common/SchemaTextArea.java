/*
 * A syntax text area for schema text whose colours, line numbers and folding come from the schema
 * settings keys and defaults, with the highlighting style switched to fit the schema type.
 */
package com.talribex.ui.common;

import com.talribex.common.UserSettings;

public class SchemaTextArea extends ConfigurableSyntaxTextArea
{
  private static final SyntaxTextAreaSettings SETTINGS = new SyntaxTextAreaSettings(
    "schema_line_numbers",
    "schema_code_folding",
    "schema_color_string",
    "schema_color_field_name",
    "schema_color_integer",
    "schema_color_boolean",
    "schema_color_keyword",
    "schema_color_comment",
    "schema_color_data_type",
    "schema_color_bracket",
    true,
    true,
    UserSettings.DEFAULT_SCHEMA_COLOR_STRING,
    UserSettings.DEFAULT_SCHEMA_COLOR_FIELD_NAME,
    UserSettings.DEFAULT_SCHEMA_COLOR_INTEGER,
    UserSettings.DEFAULT_SCHEMA_COLOR_BOOLEAN,
    UserSettings.DEFAULT_SCHEMA_COLOR_KEYWORD,
    UserSettings.DEFAULT_SCHEMA_COLOR_COMMENT,
    UserSettings.DEFAULT_SCHEMA_COLOR_DATA_TYPE,
    UserSettings.DEFAULT_SCHEMA_COLOR_BRACKET);

  public SchemaTextArea()
  {
    super(SETTINGS, "text/plain");
  }

  public void setSchemaType(String subjectType)
  {
    // Matching is exact and case-sensitive: PROTOBUF uses the proto style, AVRO and JSON use json,
    // and anything else, including null, falls back to plain text.
    if ("PROTOBUF".equals(subjectType))
    {
      changeSyntaxEditingStyle("text/proto");
    }
    else if ("AVRO".equals(subjectType) || "JSON".equals(subjectType))
    {
      changeSyntaxEditingStyle("text/json");
    }
    else
    {
      changeSyntaxEditingStyle("text/plain");
    }
  }
}
