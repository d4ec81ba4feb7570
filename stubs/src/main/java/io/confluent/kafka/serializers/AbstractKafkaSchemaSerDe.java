/*
 * Stand-in for the Schema Registry serializers' AbstractKafkaSchemaSerDe: a small replacement
 * written from this program's callers, not the original library.
 */
package io.confluent.kafka.serializers;

import io.confluent.kafka.schemaregistry.ParsedSchema;
import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;

import java.nio.ByteBuffer;

import org.apache.kafka.common.errors.SerializationException;

/**
 * Reads the registry wire format: magic byte 0, the schema id as four big-endian bytes, then
 * the payload.
 */
public abstract class AbstractKafkaSchemaSerDe {
    protected static final byte MAGIC_BYTE = 0x0;

    protected final SchemaRegistryClient schemaRegistry;

    protected AbstractKafkaSchemaSerDe(SchemaRegistryClient schemaRegistry) {
        this.schemaRegistry = schemaRegistry;
    }

    /** Checks the magic byte and reads the schema id; the buffer is left at what follows. */
    protected ParsedSchema readSchema(ByteBuffer buffer) {
        if (buffer.remaining() < 5 || buffer.get() != MAGIC_BYTE) {
            throw new SerializationException("Unknown magic byte!");
        }
        int id = buffer.getInt();
        try {
            return schemaRegistry.getSchemaById(id);
        } catch (Exception ex) {
            throw new SerializationException("Error retrieving schema for id " + id + ": " + ex.getMessage(), ex);
        }
    }
}
