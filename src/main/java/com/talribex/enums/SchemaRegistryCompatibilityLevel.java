/*
 * Holds the Schema Registry compatibility levels and parses them from text.
 */
package com.talribex.enums;

/**
 * Enumeration of Schema Registry compatibility levels.
 *
 */
public enum SchemaRegistryCompatibilityLevel {

    BACKWARD,
    BACKWARD_TRANSITIVE,
    FORWARD,
    FORWARD_TRANSITIVE,
    FULL,
    FULL_TRANSITIVE,
    NONE;

    /**
     * Compares the trimmed input with each constant name ignoring case, so " full_transitive "
     * yields FULL_TRANSITIVE; null or an unknown name returns null rather than throwing.
     */
    public static SchemaRegistryCompatibilityLevel fromString(String value) {
        if (value == null) {
            return null;
        }

        for (SchemaRegistryCompatibilityLevel compatibilityLevel : values()) {
            if (compatibilityLevel.name().equalsIgnoreCase(value.trim())) {
                return compatibilityLevel;
            }
        }

        return null;
    }
}
