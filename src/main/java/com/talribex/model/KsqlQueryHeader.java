package com.talribex.model;

/**
 * Name and type of one column of a ksqlDB SQL result.
 */
public class KsqlQueryHeader {

    private final String columnName;
    private final String columnType;

    public KsqlQueryHeader(String columnName, String columnType) {
        this.columnName = columnName;
        this.columnType = columnType;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getColumnType() {
        return columnType;
    }
}
