/*
 * Stand-in for the Schema Registry client's SchemaProvider: a small replacement written from this
 * program's callers, not the original library.
 */
package io.confluent.kafka.schemaregistry;

import io.confluent.kafka.schemaregistry.client.rest.entities.SchemaReference;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Parses the schema text of one schema type.
 */
public interface SchemaProvider {

    String schemaType();

    /**
     * Parses the text; resolvedReferences maps each reference name to its schema text. An
     * invalid schema gives an empty result.
     */
    Optional<ParsedSchema> parseSchema(String schemaString, List<SchemaReference> references,
            Map<String, String> resolvedReferences);
}
