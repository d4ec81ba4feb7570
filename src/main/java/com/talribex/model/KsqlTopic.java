package com.talribex.model;

/**
 * Contains information about a single topic on the KSql server.
 */
public class KsqlTopic implements Comparable<KsqlTopic> {

    private final String name;

    /**
     * Creates an instance with the specified name.
     * 
     * @param name  Name of the topic. 
     */
    public KsqlTopic(String name) {
        this.name = name;
    }

    /** Returns the name. */
    public String getName() {
        return name;
    }

    @Override
    public int compareTo(KsqlTopic other) {
        // The order is case-sensitive and by code point, so "Zeta" sorts before "alpha"; a null
        // name throws.
        return this.name.compareTo(other.name);
    }

}
