/*
 * Immutable reference to one stream on one server: the listing values are fixed in the
 * constructor, while getDetails asks the owning KsqlDB for a fresh KsqlStreamDetail on each call.
 * Equality and hashing use server and name together, so the same stream name on two servers gives
 * two distinct objects.
 */
package com.talribex.model;

import com.talribex.common.KsqlDB;

import java.util.Objects;

/**
 * A stream on a ksqlDB server. Identity is the server plus the stream name; ordering is by name.
 */
public class KsqlStream implements Comparable<KsqlStream> {

    private final KsqlDB ksqlDB;
    private final String name;
    private final String topic;
    private final String keyFormat;
    private final String valueFormat;
    private final boolean windowed;

    public KsqlStream(KsqlDB ksqlDB, String name, String topic, String keyFormat, String valueFormat, boolean windowed) {
        this.ksqlDB = ksqlDB;
        this.name = name;
        this.topic = topic;
        this.keyFormat = keyFormat;
        this.valueFormat = valueFormat;
        this.windowed = windowed;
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

    public boolean isWindowed() {
        return windowed;
    }

    /**
     * Fetches the details from the server on every call.
     */
    public KsqlStreamDetail getDetails() throws Exception {
        return ksqlDB.getStreamDetail(this);
    }

    @Override
    public int compareTo(KsqlStream other) {
        // Ignores the server, so two same-named streams of different servers compare as 0 while
        // equals is false, and a sorted set keyed by this order keeps only one of them. A null
        // name throws NullPointerException.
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
        KsqlStream other = (KsqlStream) o;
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
