package com.talribex.model;

import java.util.List;

/**
 * One row of a ksqlDB SQL result, values in column order.
 */
public class KsqlQueryRow {

    private final List<Object> values;

    /**
     * Keeps the given list itself, so later changes to it show here.
     */
    public KsqlQueryRow(List<Object> values) {
        this.values = values;
    }

    public List<Object> getValues() {
        return values;
    }
}
