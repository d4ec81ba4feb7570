/*
 * Turns Protobuf-encoded message bytes into JSON text for display, decoding either keys or values
 * according to a flag fixed at construction. decode first looks at the topic's key or value schema
 * binding and, for a local binding whose schema is Protobuf, uses LocalSchemaCodec. Otherwise it
 * deserializes through the connection's schema registry client and converts the resulting Message
 * to JSON using its own descriptor. No exception leaves decode: the Throwable's message is
 * returned as the text.
 */
package com.talribex.ui;

import com.google.protobuf.Message;
import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.enums.MessageEntryMethod;
import com.talribex.model.LocalSchema;
import com.talribex.model.LocalSchemaCodec;
import com.talribex.model.Partition;
import com.talribex.model.TopicSchemaBinding;

import io.confluent.kafka.schemaregistry.protobuf.ProtobufSchema;
import io.confluent.kafka.serializers.protobuf.KafkaProtobufDeserializer;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decodes messages in Protobuf.
 *
 */
public class ProtobufDecoder extends MessageDecoder {
    private static final Logger LOG = LoggerFactory.getLogger(ProtobufDecoder.class);

    private final boolean keyDecoder;

    /**
     * The no-argument form decodes values.
     */
    public ProtobufDecoder() {
        this(false);
    }

    public ProtobufDecoder(boolean keyDecoder) {
        this.keyDecoder = keyDecoder;
    }

    @Override
    public String decode(Partition partition, long offset, byte[] message, Map<String, byte[]> headers) {
        // A null or empty payload gives an empty string without touching the partition or its
        // topic.
        if (null == message || message.length < 1) {
            return "";
        }

        try {
            TopicSchemaBinding binding = keyDecoder
                    ? partition.getTopic().getKeySchemaBinding() : partition.getTopic().getValueSchemaBinding();
            if (binding.isLocal()) {
                LocalSchema schema = Environment.getEnv().getLocalSchemaSettings().getSchema(binding);
                // The local schema is used only when it is found and its subject type is exactly
                // "PROTOBUF"; otherwise decoding falls through to the schema registry.
                if (schema != null && "PROTOBUF".equals(schema.getSubject().getSubjectType())) {
                    return LocalSchemaCodec.decode(schema, message);
                }
            }
            // A new deserializer is built for every call; the topic name is passed to deserialize
            // with the bytes.
            KafkaProtobufDeserializer deserializer =
                    new KafkaProtobufDeserializer(partition.getTopic().getServerConnection().getSchemaRegistryClient());

            Message msg = deserializer.deserialize(partition.getTopic().getName(), message);

            return new ProtobufSchema(msg.getDescriptorForType()).toJson(msg).toString();
        } catch (Throwable t) {
            LOG.error("Error decoding protobuf message", t);
            return t.getMessage();
        }
    }

    @Override
    public String key() {
        return "protobuf";
    }

    @Override
    public MessageEntryMethod getMessageEntryMethod() {
        return MessageEntryMethod.TEXT;
    }

    @Override
    public boolean isString() {
        return true;
    }

    @Override
    public String toString() {
        return I18NHelper.getUIString("commonui_protobuf");
    }
}
