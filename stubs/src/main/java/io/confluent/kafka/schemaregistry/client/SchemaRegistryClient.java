/*
 * Stand-in for the Schema Registry client's SchemaRegistryClient interface: a small replacement
 * written from this program's callers, not the original library.
 */
package io.confluent.kafka.schemaregistry.client;

import io.confluent.kafka.schemaregistry.ParsedSchema;
import io.confluent.kafka.schemaregistry.client.rest.exceptions.RestClientException;

import java.io.IOException;

/**
 * The registry look-ups that serializers and schema reference resolution need.
 */
public interface SchemaRegistryClient {

    /**
     * Only these three of the library interface's many methods are declared here.
     */
    ParsedSchema getSchemaById(int id) throws IOException, RestClientException;

    SchemaMetadata getLatestSchemaMetadata(String subject) throws IOException, RestClientException;

    SchemaMetadata getSchemaMetadata(String subject, int version) throws IOException, RestClientException;
}
