/*
 * Stand-in for the Schema Registry client's SchemaMetadata: a small replacement written from this
 * program's callers, not the original library.
 */
package io.confluent.kafka.schemaregistry.client;

import io.confluent.kafka.schemaregistry.client.rest.entities.SchemaReference;

import java.util.List;

/**
 * One version of a subject as the registry returns it.
 */
public class SchemaMetadata {
    private final int id;
    private final int version;
    private final String subject;
    private final String schemaType;
    private final String schema;
    private final List<SchemaReference> references;
    private final Long timestamp;
    private final Boolean deleted;
    private final String guid;

    public SchemaMetadata(int id, int version, String subject, String schemaType, String schema,
            List<SchemaReference> references, Long timestamp, Boolean deleted, String guid) {
        this.id = id;
        this.version = version;
        this.subject = subject;
        // The registry leaves the type out for Avro, its default type.
        this.schemaType = schemaType == null ? "AVRO" : schemaType;
        this.schema = schema;
        this.references = references;
        this.timestamp = timestamp;
        this.deleted = deleted;
        this.guid = guid;
    }

    public int getId() {
        return id;
    }

    public int getVersion() {
        return version;
    }

    public String getSubject() {
        return subject;
    }

    public String getSchemaType() {
        return schemaType;
    }

    public String getSchema() {
        return schema;
    }

    public List<SchemaReference> getReferences() {
        return references;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public String getGuid() {
        return guid;
    }
}
