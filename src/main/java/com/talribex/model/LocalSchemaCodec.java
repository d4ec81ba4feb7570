package com.talribex.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.protobuf.Descriptors;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.util.JsonFormat;
import com.talribex.common.StringUtils;
import com.squareup.wire.schema.internal.parser.MessageElement;
import com.squareup.wire.schema.internal.parser.TypeElement;

import io.confluent.kafka.schemaregistry.avro.AvroSchema;
import io.confluent.kafka.schemaregistry.json.JsonSchema;
import io.confluent.kafka.schemaregistry.protobuf.ProtobufSchema;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.io.BinaryDecoder;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.DecoderFactory;
import org.apache.avro.io.EncoderFactory;
import org.everit.json.schema.ValidationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Local schema codec for JSON, Avro and Protobuf messages.
 */
public class LocalSchemaCodec {

    /** Current Log instance. */
    private static final Logger LOG = LoggerFactory.getLogger(LocalSchemaCodec.class);

    /** Jackson object mapper. */
    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Tries to decode the given message using the given schema.
     * 
     * @param schema        Schema to use for decoding. May be null. 
     * @param bytes         Data to decode. 
     * 
     * @return          A decoded string. 
     *
     * @throws Exception    If an error occurs.  
     */
    public static String decode(LocalSchema schema, byte[] bytes) throws Exception {
        // No schema or empty bytes give an empty string rather than an error.
        if (null == schema || null == bytes || bytes.length < 1) {
            return "";
        }
        // Any type other than PROTOBUF or JSON, including null, is treated as Avro.
        String type = schema.getSubject().getSubjectType();
        if ("PROTOBUF".equals(type)) {
            return decodeProtobuf(schema, bytes);
        } else if ("JSON".equals(type)) {
            return decodeJsonSchema(schema, bytes);
        } else {
            return decodeAvro(schema, bytes);
        }
    }
    
    /** Serializes a JSON-edited value back to Avro, JSON-Schema or Protobuf using the local schema. */
    public static byte[] serialize(LocalSchema schema, byte[] value) throws Exception {
        // Without a schema the input bytes are returned unchanged, so callers can send raw values
        // through the same path.
        if (null == schema || null == value) {
            return value;
        }
        String type = schema.getSubject().getSubjectType();
        if ("PROTOBUF".equals(type)) {
            return serializeProtobuf(schema, value);
        } else if ("JSON".equals(type)) {
            return serializeJsonSchema(schema, value);
        } else {
            return serializeAvro(schema, value);
        }
    }

    /** Decodes an Avro binary message with the local schema. */
    private static String decodeAvro(LocalSchema localSchema, byte[] bytes) throws Exception {
        // The schema is parsed on every call; no result is cached between messages.
        Schema schema = new Schema.Parser().parse(localSchema.getSchema());
        GenericDatumReader<Object> reader = new GenericDatumReader<>(schema);
        BinaryDecoder decoder = DecoderFactory.get().binaryDecoder(bytes, null);
        // Only one datum is read; bytes left after it are ignored.
        Object value = reader.read(null, decoder);
        return String.valueOf(value);
    }

    /** Serializes JSON-edited text back to Avro binary using the local schema. */
    private static byte[] serializeAvro(LocalSchema localSchema, byte[] value) throws Exception {
        AvroSchema schema = new AvroSchema(localSchema.getSchema());
        JsonNode json = JSON.readTree(new String(value, StandardCharsets.UTF_8));
        Object avroValue = schema.fromJson(json);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A direct encoder writes straight to the stream, but flush is still called before reading
        // the bytes so nothing stays behind.
        BinaryEncoder encoder = EncoderFactory.get().directBinaryEncoder(out, null);
        GenericDatumWriter<Object> writer = new GenericDatumWriter<>(schema.rawSchema());
        writer.write(avroValue, encoder);
        encoder.flush();
        return out.toByteArray();
    }

    /** Decodes Protobuf binary and renders JSON-formatted text with the local schema. */
    private static String decodeProtobuf(LocalSchema localSchema, byte[] bytes) throws Exception {
        ProtobufSchema schema = new ProtobufSchema(localSchema.getSchema());
        // Decoding has no JSON to compare against, so the schema's default or first message type
        // is used.
        Descriptors.Descriptor descriptor = resolveProtobufDescriptor(schema, null);
        DynamicMessage message = DynamicMessage.parseFrom(descriptor, bytes);
        return schema.toJson(message).toString();
    }

    /** Serializes JSON-formatted text back to Protobuf binary using the local schema. */
    private static byte[] serializeProtobuf(LocalSchema localSchema, byte[] value) throws Exception {
        ProtobufSchema schema = new ProtobufSchema(localSchema.getSchema());
        JsonNode json = JSON.readTree(new String(value, StandardCharsets.UTF_8));
        // The JSON field names pick the message type, so a file with several top-level messages
        // serializes into the one that fits the edited value.
        Descriptors.Descriptor descriptor = resolveProtobufDescriptor(schema, json);
        DynamicMessage.Builder builder = DynamicMessage.newBuilder(descriptor);
        JsonFormat.parser().merge(json.toString(), builder);
        return builder.build().toByteArray();
    }

    /** Decodes JSON-Schema values by validating and rendering the stored value as JSON. */
    private static String decodeJsonSchema(LocalSchema localSchema, byte[] bytes) throws Exception {
        // Stored values are expected to be plain UTF-8 JSON; validation fails the decode instead
        // of showing a value that breaks the schema.
        JsonNode json = JSON.readTree(bytes);
        validateJson(localSchema, json);
        return JSON.writeValueAsString(json);
    }

    /** Validates JSON-Schema values against the selected local schema before serialization. */
    private static byte[] serializeJsonSchema(LocalSchema localSchema, byte[] value) throws Exception {
        JsonNode json = JSON.readTree(new String(value, StandardCharsets.UTF_8));
        validateJson(localSchema, json);
        return JSON.writeValueAsBytes(json);
    }

    /** Validates a Jackson JSON value against a local JSON-Schema definition. */
    private static void validateJson(LocalSchema localSchema, JsonNode json) throws Exception {
        JsonSchema schema = new JsonSchema(localSchema.getSchema());
        try {
            schema.validate(json);
        } catch (ValidationException ex) {
            LOG.error("Error validating local JSON schema value", ex);
            // The thrown message includes nested failures, so the user sees every violation and
            // not just the summary.
            throw new Exception(formatJsonSchemaValidationException(ex), ex);
        }
    }
    
    /** Returns a detailed JSON-Schema validation message including nested failures. */
    private static String formatJsonSchemaValidationException(ValidationException ex) {
        StringBuilder ret = new StringBuilder(ex.getMessage());
        List<String> messages = ex.getAllMessages();
        for (String message : messages) {
            // The top message is already the first line, so it is skipped to avoid repeating it.
            if (null != message && !message.equals(ex.getMessage())) {
                ret.append(System.lineSeparator()).append("- ").append(message);
            }
        }
        return ret.toString();
    }
    
    /** Resolves the Protobuf descriptor to use, preferring a top-level message matching the JSON field names. */
    private static Descriptors.Descriptor resolveProtobufDescriptor(ProtobufSchema schema, JsonNode json) throws Exception {
        List<Descriptors.Descriptor> topLevelDescriptors = protobufTopLevelDescriptors(schema);
        // A type matches only if every JSON key is one of its fields; the first match in
        // declaration order wins, so an empty object matches the first type.
        if (null != json && json.isObject()) {
            for (Descriptors.Descriptor descriptor : topLevelDescriptors) {
                if (protobufDescriptorMatchesJson(descriptor, json)) {
                    return descriptor;
                }
            }
        }
        // The next fallbacks are the schema's own default descriptor and then the first top-level
        // message.
        Descriptors.Descriptor descriptor = schema.toDescriptor();
        if (null != descriptor) {
            return descriptor;
        }
        if (topLevelDescriptors.size() > 0) {
            return topLevelDescriptors.get(0);
        }
        throw new Exception("Unable to determine Protobuf message type");
    }
    
    /** Resolves top-level Protobuf message descriptors for local schema handling. */
    private static List<Descriptors.Descriptor> protobufTopLevelDescriptors(ProtobufSchema schema) {
        List<Descriptors.Descriptor> ret = new ArrayList<>();
        String packageName = schema.rawSchema().getPackageName();
        // A blank package name gives unqualified names such as "Order"; otherwise "shop" gives
        // "shop.Order".
        String prefix = StringUtils.allWhitespace(packageName) ? "" : packageName + ".";
        for (TypeElement type : schema.rawSchema().getTypes()) {
            if (type instanceof MessageElement) {
                Descriptors.Descriptor descriptor = schema.toDescriptor(prefix + type.getName());
                if (null != descriptor) {
                    ret.add(descriptor);
                }
            }
        }
        return ret;
    }

    /** Returns whether a top-level Protobuf descriptor contains all JSON field names. */
    private static boolean protobufDescriptorMatchesJson(Descriptors.Descriptor descriptor, JsonNode json) {
        List<String> fieldNames = new ArrayList<>();
        for (Descriptors.FieldDescriptor field : descriptor.getFields()) {
            // Both the JSON name (lowerCamel) and the proto field name are allowed, because
            // JsonFormat accepts either one when parsing.
            fieldNames.add(field.getJsonName());
            fieldNames.add(field.getName());
        }
        Iterator<String> iter = json.fieldNames();
        while (iter.hasNext()) {
            if (!fieldNames.contains(iter.next())) {
                return false;
            }
        }
        return true;
    }

}
