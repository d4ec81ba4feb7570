/*
 * Immutable reference to one table on one server: the listing values are fixed in the constructor,
 * and getDetails asks the owning KsqlDB for a fresh description on each call, returned as the same
 * KsqlStreamDetail type that streams use. Equality and hashing combine server and name.
 */
package com.talribex.model;

import com.talribex.common.KsqlDB;

import java.util.Objects;

/**
 * A table on a ksqlDB server. Identity is the server plus the table name; ordering is by name.
 */
public class KsqlTable implements Comparable<KsqlTable> {

    private final KsqlDB ksqlDB;
    private final String name;
    private final String topic;
    private final String keyFormat;
    private final String valueFormat;

    public KsqlTable(KsqlDB ksqlDB, String name, String topic, String keyFormat, String valueFormat) {
        this.ksqlDB = ksqlDB;
        this.name = name;
        this.topic = topic;
        this.keyFormat = keyFormat;
        this.valueFormat = valueFormat;
    }

    public KsqlDB getKsqlDB() {
        return ksqlDB;
    }

    public String getName() {
        return name;
    }

    public String getTopic() {
        return topic;
    }

    public String getKeyFormat() {
        return keyFormat;
    }

    public String getValueFormat() {
        return valueFormat;
    }

    /**
     * Fetches the details from the server on every call.
     */
    public KsqlStreamDetail getDetails() throws Exception {
        return ksqlDB.getTableDetail(this);
    }

    @Override
    public int compareTo(KsqlTable other) {
        // Orders by name alone, so tables of different servers with the same name compare as 0
        // though not equal, and a sorted set keyed by this order keeps only one. A null name
        // throws NullPointerException.
        return name.compareTo(other.name);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        KsqlTable other = (KsqlTable) o;
        return Objects.equals(ksqlDB, other.ksqlDB) && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ksqlDB, name);
    }

    @Override
    public String toString() {
        return name;
    }
}
