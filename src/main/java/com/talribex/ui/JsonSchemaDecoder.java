/*
 * Turns a raw Kafka key or value that uses JSON Schema into display text. If a local schema is
 * bound to the topic and its subject type is JSON, LocalSchemaCodec decodes the bytes; otherwise
 * Confluent's KafkaJsonSchemaDeserializer reads them through the topic connection's schema
 * registry client. Any failure is logged and its message returned as the text.
 */
package com.talribex.ui;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.enums.MessageEntryMethod;
import com.talribex.model.LocalSchema;
import com.talribex.model.LocalSchemaCodec;
import com.talribex.model.Partition;
import com.talribex.model.TopicSchemaBinding;

import io.confluent.kafka.serializers.json.KafkaJsonSchemaDeserializer;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonSchemaDecoder extends MessageDecoder {
    private static final Logger LOG = LoggerFactory.getLogger(JsonSchemaDecoder.class);
    private static final ObjectMapper JSON = new ObjectMapper();
    /**
     * Chooses whether the topic's key or value schema binding is consulted; the no-argument
     * constructor selects the value side.
     */
    private final boolean keyDecoder;

    public JsonSchemaDecoder() {
        this(false);
    }

    public JsonSchemaDecoder(boolean keyDecoder) {
        this.keyDecoder = keyDecoder;
    }

    public String decode(Partition partition, long offset, byte[] message, Map<String, byte[]> headers) {
        // Null or zero-length payloads show as an empty string and skip the schema lookup
        // entirely.
        if (null == message || message.length < 1)
            return "";

        try {
            TopicSchemaBinding binding = keyDecoder
                    ? partition.getTopic().getKeySchemaBinding()
                    : partition.getTopic().getValueSchemaBinding();

            if (binding.isLocal()) {
                LocalSchema localSchema = Environment.getEnv().getLocalSchemaSettings().getSchema(binding);
                // A missing local schema, or one whose subject type is not JSON, falls through to
                // the registry path below rather than failing.
                if (localSchema != null && "JSON".equals(localSchema.getSubject().getSubjectType())) {
                    return LocalSchemaCodec.decode(localSchema, message);
                }
            }

            KafkaJsonSchemaDeserializer deserializer = new KafkaJsonSchemaDeserializer(partition.getTopic().getServerConnection().getSchemaRegistryClient());
            Object o = deserializer.deserialize(partition.getTopic().getName(), message);
            // Non-string results are serialized by Jackson, so a decoded map of a to 1 shows as
            // {"a":1}.
            return o instanceof String ? (String) o : JSON.writeValueAsString(o);
        } catch (Throwable t) {
            LOG.error("Error decoding JSON Schema message", t);
            // The error text replaces the message content; getMessage can be null for some
            // throwables.
            return t.getMessage();
        }
    }

    public String key() {
        return "json_schema";
    }

    public MessageEntryMethod getMessageEntryMethod() {
        return MessageEntryMethod.TEXT;
    }

    public boolean isString() {
        return true;
    }

    @Override
    public String toString() {
        return I18NHelper.getUIString("commonui_json_schema");
    }
}
