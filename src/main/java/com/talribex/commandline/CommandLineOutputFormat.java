/*
 * Maps the text of the output-format option to one of four formats, ignoring case. A value that
 * matches none of them, null included, raises IllegalArgumentException with a localized message.
 */
package com.talribex.commandline;

import com.talribex.common.I18NHelper;

/**
 * Supported command-line result formats.
 */
public enum CommandLineOutputFormat {
    TEXT("text"),
    JSON("json"),
    XML("xml"),
    CSV("csv");

    private final String optionValue;

    CommandLineOutputFormat(String optionValue) {
        this.optionValue = optionValue;
    }

    /**
     * Processors branch on this check to choose between localized text lines and structured
     * records.
     */
    public boolean isText() {
        return this == TEXT;
    }

    /**
     * For example, "JSON" and "json" both return JSON.
     */
    public static CommandLineOutputFormat fromString(String value) {
        for (CommandLineOutputFormat format : values()) {
            if (format.optionValue.equalsIgnoreCase(value)) {
                return format;
            }
        }
        throw new IllegalArgumentException(I18NHelper.getUIString("commandline_invalid_output_format", value));
    }


}
