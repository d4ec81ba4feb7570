package com.talribex.model;

import java.util.Locale;

/**
 * Kind of a ksqlDB source.
 */
public enum KsqlSourceType {
    STREAM,
    TABLE;

    /**
     * Returns the type named by the text, ignoring case, or null for any other text.
     */
    public static KsqlSourceType fromString(String text) {
        for (KsqlSourceType type : values()) {
            // The root locale keeps case folding independent of the default locale; null text
            // matches nothing.
            if (type.name().equals(text == null ? null : text.toUpperCase(Locale.ROOT))) {
                return type;
            }
        }
        return null;
    }
}
