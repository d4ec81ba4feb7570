/*
 * A syntax-highlighting text area for JSON that reads its line-number, folding and colour options
 * from the shared JSON settings keys, falling back to the UserSettings JSON defaults. It registers
 * the "text/json" style.
 */
package com.talribex.ui.common;

import com.talribex.common.UserSettings;

/**
 * JSON text area for configured syntax highlighting.
 */
public class JsonTextArea extends ConfigurableSyntaxTextArea {
    
    /**
     * One static settings object serves every instance, so all JSON areas share the same keys and
     * defaults.
     */
    private static final SyntaxTextAreaSettings SETTINGS = 
            new SyntaxTextAreaSettings("json_line_numbers", "json_code_folding", 
                    "json_color_string", "json_color_field_name", 
                    "json_color_integer", "json_color_boolean", 
                    "json_color_keyword", "json_color_comment", 
                    "json_color_data_type", "json_color_bracket", true, true,
                    UserSettings.DEFAULT_JSON_COLOR_STRING,
                    UserSettings.DEFAULT_JSON_COLOR_FIELD_NAME,
                    UserSettings.DEFAULT_JSON_COLOR_INTEGER,
                    UserSettings.DEFAULT_JSON_COLOR_BOOLEAN,
                    UserSettings.DEFAULT_JSON_COLOR_KEYWORD,
                    UserSettings.DEFAULT_JSON_COLOR_COMMENT,
                    UserSettings.DEFAULT_JSON_COLOR_DATA_TYPE,
                    UserSettings.DEFAULT_JSON_COLOR_BRACKET);
    
    public JsonTextArea() {
        this("");
    }

    public JsonTextArea(String text) {
        super(SETTINGS, "text/json");
        setText(text);
        // Moving the caret to 0 after setText leaves the view scrolled to the top of the loaded
        // text instead of its end.
        setCaretPosition(0);
    }
}
