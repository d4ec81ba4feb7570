/*
 * Mutable holder filled through setters; columns and rows start as empty lists and the message as
 * null, and nothing here checks that a tabular answer and a message are not both set.
 */
package com.talribex.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of one ksqlDB SQL statement: the columns and rows of a tabular answer, or a message.
 * The times stay -1 while not measured.
 */
public class KsqlSqlResult {

    private List<KsqlQueryHeader> columns = new ArrayList<>();
    /**
     * getRows returns this same list, so rows a caller appends to it count toward hasRows.
     */
    private List<KsqlQueryRow> rows = new ArrayList<>();
    private String message;
    private long executionTimeMillis = -1;
    private long rowRetrievalTimeMillis = -1;

    public List<KsqlQueryHeader> getColumns() {
        return columns;
    }

    public void setColumns(List<KsqlQueryHeader> columns) {
        this.columns = columns;
    }

    public List<KsqlQueryRow> getRows() {
        return rows;
    }

    public void setRows(List<KsqlQueryRow> rows) {
        this.rows = rows;
    }

    /**
     * Checks for null because setRows may store a null list; a result with columns but zero rows
     * also gives false.
     */
    public boolean hasRows() {
        return rows != null && !rows.isEmpty();
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getExecutionTimeMillis() {
        return executionTimeMillis;
    }

    public void setExecutionTimeMillis(long executionTimeMillis) {
        this.executionTimeMillis = executionTimeMillis;
    }

    public long getRowRetrievalTimeMillis() {
        return rowRetrievalTimeMillis;
    }

    public void setRowRetrievalTimeMillis(long rowRetrievalTimeMillis) {
        this.rowRetrievalTimeMillis = rowRetrievalTimeMillis;
    }
}
