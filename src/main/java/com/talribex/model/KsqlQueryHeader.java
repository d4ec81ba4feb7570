package com.talribex.model;

/**
 * Name of one column of a ksqlDB SQL result.
 */
public class KsqlQueryHeader {

    private final String columnName;

    /**
     * The name is stored as given; null is not rejected.
     */
    public KsqlQueryHeader(String columnName, String columnType) {
        this.columnName = columnName;
    }

    public String getColumnName() {
        return columnName;
    }
}
