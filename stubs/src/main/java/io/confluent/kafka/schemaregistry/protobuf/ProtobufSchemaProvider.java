/*
 * Stand-in for the Schema Registry client's ProtobufSchemaProvider: a small replacement written
 * from this program's callers, not the original library.
 */
package io.confluent.kafka.schemaregistry.protobuf;

import io.confluent.kafka.schemaregistry.ParsedSchema;
import io.confluent.kafka.schemaregistry.SchemaProvider;
import io.confluent.kafka.schemaregistry.client.rest.entities.SchemaReference;

import java.util.List;
import java.util.Map;
import java.util.Optional;

public class ProtobufSchemaProvider implements SchemaProvider {

    @Override
    public String schemaType() {
        return ProtobufSchema.TYPE;
    }

    @Override
    public Optional<ParsedSchema> parseSchema(String schemaString, List<SchemaReference> references,
            Map<String, String> resolvedReferences) {
        try {
            return Optional.of(new ProtobufSchema(schemaString, references, resolvedReferences, null, null));
        } catch (RuntimeException invalid) {
            return Optional.empty();
        }
    }
}
