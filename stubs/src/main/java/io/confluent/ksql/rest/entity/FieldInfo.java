// Small stand-in for the ksqlDB REST API entities, written from this program's callers
// (KsqlMapper, KsqlSubscriber): only the members they use, read from the server's JSON.
package io.confluent.ksql.rest.entity;


import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.Optional;

/** A column of a source or query; type is KEY or HEADER, absent for value columns. */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class FieldInfo {

    private String name;
    private SchemaInfo schema;
    private String type;
    private String headerKey;

    public String getName() {
        return name;
    }

    public SchemaInfo getSchema() {
        return schema;
    }

    public Optional<String> getType() {
        return Optional.ofNullable(type);
    }

    public Optional<String> getHeaderKey() {
        return Optional.ofNullable(headerKey);
    }
}
