package com.talribex.model;

import com.talribex.common.KsqlDB;

import java.util.Objects;

/**
 * A persistent query running on a ksqlDB server. Identity is the server plus the query id;
 * ordering is by id. The sink topics are one comma-separated string.
 */
public class KsqlQuery implements Comparable<KsqlQuery> {

    private final KsqlDB ksqlDB;
    private final String id;
    private final String queryType;
    private final String state;
    private final String sinkTopics;

    public KsqlQuery(KsqlDB ksqlDB, String id, String queryType, String state, String sinkTopics) {
        this.ksqlDB = ksqlDB;
        this.id = id;
        this.queryType = queryType;
        this.state = state;
        this.sinkTopics = sinkTopics;
    }

    public KsqlDB getKsqlDB() {
        return ksqlDB;
    }

    public String getId() {
        return id;
    }

    public String getQueryType() {
        return queryType;
    }

    public String getState() {
        return state;
    }

    public String getSinkTopics() {
        return sinkTopics;
    }

    /**
     * Fetches the details from the server on every call.
     */
    public KsqlQueryDetail getDetails() throws Exception {
        // Each call is a server round trip; nothing is cached here and exceptions from the server
        // call pass through.
        return ksqlDB.getQueryDetail(this);
    }

    @Override
    public int compareTo(KsqlQuery other) {
        // Compares ids only, so the same id on two servers compares as 0 while equals is false; a
        // null id throws here.
        return id.compareTo(other.id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass rather than instanceof, so a subclass instance never equals a KsqlQuery.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        KsqlQuery other = (KsqlQuery) o;
        return Objects.equals(ksqlDB, other.ksqlDB) && Objects.equals(id, other.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ksqlDB, id);
    }

    @Override
    public String toString() {
        return id;
    }
}
