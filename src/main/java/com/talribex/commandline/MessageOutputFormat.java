/*
 * Renders message payload bytes in one of four forms, chosen by an option value that is matched
 * ignoring case. The hex forms build on HexString, and the spaced form splits that output into
 * two-character groups. The text forms decode the bytes as UTF-8, and one of them strips carriage
 * returns and line feeds so each payload stays on one line. A null payload renders as an empty
 * string in every form.
 */
package com.talribex.commandline;

import com.talribex.common.HexString;
import com.talribex.common.I18NHelper;

import java.nio.charset.StandardCharsets;

/**
 * Message payload formats for command-line message output.
 */
public enum MessageOutputFormat {
    HEX("hex"),
    HEX_NO_SPACES("hexNoSpaces"),
    TEXT("text"),
    TEXT_NO_NEWLINES("textNoNewlines");

    private final String optionValue;

    MessageOutputFormat(String optionValue) {
        this.optionValue = optionValue;
    }

    public String format(byte[] value) {
        if (value == null) {
            return "";
        }
        switch (this) {
            case HEX:
                return spacedHex(value);
            case HEX_NO_SPACES:
                return HexString.bufferToHex(value);
            case TEXT_NO_NEWLINES:
                return new String(value, StandardCharsets.UTF_8).replace("\r", "").replace("\n", "");
            default:
                return new String(value, StandardCharsets.UTF_8);
        }
    }

    /**
     * Unlike the output-format parser, this throws a checked Exception whose message names both
     * the option and the rejected value.
     */
    public static MessageOutputFormat parse(String value, String option) throws Exception {
        for (MessageOutputFormat format : values()) {
            if (format.optionValue.equalsIgnoreCase(value)) {
                return format;
            }
        }
        throw new Exception(I18NHelper.getUIString("commandline_invalid_message_output_format", option, value));
    }

    private static String spacedHex(byte[] value) {
        String compact = HexString.bufferToHex(value);
        // The capacity is 1.5 times the compact length; for example, 6 hex characters reserve 9,
        // enough for the 8 that three groups and two spaces need.
        StringBuilder ret = new StringBuilder(compact.length() + compact.length() / 2);
        for (int i = 0; i < compact.length(); i += 2) {
            // A space goes before every group except the first, so the result has no leading or
            // trailing space.
            if (ret.length() > 0) {
                ret.append(' ');
            }
            // Math.min keeps the last slice in range if the compact string has an odd length.
            ret.append(compact, i, Math.min(i + 2, compact.length()));
        }
        return ret.toString();
    }

}
