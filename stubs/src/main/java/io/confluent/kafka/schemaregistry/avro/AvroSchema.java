/*
 * Stand-in for the Schema Registry client's AvroSchema: a small replacement written from this
 * program's callers, not the original library. Parsing is done by org.apache.avro.
 */
package io.confluent.kafka.schemaregistry.avro;

import com.fasterxml.jackson.databind.JsonNode;

import io.confluent.kafka.schemaregistry.ParsedSchema;
import io.confluent.kafka.schemaregistry.client.rest.entities.SchemaReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.SchemaCompatibility;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.io.DecoderFactory;

/**
 * An Avro schema; referenced schemas define the named types it may use.
 */
public class AvroSchema implements ParsedSchema {
    public static final String TYPE = "AVRO";

    private final Schema schema;
    private final List<SchemaReference> references;
    private final Collection<Schema> referencedTypes;

    public AvroSchema(String schemaString) {
        this(schemaString, Collections.emptyList(), Collections.emptyMap(), null);
    }

    /**
     * The version argument is ignored in this stub, unlike the library's AvroSchema, which keeps
     * it and returns it from version().
     */
    public AvroSchema(String schemaString, List<SchemaReference> references, Map<String, String> resolvedReferences,
            Integer version) {
        this.references = references == null ? Collections.emptyList() : references;
        // A referenced schema may need another one that comes later in the map, so the texts are
        // parsed in rounds until no more of them can be parsed.
        Map<String, Schema> known = new HashMap<>();
        List<String> pending = new ArrayList<>(resolvedReferences.values());
        for (boolean progress = true; progress && !pending.isEmpty(); ) {
            progress = false;
            for (Iterator<String> iter = pending.iterator(); iter.hasNext(); ) {
                Schema.Parser parser = new Schema.Parser().addTypes(known.values());
                try {
                    parser.parse(iter.next());
                } catch (RuntimeException notYet) {
                    continue;
                }
                known.putAll(parser.getTypes());
                iter.remove();
                progress = true;
            }
        }
        this.referencedTypes = known.values();
        this.schema = new Schema.Parser().addTypes(referencedTypes).parse(schemaString);
    }

    public Schema rawSchema() {
        return schema;
    }

    /** Reads a value given in Avro's JSON encoding (unions as {"type": value}). */
    public Object fromJson(JsonNode json) throws IOException {
        return new GenericDatumReader<Object>(schema).read(null,
                DecoderFactory.get().jsonDecoder(schema, json.toString()));
    }

    @Override
    public String schemaType() {
        return TYPE;
    }

    @Override
    public String canonicalString() {
        // Types from references are written by name only, as in the text that was parsed.
        return schema.toString(referencedTypes, false);
    }

    @Override
    public List<SchemaReference> references() {
        return references;
    }

    @Override
    public List<String> isBackwardCompatible(ParsedSchema previousSchema) {
        List<String> ret = new ArrayList<>();
        SchemaCompatibility.checkReaderWriterCompatibility(schema, ((AvroSchema) previousSchema).schema).getResult()
                .getIncompatibilities().forEach(i -> ret.add(i.getType() + " at " + i.getLocation() + ": " + i.getMessage()));
        return ret;
    }
}
