/*
 * Builds example message payloads and placeholder templates for a topic's key or value from its
 * Avro, Protobuf or JSON Schema definition. Each entry point loads the schema first from the
 * topic's local schema binding when that binding has the matching type, and otherwise fetches the
 * latest version from the schema registry under the subject "<topic>-key" or "<topic>-value". It
 * then walks the schema recursively and writes indented JSON text by hand. Sample mode fills
 * leaves with values derived from a message index, so successive messages differ, while template
 * mode writes placeholder expressions such as "${random.int(1,100)}". The only shared state is the
 * static ObjectMapper and the quantifier regex; everything else travels through call parameters.
 */
package com.talribex.generator;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.EnumDescriptor;
import com.google.protobuf.Descriptors.EnumValueDescriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Descriptors.OneofDescriptor;
import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.enums.AddMessageType;
import com.talribex.enums.MultiMessageLineType;
import com.talribex.model.KafkaMapper;
import com.talribex.model.LocalSchema;
import com.talribex.model.ServerConnection;
import com.talribex.model.Topic;
import com.squareup.wire.schema.internal.parser.MessageElement;
import com.squareup.wire.schema.internal.parser.TypeElement;

import io.confluent.kafka.schemaregistry.client.SchemaMetadata;
import io.confluent.kafka.schemaregistry.protobuf.ProtobufSchema;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.avro.Schema;

public class SchemaSampleGenerator
{
   /**
    * Lets one object-walking loop in protobufObject serve both sample and template rendering: it
    * returns the JSON value text for one field at the given indent, given the chain of enclosing
    * message full names.
    */
   private interface ProtobufFieldRenderer
   {
      String render(FieldDescriptor field, int indent, List<String> parents);
   }

   /**
    * Indexed form of the field renderer, carrying messageIndex so sample values can vary per
    * message; protobufObject adapts the unindexed form to this one by ignoring the index.
    */
   private interface ProtobufIndexedFieldRenderer
   {
      String render(FieldDescriptor field, int indent, List<String> parents, int messageIndex);
   }

   /**
    * Result of reading an optional "{n}" or "{n,m}" after a pattern atom: count is how many times
    * the atom is emitted and nextIndex is the position in the pattern body just past the
    * quantifier, where scanning resumes.
    */
   private static class Quantifier
   {
      private final int count;
      private final int nextIndex;

      private Quantifier(int count, int nextIndex)
      {
         this.count = count;
         this.nextIndex = nextIndex;
      }
   }

   /**
    * Shared mapper, used both to parse schema text and to serialize const, default, example and
    * enum values verbatim.
    */
   private static final ObjectMapper JSON = new ObjectMapper();
   /**
    * Matches "{n}", "{n,}" or "{n,m}" at the start of the text, but only group 1 (n) is captured,
    * so a range counts as exactly its lower bound; for example "{3,5}" gives 3 repetitions.
    */
   private static final Pattern EXACT_QUANTIFIER_PATTERN = Pattern.compile("\\{(\\d+)(?:,\\d*)?\\}");

   /**
    * Dispatches on schema kind; PROTOBUF and JSON_SCHEMA get their own paths and every other
    * value, null included, falls through to Avro. Index 0 is used, which gives the unnumbered base
    * values ("sample", 1, true). The message name matters only for Protobuf.
    */
   public static String generateSample(Topic topic, boolean isKey, AddMessageType schemaType, String topLevelMessageName) throws Exception
   {
      if (AddMessageType.PROTOBUF.equals(schemaType))
         return generateProtobufSample(topic, isKey, topLevelMessageName);
      if (AddMessageType.JSON_SCHEMA.equals(schemaType))
         return generateJsonSchemaSample(topic, isKey);
      return generateAvroSample(topic, isKey);
   }

   /**
    * Template counterpart of generateSample with the same fallthrough: any data type other than
    * PROTOBUF or JSON_SCHEMA produces an Avro template.
    */
   public static String generateTemplate(Topic topic, boolean isKey, GenerateDataType dataType, String topLevelMessageName) throws Exception
   {
      if (GenerateDataType.PROTOBUF.equals(dataType))
         return generateProtobufTemplate(topic, isKey, topLevelMessageName);
      if (GenerateDataType.JSON_SCHEMA.equals(dataType))
         return generateJsonSchemaTemplate(topic, isKey);
      return generateAvroTemplate(topic, isKey);
   }

   /**
    * Produces one single-line token for batch output. A null type returns null, which the caller's
    * StringBuilder.append writes as the text "null". Schema-backed types are rendered and then
    * compacted, and any type not handled below gets a small JSON object naming the role and index.
    */
   private static String generateToken(Topic topic, boolean isKey, AddMessageType type, int messageIndex, String topLevelMessageName) throws Exception
   {
      if (type == null)
         return null;
      if (AddMessageType.AVRO.equals(type))
         return compactSample(generateAvroSample(topic, isKey, messageIndex));
      if (AddMessageType.PROTOBUF.equals(type))
         return compactSample(generateProtobufSample(topic, isKey, topLevelMessageName, messageIndex));
      if (AddMessageType.JSON_SCHEMA.equals(type))
         return compactSample(generateJsonSchemaSample(topic, isKey, messageIndex));
      // Fixed four-byte prefix followed by the index as four big-endian bytes in uppercase hex;
      // for example index 5 ends "00 00 00 05" and index 300 ends "00 00 01 2C".
      if (AddMessageType.HEX.equals(type))
         return String.format("DE AD BE EF %02X %02X %02X %02X",
                 (messageIndex >> 24) & 0xFF, (messageIndex >> 16) & 0xFF,
                 (messageIndex >> 8) & 0xFF, messageIndex & 0xFF);
      // For example a key at index 2 gives {"type":"key","id":2}.
      return "{\"type\":\"" + (isKey ? "key" : "value") + "\",\"id\":" + messageIndex + "}";
   }

   /** Collapse multi-line generated samples onto a single line for batch output. */
   private static String compactSample(String sample)
   {
      // Each line break, together with the indentation after it, becomes one space, so "{\n
      // \"a\": 1\n}" turns into "{ \"a\": 1 }"; trim then drops any leading or trailing space.
      return sample.replaceAll("\\r?\\n\\s*", " ").trim();
   }

   /**
    * Writes five newline-separated lines for indexes 1 to 5. The line type decides whether each
    * line carries the key, the value, or both joined by the separator and in which order. Each
    * token reloads its schema, so every line makes its own schema lookup.
    */
   public static String generateMultipleSamples(Topic topic, MultiMessageLineType lineType,
                                                AddMessageType keySchemaType, AddMessageType valueSchemaType,
                                                String separator,
                                                String keyTopLevelMessageName, String valueTopLevelMessageName)
           throws Exception
   {
      boolean isKey     = lineType.hasKey();
      boolean hasBoth   = lineType.hasBoth();
      boolean keyFirst  = lineType.keyFirst();
      // Indexes start at 1, not 0, so every leaf value gets a number attached ("sample1",
      // "sample2"); index 0 would give the unnumbered base values.
      int     count     = 5;

      StringBuilder sb = new StringBuilder();
      for (int i = 1; i <= count; i++)
      {
         // The newline goes only between lines, so the result has no trailing line break.
         if (i > 1) sb.append("\n");

         // hasBoth is checked before hasKey, so a line type that reports both never reaches the
         // key-only branch.
         if (hasBoth)
         {
            String keyToken = generateToken(topic, true,
                    keySchemaType, i, keyTopLevelMessageName);
            String valToken = generateToken(topic, false,
                    valueSchemaType, i, valueTopLevelMessageName);
            if (keyFirst)
               sb.append(keyToken).append(separator).append(valToken);
            else
               sb.append(valToken).append(separator).append(keyToken);
         }
         else if (isKey)
         {
            sb.append(generateToken(topic, true,  keySchemaType,   i, keyTopLevelMessageName));
         }
         else
         {
            sb.append(generateToken(topic, false, valueSchemaType, i, valueTopLevelMessageName));
         }
      }
      return sb.toString();
   }


   /**
    * Index 0 gives the single unnumbered sample used by generateSample.
    */
   private static String generateAvroSample(Topic topic, boolean isKey) throws Exception
   {
      return generateAvroSample(topic, isKey, 0);
   }

   private static String generateAvroSample(Topic topic, boolean isKey, int messageIndex) throws Exception
   {
      // The schema is parsed anew on every call; the record walk starts at indent 0 and passes the
      // same index to every leaf.
      Schema schema = loadAvroSchema(topic, isKey);
      return avroSample(schema, 0, messageIndex);
   }

   private static String generateAvroTemplate(Topic topic, boolean isKey) throws Exception
   {
      Schema schema = loadAvroSchema(topic, isKey);
      return avroTemplate(schema, 0);
   }

   /**
    * The local binding is looked up by the topic's key or value binding and used only when its
    * subject type is exactly "AVRO". Otherwise the registry copy is fetched, and
    * validateSchemaType rejects it if the registry reports another type.
    */
   private static Schema loadAvroSchema(Topic topic, boolean isKey) throws Exception
   {
      LocalSchema localSchema = Environment.getEnv().getLocalSchemaSettings()
            .getSchema(isKey ? topic.getKeySchemaBinding() : topic.getValueSchemaBinding());
      if (localSchema != null && "AVRO".equals(localSchema.getSubject().getSubjectType()))
      {
         Schema.Parser parser = new Schema.Parser();
         return parser.parse(localSchema.getSchema());      
      }
      
      String subject = schemaSubject(topic, isKey);
      ServerConnection serverConnection = getSchemaRegistryConnection(topic);
      SchemaMetadata latest = loadSchemaMetadata(serverConnection, subject, "AVRO");
      Schema.Parser parser = new Schema.Parser();
      return parser.parse(latest.getSchema());
   }

   /**
    * Lists the package-qualified top-level message names of the topic's Protobuf schema, the names
    * a caller can pass back as topLevelMessageName.
    */
   public static List<String> getProtobufTopLevelMessageNames(Topic topic, boolean isKey) throws Exception
   {
      String subject = schemaSubject(topic, isKey);
      ProtobufSchema protobufSchema = loadProtobufSchema(topic, subject);
      return protobufTopLevelMessageNames(protobufSchema);
   }

   private static String generateProtobufSample(Topic topic, boolean isKey, String messageName) throws Exception
   {
      return generateProtobufSample(topic, isKey, messageName, 0);
   }

   /**
    * Subject, schema and descriptor are resolved in that order; rendering starts with an empty
    * parent chain, so the root message is the first entry that the recursion guard checks against.
    */
   private static String generateProtobufSample(Topic topic, boolean isKey, String messageName, int messageIndex) throws Exception
   {
      String subject = schemaSubject(topic, isKey);
      ProtobufSchema protobufSchema = loadProtobufSchema(topic, subject);
      Descriptor descriptor = resolveProtobufDescriptor(protobufSchema, subject, messageName);
      return protobufSample(descriptor, 0, new ArrayList<String>(), messageIndex);
   }

   private static String generateProtobufTemplate(Topic topic, boolean isKey, String messageName) throws Exception
   {
      String subject = schemaSubject(topic, isKey);
      ProtobufSchema protobufSchema = loadProtobufSchema(topic, subject);
      Descriptor descriptor = resolveProtobufDescriptor(protobufSchema, subject, messageName);
      return protobufTemplate(descriptor, 0, new ArrayList<String>());
   }

   /**
    * Only the subject is passed in, so key or value is recovered from its suffix; schemaSubject
    * always ends subjects with "-key" or "-value", which keeps this in step with the binding
    * lookup.
    */
   private static ProtobufSchema loadProtobufSchema(Topic topic, String subject) throws Exception
   {
      boolean isKey = subject.endsWith("-key");
      LocalSchema localSchema = Environment.getEnv().getLocalSchemaSettings()
            .getSchema(isKey ? topic.getKeySchemaBinding() : topic.getValueSchemaBinding());
      if (localSchema != null && "PROTOBUF".equals(localSchema.getSubject().getSubjectType()))
      {
         return new ProtobufSchema(localSchema.getSchema());
      }
      // Referenced schemas are resolved through the registry client so the ProtobufSchema can
      // build descriptors for messages that import other files; version and subject are carried
      // along from the metadata.
      ServerConnection serverConnection = getSchemaRegistryConnection(topic);
      SchemaMetadata latest = loadSchemaMetadata(serverConnection, subject, "PROTOBUF");
      Map<String, String> resolvedRefs =
              KafkaMapper.resolveSchemaReferences(serverConnection.getSchemaRegistryClient(),
                      latest.getReferences());
      return new ProtobufSchema(latest.getSchema(),
              latest.getReferences(), resolvedRefs,
              Integer.valueOf(latest.getVersion()), latest.getSubject());
   }

   private static String generateJsonSchemaSample(Topic topic, boolean isKey) throws Exception
   {
      return generateJsonSchemaSample(topic, isKey, 0);
   }

   /**
    * Same local-then-registry order as Avro, but the local binding must have subject type "JSON",
    * and the schema text is parsed into a Jackson tree rather than a typed schema object.
    */
   private static String generateJsonSchemaSample(Topic topic, boolean isKey, int messageIndex) throws Exception
   {
      LocalSchema localSchema = Environment.getEnv().getLocalSchemaSettings()
            .getSchema(isKey ? topic.getKeySchemaBinding() : topic.getValueSchemaBinding());
      if (localSchema != null && "JSON".equals(localSchema.getSubject().getSubjectType()))
      {
         JsonNode schema = JSON.readTree(localSchema.getSchema());
         return jsonSchemaSample(schema, 0, messageIndex);
      }
      
      String subject = schemaSubject(topic, isKey);
      ServerConnection serverConnection = getSchemaRegistryConnection(topic);
      SchemaMetadata latest = loadSchemaMetadata(serverConnection, subject, "JSON");
      JsonNode schema = JSON.readTree(latest.getSchema());
      return jsonSchemaSample(schema, 0, messageIndex);
   }

   /**
    * Template counterpart of the JSON Schema sample loader; it differs only in calling
    * jsonSchemaTemplate on the parsed tree.
    */
   private static String generateJsonSchemaTemplate(Topic topic, boolean isKey) throws Exception
   {
      LocalSchema localSchema = Environment.getEnv().getLocalSchemaSettings()
            .getSchema(isKey ? topic.getKeySchemaBinding() : topic.getValueSchemaBinding());
      if (localSchema != null && "JSON".equals(localSchema.getSubject().getSubjectType()))
      {
         JsonNode schema = JSON.readTree(localSchema.getSchema());
         return jsonSchemaTemplate(schema, 0);
      }
      
      String subject = schemaSubject(topic, isKey);
      ServerConnection serverConnection = getSchemaRegistryConnection(topic);
      SchemaMetadata latest = loadSchemaMetadata(serverConnection, subject, "JSON");
      JsonNode schema = JSON.readTree(latest.getSchema());
      return jsonSchemaTemplate(schema, 0);
   }

   /**
    * Called only after the local lookup misses, so locally bound schemas work on connections
    * without a schema registry; otherwise the missing endpoint raises a localized error.
    */
   private static ServerConnection getSchemaRegistryConnection(Topic topic) throws Exception
   {
      ServerConnection serverConnection = topic.getServerConnection();
      if (serverConnection.getSchemaRegistry() == null)
         throw new Exception(I18NHelper.getUIString("serverconnection_no_schema_registry_endpoint"));
      return serverConnection;
   }

   /**
    * Fetches the latest registered version of the subject, then checks that its type matches
    * before any parsing, so a mismatch gives a clear error instead of a parser failure.
    */
   private static SchemaMetadata loadSchemaMetadata(ServerConnection serverConnection, String subject, String expectedType) throws Exception
   {
      SchemaMetadata latest = serverConnection.getSchemaRegistryClient().getLatestSchemaMetadata(subject);
      validateSchemaType(latest, expectedType, subject);
      return latest;
   }

   /**
    * Tries, in order, the explicitly named message, the descriptor the schema yields without a
    * name, the only top-level message, and finally the only message counting nested ones. For
    * example, a schema with two top-level messages, no name given and no unnamed descriptor fails
    * both single-message steps and throws an error listing every message name.
    */
   static Descriptor resolveProtobufDescriptor(ProtobufSchema protobufSchema, String subject, String messageName) throws Exception
   {
      Descriptor descriptor = null;
      // A blank or whitespace-only name skips the explicit lookup, and a lookup that yields null
      // falls through to the defaults instead of failing.
      if (!StringUtils.allWhitespace(messageName))
      {
         descriptor = protobufSchema.toDescriptor(messageName);
         if (descriptor != null)
            return descriptor;
      }

      descriptor = protobufSchema.toDescriptor();
      if (descriptor != null)
         return descriptor;

      List<String> topLevelMessageNames = protobufTopLevelMessageNames(protobufSchema);
      if (topLevelMessageNames.size() == 1)
      {
         descriptor = protobufSchema.toDescriptor(topLevelMessageNames.get(0));
         if (descriptor != null)
            return descriptor;
      }

      List<String> messageNames = protobufMessageNames(protobufSchema);
      if (messageNames.size() == 1)
      {
         descriptor = protobufSchema.toDescriptor(messageNames.get(0));
         if (descriptor != null)
            return descriptor;
      }

      // The error text lists every message name, nested ones included, or the localized word for
      // none when the schema has no messages.
      throw new Exception(I18NHelper.getUIString("schemagenerator_no_protobuf_message",
            subject,
            messageNames.isEmpty() ? I18NHelper.getUIString("commonui_none") : String.join(", ", messageNames)));
   }

   /**
    * Only direct top-level messages are collected; enums and nested messages are skipped. A
    * non-blank package is prefixed with a dot, so package "shop" and message Order give
    * "shop.Order".
    */
   static List<String> protobufTopLevelMessageNames(ProtobufSchema protobufSchema)
   {
      List<String> ret = new ArrayList<String>();
      String packageName = protobufSchema.rawSchema().getPackageName();
      String prefix = StringUtils.allWhitespace(packageName) ? "" : packageName + ".";
      for (TypeElement type : protobufSchema.rawSchema().getTypes())
      {
         if (type instanceof MessageElement)
            ret.add(prefix + type.getName());
      }
      return ret;
   }
   
   private static List<String> protobufMessageNames(ProtobufSchema protobufSchema)
   {
      List<String> ret = new ArrayList<String>();
      String packageName = protobufSchema.rawSchema().getPackageName();
      String prefix = StringUtils.allWhitespace(packageName) ? "" : packageName + ".";
      protobufMessageNames(protobufSchema.rawSchema().getTypes(), prefix, ret);
      return ret;
   }

   /**
    * Depth-first: each message is added before its nested messages, and those are named under the
    * parent's full name, e.g. "shop.Order.Line". Only message types are descended into.
    */
   private static void protobufMessageNames(List<TypeElement> types, String prefix, List<String> ret)
   {
      for (TypeElement type : types)
      {
         if (type instanceof MessageElement)
         {
            String name = prefix + type.getName();
            ret.add(name);
            protobufMessageNames(type.getNestedTypes(), name + ".", ret);
         }
      }
   }

   /**
    * A blank reported type counts as AVRO, and the comparison ignores case, so "avro" and "AVRO"
    * both pass; a mismatch throws with expected type, subject and actual type.
    */
   private static void validateSchemaType(SchemaMetadata metadata, String expected, String subject) throws Exception
   {
      String actual = metadata.getSchemaType();
      if (StringUtils.allWhitespace(actual))
         actual = "AVRO";
      if (!expected.equalsIgnoreCase(actual))
         throw new Exception(I18NHelper.getUIString("schemagenerator_incorrect_schema_type", 
                 expected, subject, actual));
   }

   /**
    * The returned subject also drives loadProtobufSchema's key-or-value choice through its suffix.
    */
   private static String schemaSubject(Topic topic, boolean isKey)
   {
      // TopicNameStrategy: <topic>-key / <topic>-value.
      return topic.getName() + (isKey ? "-key" : "-value");
   }

   /**
    * Index 0 form of the Protobuf sample renderer.
    */
   private static String protobufSample(Descriptor descriptor, int indent, List<String> parents)
   {
      return protobufObject(descriptor, indent, parents, SchemaSampleGenerator::protobufFieldSample);
   }

   /**
    * Entry for indexed Protobuf samples; parents holds the full names of the messages already open
    * above this one and is what stops recursion on self-referencing types.
    */
   static String protobufSample(Descriptor descriptor, int indent,
                                       List<String> parents, int messageIndex)
   {
      return protobufObject(descriptor, indent, parents, messageIndex,
              SchemaSampleGenerator::protobufFieldSample);
   }

   /**
    * Adapts an unindexed renderer by dropping the index and passing 0, so templates share the
    * object-writing loop with samples.
    */
   private static String protobufObject(Descriptor descriptor, int indent,
                                        List<String> parents, ProtobufFieldRenderer renderer)
   {
      return protobufObject(descriptor, indent, parents, 0,
              (field, childIndent, childParents, index) -> renderer.render(field, childIndent, childParents));
   }

   /**
    * Writes one message as a JSON object with one entry per field in descriptor order, indenting
    * entries two spaces deeper than the braces. Only the first field of each real oneof is
    * written, because a oneof holds at most one member in JSON; synthetic oneofs of proto3
    * optional fields are not real, so those fields are all written.
    */
   private static String protobufObject(Descriptor descriptor, int indent,
                                        List<String> parents, int messageIndex,
                                        ProtobufIndexedFieldRenderer renderer)
   {
      StringBuilder ret = new StringBuilder();
      String childIndent = spaces(indent + 2);
      List<FieldDescriptor> fields = descriptor.getFields();
      Set<String> oneofs = new HashSet<String>();
      // Copies the chain before adding this message, so the caller's list is untouched and sibling
      // fields do not see each other's descendants as ancestors.
      parents = new ArrayList<String>(parents);
      parents.add(descriptor.getFullName());
      ret.append("{\n");
      int written = 0;
      for (int i = 0; i < fields.size(); i++)
      {
         FieldDescriptor field = fields.get(i);
         OneofDescriptor oneof = field.getRealContainingOneof();
         if (oneof != null)
         {
            // Set.add returns false for the second and later members of the same oneof, and those
            // fields are skipped.
            if (!oneofs.add(oneof.getFullName()))
               continue;
         }
         // The separator depends on how many entries were written, not on the loop position, so
         // skipped oneof members leave no stray comma.
         if (written > 0)
            ret.append(",\n");
         // The key is the field's JSON name, e.g. "orderId" for a field declared as order_id,
         // matching the Protobuf JSON mapping.
         ret.append(childIndent).append(quote(field.getJsonName()))
            .append(": ")
            .append(renderer.render(field, indent + 2, parents, messageIndex));
         written++;
      }
      // A message with no written fields comes out as an opening brace, an empty line and the
      // closing brace, which is still a valid empty object.
      ret.append("\n").append(spaces(indent)).append("}");
      return ret.toString();
   }

   private static String protobufFieldSample(FieldDescriptor field, int indent, List<String> parents)
   {
      return protobufFieldSample(field, indent, parents, 0);
   }

   /**
    * Map fields are checked first because they are also repeated. A repeated field becomes a
    * one-element array with the element indented two spaces deeper, and anything else is a single
    * value.
    */
   private static String protobufFieldSample(FieldDescriptor field, int indent,
                                              List<String> parents, int messageIndex)
   {
      if (field.isMapField())
         return protobufMapSample(field, indent, parents, messageIndex);
      if (field.isRepeated())
      {
         String value = protobufValueSample(field, indent + 2, parents, messageIndex);
         return "[\n" + spaces(indent + 2) + value + "\n" + spaces(indent) + "]";
      }
      return protobufValueSample(field, indent, parents, messageIndex);
   }

   private static String protobufMapSample(FieldDescriptor field, int indent, List<String> parents)
   {
      return protobufMapSample(field, indent, parents, 0);
   }

   private static String protobufMapSample(FieldDescriptor field, int indent,
                                           List<String> parents, int messageIndex)
   {
      // A map field is a repeated entry message whose value field is named "value"; one entry is
      // generated, keyed by "sampleKey" plus the index, or by a number or boolean for such keys.
      FieldDescriptor value = field.getMessageType().findFieldByName("value");
      // Map entry messages carry fields named "key" and "value"; both are looked up by name on the
      // entry type.
      FieldDescriptor key = field.getMessageType().findFieldByName("key");
      // JSON object keys are always strings, so numeric and boolean keys are quoted too. For
      // example, at index 3 a string key gives "sampleKey3", an int key "3", and a bool key
      // "true".
      String keyText = indexedValue("sampleKey", messageIndex);
      if (key.getJavaType() == FieldDescriptor.JavaType.INT || key.getJavaType() == FieldDescriptor.JavaType.LONG)
         keyText = integerSample(messageIndex);
      else if (key.getJavaType() == FieldDescriptor.JavaType.BOOLEAN)
         keyText = booleanSample(messageIndex);
      return "{\n" + spaces(indent + 2) + quote(keyText) + ": "
         + protobufValueSample(value, indent + 2, parents, messageIndex)
         + "\n" + spaces(indent) + "}";
   }

   private static String protobufValueSample(FieldDescriptor field, int indent, List<String> parents)
   {
      return protobufValueSample(field, indent, parents, 0);
   }

   /**
    * Maps each field type to a value derived from the index: numbers from integerSample or
    * numberSample, strings "sample"+index, bytes as base64, and enums by cycling through value
    * names. A message type already on the parent chain renders as "{}", so a type Node with a Node
    * child stops after one level instead of recursing forever.
    */
   private static String protobufValueSample(FieldDescriptor field, int indent,
                                              List<String> parents, int messageIndex)
   {
      switch (field.getJavaType())
      {
         case INT:
         case LONG:
            return integerSample(messageIndex);
         case FLOAT:
         case DOUBLE:
            return numberSample(messageIndex);
         case BOOLEAN:
            return booleanSample(messageIndex);
         case STRING:
            return quote(indexedValue("sample", messageIndex));
         case BYTE_STRING:
            // Bytes are written as a quoted base64 string, which is the Protobuf JSON form for
            // bytes.
            return quote(base64Sample(messageIndex));
         case ENUM:
            return quote(protobufEnumSample(field.getEnumType(), messageIndex));
         case MESSAGE:
            if (parents.contains(field.getMessageType().getFullName()))
               return "{}";
            return protobufSample(field.getMessageType(), indent, parents, messageIndex);
         default:
            return quote(indexedValue("sample", messageIndex));
      }
   }

   /**
    * Cycles through the declared values by index: with three values, index 4 maps to position
    * (4-1)%3=0, the first value. An enum with no values yields an empty name.
    */
   private static String protobufEnumSample(EnumDescriptor enumType, int messageIndex)
   {
      List<EnumValueDescriptor> values = enumType.getValues();
      if (values.isEmpty())
         return "";
      return values.get(indexedPosition(values.size(), messageIndex)).getName();
   }

   /**
    * Builds the placeholder form of a message through the same object loop with an index of 0;
    * nested messages reuse the parent chain for the recursion guard.
    */
   static String protobufTemplate(Descriptor descriptor, int indent, List<String> parents)
   {
      return protobufObject(descriptor, indent, parents, SchemaSampleGenerator::protobufFieldTemplate);
   }

   /**
    * Same map-before-repeated dispatch as the sample form, so repeated fields again become
    * one-element arrays.
    */
   private static String protobufFieldTemplate(FieldDescriptor field, int indent, List<String> parents)
   {
      if (field.isMapField())
         return protobufMapTemplate(field, indent, parents);
      if (field.isRepeated())
      {
         String value = protobufValueTemplate(field, indent + 2, parents);
         return "[\n" + spaces(indent + 2) + value + "\n" + spaces(indent) + "]";
      }
      return protobufValueTemplate(field, indent, parents);
   }

   /**
    * Template maps have one entry under the literal key "key", whatever the key's declared type.
    */
   private static String protobufMapTemplate(FieldDescriptor field, int indent, List<String> parents)
   {
      FieldDescriptor value = field.getMessageType().findFieldByName("value");
      return "{\n" + spaces(indent + 2) + quote("key") + ": "
         + protobufValueTemplate(value, indent + 2, parents)
         + "\n" + spaces(indent) + "}";
   }

   /**
    * Placeholder ranges are fixed: ints 1 to 100, longs 1 to 1000, floating values 1.00 to 100.00,
    * strings 8 to 12 characters; bytes get a fixed base64 literal. Self-referencing message types
    * render as "{}" as in samples.
    */
   private static String protobufValueTemplate(FieldDescriptor field, int indent, List<String> parents)
   {
      switch (field.getJavaType())
      {
         case INT:
            return "${random.int(1,100)}";
         case LONG:
            return "${random.long(1,1000)}";
         case FLOAT:
         case DOUBLE:
            return "${random.double(1.00,100.00)}";
         case BOOLEAN:
            return "${random.boolean}";
         case STRING:
            return quote("${random.string(8,12)}");
         case BYTE_STRING:
            return quote("AA==");
         case ENUM:
            // The enum placeholder lists every value name, comma separated, inside "${enum(...)}".
            return quote("${enum(" + protobufEnumValues(field.getEnumType()) + ")}");
         case MESSAGE:
            if (parents.contains(field.getMessageType().getFullName()))
               return "{}";
            return protobufTemplate(field.getMessageType(), indent, parents);
         default:
            return quote("${random.string(8,12)}");
      }
   }

   /**
    * Joins value names with commas and no spaces; an enum with no values gives an empty list.
    */
   private static String protobufEnumValues(EnumDescriptor enumType)
   {
      StringBuilder ret = new StringBuilder();
      List<EnumValueDescriptor> values = enumType.getValues();
      for (int i = 0; i < values.size(); i++)
      {
         if (i > 0)
            ret.append(",");
         ret.append(values.get(i).getName());
      }
      return ret.toString();
   }

   private static String avroSample(Schema schema, int indent)
   {
      return avroSample(schema, indent, 0);
   }

   /**
    * Unions are first reduced to their first non-null branch. Arrays and maps are always written
    * empty, unlike the Protobuf and JSON Schema paths, which write one element. Records recurse
    * with the same index, so every leaf in one message shares it.
    */
   static String avroSample(Schema schema, int indent, int messageIndex)
   {
      schema = effectiveSchema(schema);
      switch (schema.getType())
      {
         case RECORD:
            return avroRecordSample(schema, indent, messageIndex);
         case ENUM:
            return quote(avroEnumSample(schema, messageIndex));
         case INT:
         case LONG:
            return integerSample(messageIndex);
         case FLOAT:
         case DOUBLE:
            return numberSample(messageIndex);
         case BOOLEAN:
            return booleanSample(messageIndex);
         case NULL:
            return "null";
         case ARRAY:
            return "[]";
         case MAP:
            return "{}";
         case BYTES:
         case FIXED:
            // Bytes and fixed both become the base64 encoding of "sample"+index, whatever the
            // declared fixed size.
            return quote(base64Sample(messageIndex));
         case STRING:
         default:
            return quote(indexedValue("sample", messageIndex));
      }
   }

   /**
    * Same cycling as Protobuf enums: the 1-based index picks position (index-1) modulo the symbol
    * count, and an enum with no symbols gives an empty string.
    */
   private static String avroEnumSample(Schema schema, int messageIndex)
   {
      List<String> symbols = schema.getEnumSymbols();
      if (symbols.isEmpty())
         return "";
      return symbols.get(indexedPosition(symbols.size(), messageIndex));
   }

   private static String avroRecordSample(Schema schema, int indent)
   {
      return avroRecordSample(schema, indent, 0);
   }

   /**
    * Writes fields in schema order, with a comma after every field but the last, one field per
    * line; a record with no fields gives "{\n}" at the current indent.
    */
   private static String avroRecordSample(Schema schema, int indent, int messageIndex)
   {
      StringBuilder ret = new StringBuilder();
      String childIndent = spaces(indent + 2);
      List<Schema.Field> fields = schema.getFields();
      ret.append("{\n");
      for (int i = 0; i < fields.size(); i++)
      {
         Schema.Field field = fields.get(i);
         ret.append(childIndent).append(quote(field.name()))
            .append(": ")
            .append(avroSample(field.schema(), indent + 2, messageIndex));
         if (i < fields.size() - 1)
            ret.append(",");
         ret.append("\n");
      }
      ret.append(spaces(indent)).append("}");
      return ret.toString();
   }

   /**
    * Template counterpart of avroSample with the same union reduction. Bytes, fixed, string and
    * any other type share the random string placeholder, and enums list their symbols.
    */
   static String avroTemplate(Schema schema, int indent)
   {
      schema = effectiveSchema(schema);
      switch (schema.getType())
      {
         case RECORD:
            return avroRecordTemplate(schema, indent);
         case ENUM:
            return quote("${enum(" + String.join(",", schema.getEnumSymbols()) + ")}");
         case INT:
            return "${random.int(1,100)}";
         case LONG:
            return "${random.long(1,1000)}";
         case FLOAT:
         case DOUBLE:
            return "${random.double(1.00,100.00)}";
         case BOOLEAN:
            return "${random.boolean}";
         case NULL:
            return "null";
         case ARRAY:
            return "[]";
         case MAP:
            return "{}";
         case BYTES:
         case FIXED:
         case STRING:
         default:
            return quote("${random.string(8,12)}");
      }
   }

   /**
    * Same layout as avroRecordSample, but each field value comes from avroTemplate instead of a
    * sample.
    */
   private static String avroRecordTemplate(Schema schema, int indent)
   {
      StringBuilder ret = new StringBuilder();
      String childIndent = spaces(indent + 2);
      List<Schema.Field> fields = schema.getFields();
      ret.append("{\n");
      for (int i = 0; i < fields.size(); i++)
      {
         Schema.Field field = fields.get(i);
         ret.append(childIndent).append(quote(field.name()))
            .append(": ")
            .append(avroTemplate(field.schema(), indent + 2));
         if (i < fields.size() - 1)
            ret.append(",");
         ret.append("\n");
      }
      ret.append(spaces(indent)).append("}");
      return ret.toString();
   }

   static String jsonSchemaSample(JsonNode schema, int indent)
   {
      return jsonSchemaSample(schema, indent, 0);
   }

   /**
    * Precedence is const, default, the first example, then an enum value cycled by index. These
    * are serialized verbatim, so they keep their JSON type. Next comes the first branch of oneOf,
    * anyOf or allOf, in that order; only that branch is used, so allOf parts are not merged. A
    * null or missing schema gives "{}".
    */
   static String jsonSchemaSample(JsonNode schema, int indent, int messageIndex)
   {
      if (schema == null || schema.isMissingNode() || schema.isNull())
         return "{}";
      if (schema.has("const"))
         return jsonValueSample(schema.get("const"));
      if (schema.has("default"))
         return jsonValueSample(schema.get("default"));
      if (schema.has("examples") && schema.get("examples").isArray() && schema.get("examples").size() > 0)
         return jsonValueSample(schema.get("examples").get(0));
      if (schema.has("enum") && schema.get("enum").isArray() && schema.get("enum").size() > 0)
         return jsonValueSample(schema.get("enum").get(indexedPosition(
                 schema.get("enum").size(), messageIndex)));
      if (schema.has("oneOf") && schema.get("oneOf").isArray() && schema.get("oneOf").size() > 0)
         return jsonSchemaSample(schema.get("oneOf").get(0), indent, messageIndex);
      if (schema.has("anyOf") && schema.get("anyOf").isArray() && schema.get("anyOf").size() > 0)
         return jsonSchemaSample(schema.get("anyOf").get(0), indent, messageIndex);
      if (schema.has("allOf") && schema.get("allOf").isArray() && schema.get("allOf").size() > 0)
         return jsonSchemaSample(schema.get("allOf").get(0), indent, messageIndex);

      String type = jsonSchemaType(schema);
      // A schema with "properties" but no type is still treated as an object.
      if ("object".equals(type) || schema.has("properties"))
         return jsonObjectSample(schema, indent, messageIndex);
      if ("array".equals(type))
         return jsonArraySample(schema, indent, messageIndex);
      // Both numeric types share one generator; the flag only decides whether the result is
      // floored to a whole number.
      if ("integer".equals(type) || "number".equals(type))
         return jsonNumberSample(schema, "integer".equals(type), messageIndex);
      if ("boolean".equals(type))
         return booleanSample(messageIndex);
      if ("null".equals(type))
         return "null";
      // Any other type, including a missing or unknown one, falls back to a string; an empty
      // schema {} at index 0 gives "sample".
      return quote(jsonStringSample(schema, messageIndex));
   }

   /**
    * Mirrors jsonSchemaSample, but examples are skipped and enums are handled only inside the
    * string and number templates; const and default are still written as literal values rather
    * than placeholders.
    */
   static String jsonSchemaTemplate(JsonNode schema, int indent)
   {
      if (schema == null || schema.isMissingNode() || schema.isNull())
         return "{}";
      if (schema.has("const"))
         return jsonValueSample(schema.get("const"));
      if (schema.has("default"))
         return jsonValueSample(schema.get("default"));
      if (schema.has("oneOf") && schema.get("oneOf").isArray() && schema.get("oneOf").size() > 0)
         return jsonSchemaTemplate(schema.get("oneOf").get(0), indent);
      if (schema.has("anyOf") && schema.get("anyOf").isArray() && schema.get("anyOf").size() > 0)
         return jsonSchemaTemplate(schema.get("anyOf").get(0), indent);
      if (schema.has("allOf") && schema.get("allOf").isArray() && schema.get("allOf").size() > 0)
         return jsonSchemaTemplate(schema.get("allOf").get(0), indent);

      String type = jsonSchemaType(schema);
      if ("object".equals(type) || schema.has("properties"))
         return jsonObjectTemplate(schema, indent);
      if ("array".equals(type))
         return jsonArrayTemplate(schema, indent);
      if ("integer".equals(type) || "number".equals(type))
         return jsonNumberTemplate(schema, "integer".equals(type));
      if ("boolean".equals(type))
         return "${random.boolean}";
      if ("null".equals(type))
         return "null";
      return quote(jsonStringTemplate(schema));
   }

   /**
    * Checks in order a recognizable pattern, base64 content encoding, a known format, and finally
    * a length-adjusted "sample"+index. Date formats vary only the day, through twoDigitDay, and
    * email puts the indexed sample word before a fixed domain.
    */
   private static String jsonStringSample(JsonNode schema, int messageIndex)
   {
      String patternSample = jsonPatternSample(schema.path("pattern").asText(null), messageIndex);
      if (patternSample != null)
         return patternSample;

      String contentEncoding = schema.path("contentEncoding").asText("");
      if ("base64".equalsIgnoreCase(contentEncoding))
         return base64Sample(messageIndex);

      String format = schema.path("format").asText("");
      // The year and month are fixed; only the two-digit day changes with the index.
      if ("date-time".equals(format))
         return "2026-01-" + twoDigitDay(messageIndex) + "T00:00:00+00:00";
      if ("date".equals(format))
         return "2026-01-" + twoDigitDay(messageIndex);
      if ("time".equals(format))
         return "00:00:00";
      if ("email".equals(format))
         return indexedValue("sample", messageIndex) + "@example.com";
      if ("hostname".equals(format))
         return "example.com";
      if ("ipv4".equals(format))
         return "192.0.2.1";
      if ("ipv6".equals(format))
         return "2001:db8::1";
      if ("uri".equals(format) || "uri-reference".equals(format))
         return "https://example.com/sample";
      if ("uuid".equals(format))
         return "00000000-0000-0000-0000-000000000000";
      return sizedStringSample(schema, messageIndex);
   }

   /**
    * An enum of text values becomes an "${enum(...)}" placeholder. Constrained strings (pattern,
    * format or base64) use the fixed index-0 sample. Otherwise the length bounds default to 8 and
    * max(12, minLength): minLength 3 gives 3 to 12, and minLength 20 gives 20 to 20. With
    * maxLength 5 and no minLength, 5 < 8, so the fixed sample is used, which sizedStringSample
    * cuts to "sampl".
    */
   private static String jsonStringTemplate(JsonNode schema)
   {
      if (schema.has("enum") && schema.get("enum").isArray()
          && schema.get("enum").size() > 0)
      {
         String enumValues = jsonEnumValues(schema.get("enum"));
         if (enumValues != null)
            return "${enum(" + enumValues + ")}";
      }

      // Worked out up front because two different branches below return it.
      String fixed = jsonStringSample(schema, 0);
      String pattern = schema.path("pattern").asText(null);
      String format = schema.path("format").asText("");
      String contentEncoding = schema.path("contentEncoding").asText("");
      if (pattern != null || format.length() > 0
          || "base64".equalsIgnoreCase(contentEncoding))
         return fixed;

      int minLength = schema.path("minLength").asInt(8);
      int maxLength = schema.path("maxLength").asInt(Math.max(12, minLength));
      if (maxLength < minLength)
         return fixed;
      return "${random.string(" + minLength + "," + maxLength + ")}";
   }

   /**
    * Returns null when any value is not text or contains a comma, since the placeholder separates
    * values with commas and could not hold them; the caller then drops to the non-enum handling.
    */
   private static String jsonEnumValues(JsonNode enumValues)
   {
      StringBuilder ret = new StringBuilder();
      for (int i = 0; i < enumValues.size(); i++)
      {
         JsonNode value = enumValues.get(i);
         if (!value.isTextual() || value.asText().indexOf(',') >= 0)
            return null;
         if (i > 0)
            ret.append(",");
         ret.append(value.asText());
      }
      return ret.toString();
   }

   /**
    * Two common fixed-width hex patterns are matched by exact text first, then the general parser
    * is tried; null tells the caller to fall back to format or length handling.
    */
   private static String jsonPatternSample(String pattern, int messageIndex)
   {
      if (pattern == null)
         return null;
      if ("^[0-9a-fA-F]{16}$".equals(pattern))
         return fixedWidthHexSample(16, messageIndex);
      if ("^[0-9a-fA-F]{32}$".equals(pattern))
         return fixedWidthHexSample(32, messageIndex);

      String sample = simpleAnchoredPatternSample(pattern, messageIndex);
      if (sample != null)
         return sample;

      return null;
   }

   /**
    * Handles only patterns wrapped in "^...$" whose body is a sequence of atoms: a bracket class,
    * a backslash escape, or a plain character, each optionally followed by an exact quantifier.
    * Anything else, such as groups, alternation or unescaped ".", "*", "+" or "?", returns null.
    * For example "^[A-Z]{3}-\d{4}$" at index 7 builds "ABC" + "-" + "0007".
    */
   private static String simpleAnchoredPatternSample(String pattern, int messageIndex)
   {
      if (pattern.length() < 2 || pattern.charAt(0) != '^'
          || pattern.charAt(pattern.length() - 1) != '$')
         return null;

      String body = pattern.substring(1, pattern.length() - 1);
      StringBuilder ret = new StringBuilder();
      int i = 0;
      while (i < body.length())
      {
         char ch = body.charAt(i);
         if (ch == '[')
         {
            // The class ends at the first "]" after the opening bracket, and its inner text is
            // compared by exact string in classSample.
            int close = body.indexOf(']', i + 1);
            if (close < 0)
               return null;

            String charClass = body.substring(i + 1, close);
            Quantifier quantifier = parseExactQuantifier(body, close + 1);
            if (quantifier == null)
               return null;
            String value = classSample(charClass, quantifier.count, messageIndex);
            if (value == null)
               return null;
            ret.append(value);
            // Scanning resumes past the quantifier, or just past "]" when none was present.
            i = quantifier.nextIndex;
         }
         else if (ch == '\\')
         {
            // A backslash at the very end of the body has nothing to escape, so the whole pattern
            // is rejected.
            if (i + 1 >= body.length())
               return null;

            // The quantifier is read after the two-character escape, so "\d{4}" gives count 4.
            Quantifier quantifier = parseExactQuantifier(body, i + 2);
            if (quantifier == null)
               return null;
            String value = escapedPatternSample(body.charAt(i + 1),
                                                quantifier.count, messageIndex);
            if (value == null)
               return null;
            ret.append(value);
            i = quantifier.nextIndex;
         }
         else
         {
            // Any unescaped metacharacter rejects the whole pattern, because the parser has no
            // support for groups, alternation, wildcards or open-ended repetition.
            if (isRegexMetaCharacter(ch))
               return null;

            Quantifier quantifier = parseExactQuantifier(body, i + 1);
            if (quantifier == null)
               return null;
            for (int j = 0; j < quantifier.count; j++)
               ret.append(ch);
            i = quantifier.nextIndex;
         }
      }

      String sample = ret.toString();
      try
      {
         // String.matches needs the whole sample to match the original pattern, which keeps only
         // samples the schema really accepts. A pattern the regex engine cannot compile is caught
         // and also yields null.
         if (sample.matches(pattern))
            return sample;
      }
      catch (Exception ex)
      {
         return null;
      }
      return null;
   }

   /**
    * No "{" at the index means one repetition with the index unchanged. A "{" that does not form a
    * valid quantifier returns null, which rejects the pattern. Counts above 256, or digit strings
    * too long for an int, are rejected too. For example "x{2,}" read at index 1 gives count 2 and
    * nextIndex 5.
    */
   private static Quantifier parseExactQuantifier(String pattern, int index)
   {
      if (index >= pattern.length() || pattern.charAt(index) != '{')
         return new Quantifier(1, index);

      Matcher matcher = EXACT_QUANTIFIER_PATTERN.matcher(pattern.substring(index));
      if (!matcher.lookingAt())
         return null;

      int count;
      try
      {
         count = Integer.parseInt(matcher.group(1));
      }
      catch (NumberFormatException ex)
      {
         return null;
      }
      if (count < 0 || count > 256)
         return null;
      return new Quantifier(count, index + matcher.end());
   }

   /**
    * Negated classes (starting with "^") and empty ones are rejected. Only the exact class texts
    * below are recognized, so "[0-9a-f]" is not a hex class here. The alphanumeric classes emit
    * uppercase letters only, which are members of every accepted variant.
    */
   private static String classSample(String charClass,
                                     int count, int messageIndex)
   {
      if (charClass == null || charClass.length() == 0 || charClass.charAt(0) == '^')
         return null;
      if (isDigitClass(charClass))
         return fixedWidthDecimalSample(count, messageIndex);
      if (isHexClass(charClass))
         return fixedWidthHexSample(count, messageIndex);
      if (isUppercaseLetterClass(charClass))
         return repeatedSequence("ABCDEFGHIJKLMNOPQRSTUVWXYZ", count);
      if (isLowercaseLetterClass(charClass))
         return repeatedSequence("abcdefghijklmnopqrstuvwxyz", count);
      if (isAlphaNumericClass(charClass))
         return repeatedSequence("ABCDEFGHIJKLMNOPQRSTUVWXYZ", count);
      return null;
   }

   /**
    * "\d" gives index digits, "\w" uppercase letters and "\s" spaces, and an escaped metacharacter
    * stands for itself; any other escape, such as "\b", returns null.
    */
   private static String escapedPatternSample(char ch, int count,
                                              int messageIndex)
   {
      if (ch == 'd')
         return fixedWidthDecimalSample(count, messageIndex);
      if (ch == 'w')
         return repeatedSequence("ABCDEFGHIJKLMNOPQRSTUVWXYZ", count);
      if (ch == 's')
         return repeatedLiteral(' ', count);
      if (isRegexMetaCharacter(ch))
         return repeatedLiteral(ch, count);
      return null;
   }

   private static boolean isDigitClass(String charClass)
   {
      return "0-9".equals(charClass) || "\\d".equals(charClass);
   }

   private static boolean isHexClass(String charClass)
   {
      return "0-9a-fA-F".equals(charClass) || "a-fA-F0-9".equals(charClass);
   }

   private static boolean isUppercaseLetterClass(String charClass)
   {
      return "A-Z".equals(charClass);
   }

   private static boolean isLowercaseLetterClass(String charClass)
   {
      return "a-z".equals(charClass);
   }

   private static boolean isAlphaNumericClass(String charClass)
   {
      return "A-Za-z0-9".equals(charClass) || "a-zA-Z0-9".equals(charClass)
             || "0-9A-Za-z".equals(charClass) || "0-9a-zA-Z".equals(charClass);
   }

   private static boolean isRegexMetaCharacter(char ch)
   {
      return ".^$*+?()[]{}|\\".indexOf(ch) >= 0;
   }

   /**
    * Cycles through the sequence, so 3 gives "ABC" and 28 uppercase letters give "A" to "Z"
    * followed by "AB".
    */
   private static String repeatedSequence(String sequence, int count)
   {
      StringBuilder ret = new StringBuilder();
      for (int i = 0; i < count; i++)
         ret.append(sequence.charAt(i % sequence.length()));
      return ret.toString();
   }

   private static String repeatedLiteral(char ch, int count)
   {
      StringBuilder ret = new StringBuilder();
      for (int i = 0; i < count; i++)
         ret.append(ch);
      return ret.toString();
   }

   /**
    * Starts from "sample"+index, grows it to minLength, then caps it at maxLength, with a negative
    * max treated as 0. It pads with "x" or truncates. For example, index 12 gives "sample12" (8
    * chars); minLength 10 makes "sample12xx" and maxLength 4 makes "samp".
    */
   private static String sizedStringSample(JsonNode schema, int messageIndex)
   {
      String sample = indexedValue("sample", messageIndex);
      int minLength = schema.path("minLength").asInt(sample.length());
      JsonNode maxLengthNode = schema.get("maxLength");
      int length = Math.max(sample.length(), minLength);
      if (maxLengthNode != null && maxLengthNode.canConvertToInt())
         length = Math.min(length, Math.max(0, maxLengthNode.asInt()));

      if (length == sample.length())
         return sample;
      if (length < sample.length())
         return sample.substring(0, length);
      StringBuilder ret = new StringBuilder(sample);
      while (ret.length() < length)
         ret.append("x");
      return ret.toString();
   }

   /**
    * Takes the larger of minimum (default 1) and the index (1 when not positive), then clamps it
    * to the bounds. exclusiveMinimum and exclusiveMaximum are read as booleans that shift the
    * value by 1. For example, minimum 10 at index 3 gives 10, or 11 when the minimum is exclusive.
    * Integers are floored; other numbers get one decimal, formatted in the US locale so the
    * separator is always a dot.
    */
   private static String jsonNumberSample(JsonNode schema, boolean integer,
                                          int messageIndex)
   {
      double minimum = schema.has("minimum") ? schema.get("minimum").asDouble() : 1.0;
      double maximum = schema.has("maximum") ? schema.get("maximum").asDouble() : Double.MAX_VALUE;
      double value = Math.max(minimum, messageIndex > 0 ? messageIndex : 1.0);
      if (schema.path("exclusiveMinimum").asBoolean(false) && value <= minimum)
         value = minimum + 1.0;
      if (value > maximum)
         value = maximum;
      if (schema.path("exclusiveMaximum").asBoolean(false) && value >= maximum)
         value = maximum - 1.0;

      if (integer)
         return String.valueOf((long)Math.floor(value));
      return String.format(Locale.US, "%.1f", Double.valueOf(value));
   }

   /**
    * An enum gives its first value literally. Otherwise the bounds default to 1 and 100, and
    * exclusive flags narrow each by 1; if they cross, a fixed index-1 sample is returned. For
    * example, minimum 0 (exclusive) with maximum 10 gives "${random.int(1,10)}". Integer bounds
    * are rounded inward with ceil and floor.
    */
   private static String jsonNumberTemplate(JsonNode schema, boolean integer)
   {
      if (schema.has("enum") && schema.get("enum").isArray() && schema.get("enum").size() > 0)
         return jsonValueSample(schema.get("enum").get(0));
      double minimum = schema.has("minimum") ? schema.get("minimum").asDouble() : (integer ? 1.0 : 1.0);
      double maximum = schema.has("maximum") ? schema.get("maximum").asDouble() : (integer ? 100.0 : 100.0);
      if (schema.path("exclusiveMinimum").asBoolean(false))
         minimum += 1.0;
      if (schema.path("exclusiveMaximum").asBoolean(false))
         maximum -= 1.0;
      if (maximum < minimum)
         return jsonNumberSample(schema, integer, 1);
      if (integer)
         return "${random.int(" + (long)Math.ceil(minimum) + "," + (long)Math.floor(maximum) + ")}";
      return "${random.double(" + decimalTemplateBound(minimum) + "," + decimalTemplateBound(maximum) + ")}";
   }

   /**
    * Two decimals in the US locale, so 1 becomes "1.00" whatever the default locale.
    */
   private static String decimalTemplateBound(double value)
   {
      return String.format(Locale.US, "%.2f", Double.valueOf(value));
   }

   /**
    * A text type is returned as is. For a type array the first text entry other than "null" wins,
    * so ["null","string"] gives "string", while ["null"] or a missing type gives "".
    */
   private static String jsonSchemaType(JsonNode schema)
   {
      JsonNode type = schema.get("type");
      if (type == null)
         return "";
      if (type.isTextual())
         return type.asText();
      if (type.isArray())
      {
         for (JsonNode child : type)
         {
            if (child.isTextual() && !"null".equals(child.asText()))
               return child.asText();
         }
      }
      return "";
   }

   private static String jsonObjectSample(JsonNode schema, int indent)
   {
      return jsonObjectSample(schema, indent, 0);
   }

   /**
    * Every property is written, required or not, in the order Jackson keeps from the schema text.
    * A missing or non-object properties value gives "{}", and an empty properties object gives an
    * empty body between braces.
    */
   private static String jsonObjectSample(JsonNode schema, int indent, int messageIndex)
   {
      JsonNode properties = schema.get("properties");
      if (properties == null || !properties.isObject())
         return "{}";

      StringBuilder ret = new StringBuilder();
      String childIndent = spaces(indent + 2);
      int written = 0;
      ret.append("{\n");
      Iterator<String> names = properties.fieldNames();
      while (names.hasNext())
      {
         String name = names.next();
         if (written > 0)
            ret.append(",\n");
         ret.append(childIndent).append(quote(name))
            .append(": ")
            .append(jsonSchemaSample(properties.get(name), indent + 2, messageIndex));
         written++;
      }
      ret.append("\n").append(spaces(indent)).append("}");
      return ret.toString();
   }

   /**
    * Same layout as jsonObjectSample, but each property value comes from jsonSchemaTemplate
    * instead of a sample.
    */
   private static String jsonObjectTemplate(JsonNode schema, int indent)
   {
      JsonNode properties = schema.get("properties");
      if (properties == null || !properties.isObject())
         return "{}";

      StringBuilder ret = new StringBuilder();
      String childIndent = spaces(indent + 2);
      int written = 0;
      ret.append("{\n");
      Iterator<String> names = properties.fieldNames();
      while (names.hasNext())
      {
         String name = names.next();
         if (written > 0)
            ret.append(",\n");
         ret.append(childIndent).append(quote(name))
            .append(": ")
            .append(jsonSchemaTemplate(properties.get(name), indent + 2));
         written++;
      }
      ret.append("\n").append(spaces(indent)).append("}");
      return ret.toString();
   }

   private static String jsonArraySample(JsonNode schema, int indent)
   {
      return jsonArraySample(schema, indent, 0);
   }

   /**
    * Writes a one-element array built from the items schema, indented two spaces deeper; a schema
    * without items gives "[]".
    */
   private static String jsonArraySample(JsonNode schema, int indent, int messageIndex)
   {
      JsonNode items = schema.get("items");
      if (items == null)
         return "[]";
      return "[\n" + spaces(indent + 2)
         + jsonSchemaSample(items, indent + 2, messageIndex)
         + "\n" + spaces(indent) + "]";
   }

   /**
    * Template counterpart of jsonArraySample: one element from items, or "[]" when items is
    * absent.
    */
   private static String jsonArrayTemplate(JsonNode schema, int indent)
   {
      JsonNode items = schema.get("items");
      if (items == null)
         return "[]";
      return "[\n" + spaces(indent + 2)
         + jsonSchemaTemplate(items, indent + 2)
         + "\n" + spaces(indent) + "]";
   }

   /**
    * Serializes the node unchanged, so strings stay quoted and numbers, booleans and objects keep
    * their JSON form; if serialization throws, the quoted word "sample" is used.
    */
   private static String jsonValueSample(JsonNode value)
   {
      try
      {
         return JSON.writeValueAsString(value);
      }
      catch (Exception e)
      {
         return quote("sample");
      }
   }

   /**
    * Reduces a union to its first non-null branch, so ["null","string"] gives string; a union made
    * only of null branches gives its first branch, and a non-union schema is returned unchanged.
    */
   private static Schema effectiveSchema(Schema schema)
   {
      if (schema.getType() != Schema.Type.UNION)
         return schema;
      for (Schema child : schema.getTypes())
      {
         if (child.getType() != Schema.Type.NULL)
            return child;
      }
      return schema.getTypes().get(0);
   }

   /**
    * An index of zero or below gives the base alone; otherwise the index is appended, e.g.
    * "sample3".
    */
   private static String indexedValue(String base, int messageIndex)
   {
      if (messageIndex <= 0)
         return base;
      return base + messageIndex;
   }

   private static String integerSample(int messageIndex)
   {
      // An index of zero or below becomes 1, so samples never show 0.
      return String.valueOf(messageIndex > 0 ? messageIndex : 1);
   }

   private static String numberSample(int messageIndex)
   {
      // Same rule as integerSample with ".0" appended, e.g. "3.0".
      return (messageIndex > 0 ? messageIndex : 1) + ".0";
   }

   private static String booleanSample(int messageIndex)
   {
      // Odd indexes and any index of zero or below give "true", and even positive indexes give
      // "false": 1 gives true, 2 gives false.
      return (messageIndex > 0 && (messageIndex % 2) != 1) ? "false" : "true";
   }

   private static String base64Sample(int messageIndex)
   {
      // Encodes the UTF-8 bytes of "sample"+index, so each message index gets its own byte value.
      return Base64.getEncoder().encodeToString(indexedValue("sample",
              messageIndex).getBytes(StandardCharsets.UTF_8));
   }

   /**
    * Maps a 1-based index onto a zero-based list position cyclically: with size 3, index 1 gives
    * 0, 3 gives 2 and 4 gives 0 again. An empty list or an index of zero or below gives 0.
    */
   private static int indexedPosition(int size, int messageIndex)
   {
      if (size < 1)
         return 0;
      if (messageIndex <= 0)
         return 0;
      return (messageIndex - 1) % size;
   }

   private static String fixedWidthHexSample(int length, int messageIndex)
   {
      // At index zero or below, the two common widths get fixed ascending digit sequences; other
      // widths fall through to the padded form of 1.
      if (messageIndex <= 0)
      {
         if (length == 16)
            return "0123456789abcdef";
         if (length == 32)
            return "0123456789abcdef0123456789abcdef";
      }

      // Lowercase hex of the index, zero-padded on the left to the width or cut to its last digits
      // if longer: width 4 with index 255 gives "00ff", and width 1 gives "f".
      String value = Long.toHexString(messageIndex > 0 ? messageIndex : 1);
      StringBuilder ret = new StringBuilder();
      while (ret.length() + value.length() < length)
         ret.append("0");
      ret.append(value);
      if (ret.length() > length)
         return ret.substring(ret.length() - length);
      return ret.toString();
   }

   private static String fixedWidthDecimalSample(int length, int messageIndex)
   {
      // Decimal form of the same padding rule: width 4 with index 7 gives "0007", width 2 with
      // index 123 gives "23", and width 0 gives an empty string.
      String value = String.valueOf(messageIndex > 0 ? messageIndex : 1);
      StringBuilder ret = new StringBuilder();
      while (ret.length() + value.length() < length)
         ret.append("0");
      ret.append(value);
      if (ret.length() > length)
         return ret.substring(ret.length() - length);
      return ret.toString();
   }

   private static String twoDigitDay(int messageIndex)
   {
      // Days cycle from 1 to 28, so every month has them: index 1 gives "01", 28 gives "28" and 29
      // gives "01" again.
      int day = (messageIndex <= 0) ? 1 : ((messageIndex - 1) % 28) + 1;
      return day < 10 ? "0" + day : String.valueOf(day);
   }

   private static String quote(String value)
   {
      // Only double quotes are escaped; other characters are copied into the JSON string literal
      // unchanged.
      return "\"" + value.replace("\"", "\\\"") + "\"";
   }

   private static String spaces(int count)
   {
      // Builds the indentation for one nesting level; every renderer passes indent plus 2 to its
      // children.
      StringBuilder ret = new StringBuilder();
      for (int i = 0; i < count; i++)
         ret.append(' ');
      return ret.toString();
   }
}
