package com.talribex.model;

/**
 * One field of a ksqlDB stream, table or query: name, schema type and field type (KEY, HEADER
 * or empty for a value field).
 */
public class KsqlStreamField {

    private final String name;
    private final String schema;
    private final String type;

    /**
     * All three fields are final; null or empty parts are stored as given.
     */
    public KsqlStreamField(String name, String schema, String type, String headerKey) {
        this.name = name;
        this.schema = schema;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getSchema() {
        return schema;
    }

    public String getType() {
        return type;
    }
}
