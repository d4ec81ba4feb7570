/*
 * Stand-in for the Schema Registry client's JsonSchema: a small replacement written from this
 * program's callers, not the original library. Validation is done by everit-json-schema.
 */
package io.confluent.kafka.schemaregistry.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.confluent.kafka.schemaregistry.ParsedSchema;
import io.confluent.kafka.schemaregistry.client.rest.entities.SchemaReference;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.everit.json.schema.Schema;
import org.everit.json.schema.ValidationException;
import org.everit.json.schema.loader.SchemaLoader;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A JSON Schema; referenced schemas are known under their reference names (the $ref URLs).
 */
public class JsonSchema implements ParsedSchema {
    public static final String TYPE = "JSON";
    private static final ObjectMapper JSON = new ObjectMapper();

    private final JsonNode jsonNode;
    private final Schema schema;
    private final List<SchemaReference> references;

    public JsonSchema(String schemaString) {
        this(schemaString, Collections.emptyList(), Collections.emptyMap(), null);
    }

    /**
     * version is ignored in this stub; the library's JsonSchema keeps it and returns it from
     * version().
     */
    public JsonSchema(String schemaString, List<SchemaReference> references, Map<String, String> resolvedReferences,
            Integer version) {
        this.references = references == null ? Collections.emptyList() : references;
        try {
            this.jsonNode = JSON.readTree(schemaString);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        SchemaLoader.SchemaLoaderBuilder loader = SchemaLoader.builder().draftV7Support()
                .schemaJson(new JSONTokener(schemaString).nextValue());
        resolvedReferences.forEach((name, text) -> loader.registerSchemaByURI(URI.create(name), new JSONTokener(text).nextValue()));
        this.schema = loader.build().load().build();
    }

    /** Throws ValidationException, holding every violation, when the value breaks the schema. */
    public void validate(JsonNode value) throws ValidationException {
        String text = value.toString();
        schema.validate(value.isObject() ? new JSONObject(text) : value.isArray() ? new JSONArray(text)
                : new JSONTokener(text).nextValue());
    }

    @Override
    public String schemaType() {
        return TYPE;
    }

    @Override
    public String canonicalString() {
        return jsonNode.toString();
    }

    @Override
    public List<SchemaReference> references() {
        return references;
    }

    /**
     * Data of the previous schema stays readable unless a property changes its type or a property
     * becomes required that was not required before (checked at the top level).
     */
    @Override
    public List<String> isBackwardCompatible(ParsedSchema previousSchema) {
        // The library checks many more rules, nested schemas and additionalProperties among them.
        // This stub compares only top-level property types and required names.
        JsonNode previous = ((JsonSchema) previousSchema).jsonNode;
        List<String> ret = new ArrayList<>();
        for (Iterator<String> names = jsonNode.path("properties").fieldNames(); names.hasNext(); ) {
            String name = names.next();
            JsonNode oldType = previous.path("properties").path(name).path("type");
            JsonNode newType = jsonNode.path("properties").path(name).path("type");
            if (!oldType.isMissingNode() && !newType.isMissingNode() && !oldType.equals(newType)) {
                ret.add("Property '" + name + "' changed type from " + oldType + " to " + newType);
            }
        }
        List<String> oldRequired = new ArrayList<>();
        previous.path("required").forEach(n -> oldRequired.add(n.asText()));
        jsonNode.path("required").forEach(n -> {
            if (!oldRequired.contains(n.asText())) {
                ret.add("Property '" + n.asText() + "' became required");
            }
        });
        return ret;
    }
}
