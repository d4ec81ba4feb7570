/*
 * Stand-in for the Schema Registry client's ProtobufSchema: a small replacement written from this
 * program's callers, not the original library. The text is parsed by Wire's proto parser and
 * turned into protobuf descriptors, so DynamicMessage can read and build messages of it.
 */
package io.confluent.kafka.schemaregistry.protobuf;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.protobuf.AnyProto;
import com.google.protobuf.DescriptorProtos;
import com.google.protobuf.DescriptorProtos.DescriptorProto;
import com.google.protobuf.DescriptorProtos.EnumDescriptorProto;
import com.google.protobuf.DescriptorProtos.EnumValueDescriptorProto;
import com.google.protobuf.DescriptorProtos.FieldDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.DescriptorProtos.OneofDescriptorProto;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Descriptors.FileDescriptor;
import com.google.protobuf.DurationProto;
import com.google.protobuf.EmptyProto;
import com.google.protobuf.FieldMaskProto;
import com.google.protobuf.Message;
import com.google.protobuf.StructProto;
import com.google.protobuf.TimestampProto;
import com.google.protobuf.WrappersProto;
import com.google.protobuf.util.JsonFormat;
import com.squareup.wire.Syntax;
import com.squareup.wire.schema.Field;
import com.squareup.wire.schema.Location;
import com.squareup.wire.schema.internal.parser.EnumConstantElement;
import com.squareup.wire.schema.internal.parser.EnumElement;
import com.squareup.wire.schema.internal.parser.FieldElement;
import com.squareup.wire.schema.internal.parser.MessageElement;
import com.squareup.wire.schema.internal.parser.OneOfElement;
import com.squareup.wire.schema.internal.parser.ProtoFileElement;
import com.squareup.wire.schema.internal.parser.ProtoParser;
import com.squareup.wire.schema.internal.parser.TypeElement;

import io.confluent.kafka.schemaregistry.ParsedSchema;
import io.confluent.kafka.schemaregistry.client.rest.entities.SchemaReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A Protobuf schema (one .proto file). Imports are taken from the resolved references by import
 * path, or from protobuf's own well-known types (google/protobuf/*.proto).
 */
public class ProtobufSchema implements ParsedSchema {
    public static final String TYPE = "PROTOBUF";
    private static final String DEFAULT_LOCATION = "default.proto";
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final Set<String> SCALARS = Set.of("double", "float", "int64", "uint64", "int32", "fixed64",
            "fixed32", "bool", "string", "bytes", "uint32", "sfixed32", "sfixed64", "sint32", "sint64");
    private static final Map<String, FileDescriptor> WELL_KNOWN = new HashMap<>();

    static {
        // Only these eight google/protobuf files resolve without a schema reference in this stub.
        // The library's ProtobufSchema knows further built-in files, such as api.proto, type.proto
        // and source_context.proto. Importing one of those here ends in the missing-reference
        // error thrown by dependency().
        for (FileDescriptor file : List.of(AnyProto.getDescriptor(), DurationProto.getDescriptor(),
                EmptyProto.getDescriptor(), FieldMaskProto.getDescriptor(), StructProto.getDescriptor(),
                TimestampProto.getDescriptor(), WrappersProto.getDescriptor(), DescriptorProtos.getDescriptor())) {
            WELL_KNOWN.put(file.getName(), file);
        }
    }

    private final ProtoFileElement schemaObj;
    private final FileDescriptor fileDescriptor;
    private final List<SchemaReference> references;
    private final String name;

    public ProtobufSchema(String schemaString) {
        this(schemaString, Collections.emptyList(), Collections.emptyMap(), null, null);
    }

    /**
     * name, when given, names the message that toDescriptor() returns; otherwise that is the
     * first message of the file.
     */
    public ProtobufSchema(String schemaString, List<SchemaReference> references, Map<String, String> resolvedReferences,
            Integer version, String name) {
        this.schemaObj = parse(DEFAULT_LOCATION, schemaString);
        this.references = references == null ? Collections.emptyList() : references;
        this.name = name;
        this.fileDescriptor = build(DEFAULT_LOCATION, schemaObj, resolvedReferences, new HashMap<>());
    }

    /** A schema of a compiled message type, used to print messages of it; it has no raw schema. */
    public ProtobufSchema(Descriptor descriptor) {
        // The library turns the descriptor back into a parsed .proto file, but this stub keeps no
        // raw schema. For schemas made this way, rawSchema() gives null and canonicalString()
        // fails with a NullPointerException.
        this.schemaObj = null;
        this.fileDescriptor = descriptor.getFile();
        this.references = Collections.emptyList();
        this.name = descriptor.getFullName();
    }

    private static ProtoFileElement parse(String location, String text) {
        return ProtoParser.Companion.parse(Location.get(location), text);
    }

    private static FileDescriptor build(String fileName, ProtoFileElement file, Map<String, String> resolved,
            Map<String, FileDescriptor> built) {
        FileDescriptorProto.Builder proto = FileDescriptorProto.newBuilder().setName(fileName);
        if (file.getPackageName() != null) {
            proto.setPackage(file.getPackageName());
        }
        boolean proto3 = file.getSyntax() == Syntax.PROTO_3;
        if (proto3) {
            proto.setSyntax("proto3");
        }
        List<String> imports = new ArrayList<>(file.getImports());
        imports.addAll(file.getPublicImports());
        List<FileDescriptor> dependencies = new ArrayList<>();
        for (int i = 0; i < imports.size(); i++) {
            proto.addDependency(imports.get(i));
            if (i >= file.getImports().size()) {
                proto.addPublicDependency(i);
            }
            dependencies.add(dependency(imports.get(i), resolved, built));
        }
        // Only messages and enums become descriptors in this stub. Services and extend blocks of
        // the .proto text are dropped, while the library's descriptors keep them.
        for (TypeElement type : file.getTypes()) {
            if (type instanceof MessageElement) {
                proto.addMessageType(message((MessageElement) type, proto3));
            } else if (type instanceof EnumElement) {
                proto.addEnumType(enumType((EnumElement) type));
            }
        }
        try {
            return FileDescriptor.buildFrom(proto.build(), dependencies.toArray(new FileDescriptor[0]));
        } catch (Descriptors.DescriptorValidationException ex) {
            throw new IllegalArgumentException(ex.getMessage(), ex);
        }
    }

    private static FileDescriptor dependency(String path, Map<String, String> resolved, Map<String, FileDescriptor> built) {
        FileDescriptor ret = WELL_KNOWN.containsKey(path) ? WELL_KNOWN.get(path) : built.get(path);
        if (ret == null) {
            if (!resolved.containsKey(path)) {
                throw new IllegalArgumentException("Missing schema reference for import " + path);
            }
            ret = build(path, parse(path, resolved.get(path)), resolved, built);
            built.put(path, ret);
        }
        return ret;
    }

    private static DescriptorProto message(MessageElement element, boolean proto3) {
        DescriptorProto.Builder message = DescriptorProto.newBuilder().setName(element.getName());
        for (TypeElement type : element.getNestedTypes()) {
            if (type instanceof MessageElement) {
                message.addNestedType(message((MessageElement) type, proto3));
            } else if (type instanceof EnumElement) {
                message.addEnumType(enumType((EnumElement) type));
            }
        }
        List<FieldElement> fields = new ArrayList<>(element.getFields());
        Map<FieldElement, Integer> oneOfIndexes = new IdentityHashMap<>();
        for (OneOfElement oneOf : element.getOneOfs()) {
            for (FieldElement field : oneOf.getFields()) {
                oneOfIndexes.put(field, message.getOneofDeclCount());
                fields.add(field);
            }
            message.addOneofDecl(OneofDescriptorProto.newBuilder().setName(oneOf.getName()));
        }
        // The parser keeps oneof members apart; the file position gives back the declared order.
        fields.sort(Comparator.comparingInt((FieldElement f) -> f.getLocation().getLine())
                .thenComparingInt(f -> f.getLocation().getColumn()));
        // In this stub, field options such as packed or deprecated are not copied onto the
        // descriptor; map_entry and allow_alias are the only options set anywhere. So a proto2
        // repeated scalar declared [packed = true] is written unpacked here, whereas the library
        // keeps the declared options.
        for (FieldElement field : fields) {
            FieldDescriptorProto.Builder proto = FieldDescriptorProto.newBuilder().setName(field.getName())
                    .setNumber(field.getTag()).setLabel(label(field.getLabel()));
            String type = field.getType();
            if (type.startsWith("map<")) {
                // A map is a repeated nested entry message with a key and a value field.
                String[] keyValue = type.substring(4, type.length() - 1).split(",", 2);
                String entry = camelCase(field.getName()) + "Entry";
                message.addNestedType(DescriptorProto.newBuilder().setName(entry)
                        .setOptions(DescriptorProtos.MessageOptions.newBuilder().setMapEntry(true))
                        .addField(typed(FieldDescriptorProto.newBuilder().setName("key").setNumber(1)
                                .setLabel(FieldDescriptorProto.Label.LABEL_OPTIONAL), keyValue[0].trim()))
                        .addField(typed(FieldDescriptorProto.newBuilder().setName("value").setNumber(2)
                                .setLabel(FieldDescriptorProto.Label.LABEL_OPTIONAL), keyValue[1].trim())));
                proto.setLabel(FieldDescriptorProto.Label.LABEL_REPEATED).setTypeName(entry);
            } else {
                typed(proto, type);
            }
            if (oneOfIndexes.containsKey(field)) {
                proto.setOneofIndex(oneOfIndexes.get(field));
            } else if (proto3 && field.getLabel() == Field.Label.OPTIONAL) {
                // proto3 "optional" is a one-field oneof of its own, after all the declared ones.
                proto.setProto3Optional(true).setOneofIndex(message.getOneofDeclCount());
                message.addOneofDecl(OneofDescriptorProto.newBuilder().setName("_" + field.getName()));
            }
            if (field.getDefaultValue() != null) {
                proto.setDefaultValue(field.getDefaultValue());
            }
            if (field.getJsonName() != null) {
                proto.setJsonName(field.getJsonName());
            }
            message.addField(proto);
        }
        return message.build();
    }

    private static FieldDescriptorProto.Label label(Field.Label label) {
        if (label == Field.Label.REPEATED) {
            return FieldDescriptorProto.Label.LABEL_REPEATED;
        }
        return label == Field.Label.REQUIRED ? FieldDescriptorProto.Label.LABEL_REQUIRED : FieldDescriptorProto.Label.LABEL_OPTIONAL;
    }

    /** Scalars get their type; other names are left for the descriptor builder to resolve in scope. */
    private static FieldDescriptorProto.Builder typed(FieldDescriptorProto.Builder field, String type) {
        return SCALARS.contains(type) ? field.setType(FieldDescriptorProto.Type.valueOf("TYPE_" + type.toUpperCase(Locale.ROOT)))
                : field.setTypeName(type);
    }

    private static String camelCase(String name) {
        StringBuilder ret = new StringBuilder();
        boolean upper = true;
        for (char c : name.toCharArray()) {
            if (c == '_') {
                upper = true;
            } else {
                ret.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return ret.toString();
    }

    private static EnumDescriptorProto enumType(EnumElement element) {
        EnumDescriptorProto.Builder ret = EnumDescriptorProto.newBuilder().setName(element.getName());
        for (EnumConstantElement constant : element.getConstants()) {
            ret.addValue(EnumValueDescriptorProto.newBuilder().setName(constant.getName()).setNumber(constant.getTag()));
        }
        if (element.getOptions().stream().anyMatch(o -> "allow_alias".equals(o.getName()) && "true".equals(String.valueOf(o.getValue())))) {
            ret.setOptions(DescriptorProtos.EnumOptions.newBuilder().setAllowAlias(true));
        }
        return ret.build();
    }

    /** The parsed .proto file; null for a schema made from a compiled descriptor. */
    public ProtoFileElement rawSchema() {
        return schemaObj;
    }

    /** The named message, or the first message of the file when no name was given; may be null. */
    public Descriptor toDescriptor() {
        if (name != null) {
            return toDescriptor(name);
        }
        return fileDescriptor.getMessageTypes().isEmpty() ? null : fileDescriptor.getMessageTypes().get(0);
    }

    /** The message of that full name ("pkg.Outer.Inner", the package may be left out), or null. */
    public Descriptor toDescriptor(String name) {
        String packageName = fileDescriptor.getPackage();
        String path = !packageName.isEmpty() && name.startsWith(packageName + ".") ? name.substring(packageName.length() + 1) : name;
        Descriptor ret = null;
        for (String part : path.split("\\.")) {
            ret = ret == null ? fileDescriptor.findMessageTypeByName(part) : ret.findNestedTypeByName(part);
            if (ret == null) {
                return null;
            }
        }
        return ret;
    }

    public String name() {
        Descriptor descriptor = toDescriptor();
        return descriptor == null ? name : descriptor.getFullName();
    }

    /** The message as JSON, fields left at their defaults included. */
    public JsonNode toJson(Message message) throws IOException {
        return JSON.readTree(JsonFormat.printer().alwaysPrintFieldsWithNoPresence().print(message));
    }

    /** The indexes that the wire format writes to say which message type of the file follows. */
    public MessageIndexes toMessageIndexes(String name) {
        Descriptor descriptor = toDescriptor(name);
        if (descriptor == null) {
            throw new IllegalArgumentException("No message " + name + " in the schema");
        }
        LinkedList<Integer> indexes = new LinkedList<>();
        for (; descriptor != null; descriptor = descriptor.getContainingType()) {
            indexes.addFirst(descriptor.getIndex());
        }
        return new MessageIndexes(indexes);
    }

    @Override
    public String schemaType() {
        return TYPE;
    }

    @Override
    public String canonicalString() {
        return schemaObj.toSchema();
    }

    @Override
    public List<SchemaReference> references() {
        return references;
    }

    /**
     * Incompatible when a message of the previous schema is gone, or a field number of it now has
     * another type or cardinality.
     */
    @Override
    public List<String> isBackwardCompatible(ParsedSchema previousSchema) {
        List<String> ret = new ArrayList<>();
        // This comparison only finds removed messages and field numbers whose type or cardinality
        // changed. The library's Protobuf compatibility check reports many more kinds of change.
        compare(((ProtobufSchema) previousSchema).fileDescriptor.getMessageTypes(), ret);
        return ret;
    }

    private void compare(List<Descriptor> previous, List<String> ret) {
        for (Descriptor old : previous) {
            Descriptor current = toDescriptor(old.getFullName());
            if (current == null) {
                ret.add("Message " + old.getFullName() + " was removed");
                continue;
            }
            for (FieldDescriptor oldField : old.getFields()) {
                FieldDescriptor field = current.findFieldByNumber(oldField.getNumber());
                if (field != null && !typeName(field).equals(typeName(oldField))) {
                    ret.add("Field " + oldField.getNumber() + " of " + old.getFullName() + " changed from "
                            + typeName(oldField) + " to " + typeName(field));
                }
            }
            compare(old.getNestedTypes(), ret);
        }
    }

    private static String typeName(FieldDescriptor field) {
        String type = field.getJavaType() == FieldDescriptor.JavaType.MESSAGE ? field.getMessageType().getFullName()
                : field.getJavaType() == FieldDescriptor.JavaType.ENUM ? field.getEnumType().getFullName() : field.getType().name();
        return (field.isRepeated() ? "repeated " : "") + type;
    }
}
