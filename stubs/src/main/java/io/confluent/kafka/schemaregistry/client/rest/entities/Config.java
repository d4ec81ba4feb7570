/*
 * Stand-in for the Schema Registry client's Config entity: a small replacement written from this
 * program's callers, not the original library.
 */
package io.confluent.kafka.schemaregistry.client.rest.entities;

/**
 * A compatibility setting, global or for one subject.
 */
public class Config {
    private final String compatibilityLevel;

    public Config(String compatibilityLevel) {
        this.compatibilityLevel = compatibilityLevel;
    }

    public String getCompatibilityLevel() {
        return compatibilityLevel;
    }
}
