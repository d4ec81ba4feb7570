/*
 * Stand-in for the Schema Registry serializers' KafkaJsonSchemaDeserializer: a small replacement
 * written from this program's callers, not the original library.
 */
package io.confluent.kafka.serializers.json;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;
import io.confluent.kafka.serializers.AbstractKafkaSchemaSerDe;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.apache.kafka.common.errors.SerializationException;

/**
 * Reads the JSON text written after the registry header into a JSON tree; the schema id must be
 * known to the registry, the value is not validated against the schema.
 */
public class KafkaJsonSchemaDeserializer extends AbstractKafkaSchemaSerDe {
    private static final ObjectMapper JSON = new ObjectMapper();

    public KafkaJsonSchemaDeserializer(SchemaRegistryClient schemaRegistry) {
        super(schemaRegistry);
    }

    public Object deserialize(String topic, byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        readSchema(buffer);
        try {
            return JSON.readTree(bytes, buffer.position(), buffer.remaining());
        } catch (IOException ex) {
            throw new SerializationException("Error deserializing JSON message", ex);
        }
    }
}
