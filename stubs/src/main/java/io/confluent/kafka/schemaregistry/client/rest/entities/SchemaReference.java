/*
 * Stand-in for the Schema Registry client's SchemaReference: a small replacement written from this
 * program's callers, not the original library.
 */
package io.confluent.kafka.schemaregistry.client.rest.entities;

/**
 * A reference from one schema to a version of another subject, under the name the schema uses
 * for it (an Avro type name, a Protobuf import path or a JSON Schema $ref URL).
 */
public class SchemaReference {
    private final String name;
    private final String subject;
    private final Integer version;

    public SchemaReference(String name, String subject, Integer version) {
        this.name = name;
        this.subject = subject;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getSubject() {
        return subject;
    }

    public Integer getVersion() {
        return version;
    }
}
