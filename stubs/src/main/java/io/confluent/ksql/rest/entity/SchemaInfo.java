// Small stand-in for the ksqlDB REST API entities, written from this program's callers
// (KsqlMapper, KsqlSubscriber): only the members they use, read from the server's JSON.
package io.confluent.ksql.rest.entity;


import com.fasterxml.jackson.annotation.JsonAutoDetect;

/** SQL type of a field; ARRAY and MAP carry the type of their members. */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class SchemaInfo {

    private String type;
    private SchemaInfo memberSchema;

    /**
     * STRUCT fields and DECIMAL precision are dropped here, unlike ksqlDB's SchemaInfo, which
     * writes them out.
     */
    public String toTypeString() {
        if (memberSchema == null) {
            return type;
        }
        return "MAP".equals(type) ? "MAP<STRING, " + memberSchema.toTypeString() + ">" : type + "<" + memberSchema.toTypeString() + ">";
    }
}
