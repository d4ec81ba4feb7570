package com.talribex.enums;

/**
 * Enumeration of Schema Registry modes, for the registry as a whole or for one subject.
 */
public enum SchemaRegistryMode {

    READWRITE,
    READONLY,
    READONLY_OVERRIDE,
    IMPORT;

    /**
     * Matches constant names ignoring case and surrounding whitespace, e.g. " readonly " gives
     * READONLY. Null or unknown input returns null.
     */
    public static SchemaRegistryMode fromString(String value) {
        if (value == null) {
            return null;
        }

        // Constant names are compared, so renaming a constant changes the text accepted. Blank
        // input matches nothing.
        for (SchemaRegistryMode mode : values()) {
            if (mode.name().equalsIgnoreCase(value.trim())) {
                return mode;
            }
        }

        return null;
    }
}
