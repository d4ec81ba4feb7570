/*
 * Immutable value: host, name, value and timestamp are fixed in the constructor and only read
 * back, with no checks.
 */
package com.talribex.model;

/**
 * One statistic of a ksqlDB source, as reported by a server host.
 */
public class KsqlStatistics {

    private final String host;
    private final String name;
    /**
     * One double for every statistic, so counts and rates share the same type.
     */
    private final double value;
    private final long timestamp;

    public KsqlStatistics(String host, String name, double value, long timestamp) {
        this.host = host;
        this.name = name;
        this.value = value;
        this.timestamp = timestamp;
    }

    public String getHost() {
        return host;
    }

    public String getName() {
        return name;
    }

    public double getValue() {
        return value;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
