/*
 * Stand-in for the Schema Registry client's ParsedSchema: a small replacement written from this
 * program's callers, not the original library.
 */
package io.confluent.kafka.schemaregistry;

import io.confluent.kafka.schemaregistry.client.rest.entities.SchemaReference;

import java.util.List;

/**
 * A schema parsed by one of the providers, in the form the registry stores and compares.
 */
public interface ParsedSchema {

    /** "AVRO", "PROTOBUF" or "JSON". */
    String schemaType();

    /** Normalised text: two schemas with the same canonical string are the same schema. */
    String canonicalString();

    List<SchemaReference> references();

    /**
     * Lists why data written with the previous schema could not be read with this one; an empty
     * list means this schema is backward compatible with the previous one.
     */
    List<String> isBackwardCompatible(ParsedSchema previousSchema);
}
