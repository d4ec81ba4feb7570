/*
 * Stand-in for the Schema Registry client's JsonSchemaProvider: a small replacement written from
 * this program's callers, not the original library.
 */
package io.confluent.kafka.schemaregistry.json;

import io.confluent.kafka.schemaregistry.ParsedSchema;
import io.confluent.kafka.schemaregistry.SchemaProvider;
import io.confluent.kafka.schemaregistry.client.rest.entities.SchemaReference;

import java.util.List;
import java.util.Map;
import java.util.Optional;

public class JsonSchemaProvider implements SchemaProvider {

    @Override
    public String schemaType() {
        return JsonSchema.TYPE;
    }

    @Override
    public Optional<ParsedSchema> parseSchema(String schemaString, List<SchemaReference> references,
            Map<String, String> resolvedReferences) {
        try {
            return Optional.of(new JsonSchema(schemaString, references, resolvedReferences, null));
        } catch (RuntimeException invalid) {
            return Optional.empty();
        }
    }
}
