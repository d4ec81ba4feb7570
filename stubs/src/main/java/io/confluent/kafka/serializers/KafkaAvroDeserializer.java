/*
 * Stand-in for the Schema Registry serializers' KafkaAvroDeserializer: a small replacement
 * written from this program's callers, not the original library.
 */
package io.confluent.kafka.serializers;

import io.confluent.kafka.schemaregistry.avro.AvroSchema;
import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.io.DecoderFactory;
import org.apache.kafka.common.errors.SerializationException;

/**
 * Decodes Avro binary written after the registry header into a generic Avro value.
 */
public class KafkaAvroDeserializer extends AbstractKafkaSchemaSerDe {

    public KafkaAvroDeserializer(SchemaRegistryClient schemaRegistry) {
        super(schemaRegistry);
    }

    public Object deserialize(String topic, byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        Schema schema = ((AvroSchema) readSchema(buffer)).rawSchema();
        try {
            return new GenericDatumReader<Object>(schema).read(null,
                    DecoderFactory.get().binaryDecoder(bytes, buffer.position(), buffer.remaining(), null));
        } catch (IOException | RuntimeException ex) {
            throw new SerializationException("Error deserializing Avro message", ex);
        }
    }
}
