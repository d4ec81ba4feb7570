/*
 * Pairs a query with the role label it was listed under, so the same query can appear as two
 * separate rows. Rows order by role and then by query id.
 */
package com.talribex.ui;

import com.talribex.model.KsqlStreamQuery;

class StreamQueryRow implements Comparable<StreamQueryRow> {

    private final String role;
    private final KsqlStreamQuery query;

    StreamQueryRow(String role, KsqlStreamQuery query) {
        this.role = role;
        this.query = query;
    }

    String getRole() {
        return role;
    }

    KsqlStreamQuery getQuery() {
        return query;
    }

    @Override
    public int compareTo(StreamQueryRow other) {
        int ret = compare(role, other.role);
        if (ret != 0) {
            return ret;
        }
        return compare(query.getId(), other.query.getId());
    }

    /**
     * Null-tolerant string comparison: null sorts before any string and two nulls are equal; for
     * example, (null, "a") gives -1.
     */
    private int compare(String left, String right) {
        if (left == null && right == null) {
            return 0;
        } else if (left == null) {
            return -1;
        } else if (right == null) {
            return 1;
        } else {
            return left.compareTo(right);
        }
    }
}
