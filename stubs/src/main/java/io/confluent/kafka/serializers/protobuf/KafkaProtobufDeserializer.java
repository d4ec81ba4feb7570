/*
 * Stand-in for the Schema Registry serializers' KafkaProtobufDeserializer: a small replacement
 * written from this program's callers, not the original library.
 */
package io.confluent.kafka.serializers.protobuf;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.Message;

import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;
import io.confluent.kafka.schemaregistry.protobuf.MessageIndexes;
import io.confluent.kafka.schemaregistry.protobuf.ProtobufSchema;
import io.confluent.kafka.serializers.AbstractKafkaSchemaSerDe;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

import org.apache.kafka.common.errors.SerializationException;

/**
 * Decodes a Protobuf message written after the registry header and the message indexes, which
 * pick the message type inside the schema.
 */
public class KafkaProtobufDeserializer extends AbstractKafkaSchemaSerDe {

    public KafkaProtobufDeserializer(SchemaRegistryClient schemaRegistry) {
        super(schemaRegistry);
    }

    public Message deserialize(String topic, byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        ProtobufSchema schema = (ProtobufSchema) readSchema(buffer);
        List<Integer> indexes = MessageIndexes.readFrom(buffer).indexes();
        Descriptor first = schema.toDescriptor();
        if (first == null) {
            throw new SerializationException("The schema has no message type");
        }
        Descriptor descriptor = null;
        for (int index : indexes) {
            List<Descriptor> types = descriptor == null ? first.getFile().getMessageTypes() : descriptor.getNestedTypes();
            if (index < 0 || index >= types.size()) {
                throw new SerializationException("Invalid message indexes " + indexes);
            }
            descriptor = types.get(index);
        }
        try {
            return DynamicMessage.parseFrom(descriptor, CodedInputStream.newInstance(bytes, buffer.position(), buffer.remaining()));
        } catch (IOException ex) {
            throw new SerializationException("Error deserializing Protobuf message", ex);
        }
    }
}
