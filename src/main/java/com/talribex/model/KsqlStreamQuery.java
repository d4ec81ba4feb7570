package com.talribex.model;

/**
 * Contains information about a single stream query on the KSql server.
 */
public class KsqlStreamQuery {
    
    /**
     * Every field is set once in the constructor and never changed, so an instance is immutable
     * and may be shared between threads once built.
     */
    private final String id;
    private final String state;
    private final String queryType;
    private final String sinks;
    private final String sinkTopics;
    private final String query;
    
    /**
     * Creates a new Object from the specified data.
     * 
     * @param id            Internal id of the query. 
     * @param state         Current state of the query. 
     * @param queryType     Type of query. 
     * @param sinks         Query sinks. 
     * @param sinkTopics    Sink topics. 
     * @param query         Query expression. 
     */
    public KsqlStreamQuery(String id, String state, String queryType, String sinks, String sinkTopics, String query) {
        // Values are stored exactly as given, without null checks or trimming; sinks and
        // sinkTopics stay single strings, so any list formatting comes from the caller.
        this.id = id;
        this.state = state;
        this.queryType = queryType;
        this.sinks = sinks;
        this.sinkTopics = sinkTopics;
        this.query = query;
    }
    
    /** Returns the internal id of the query. */
    public String getId() {
        return id;
    }

    /** Returns the current state of the query. */
    public String getState() {
        return state;
    }

    /** Returns the type of query. */
    public String getQueryType() {
        return queryType;
    }

    /** Returns the query sinks. */
    public String getSinks() {
        return sinks;
    }

    /** Returns the sink topics. */
    public String getSinkTopics() {
        return sinkTopics;
    }

    /** Returns the query expression. */
    public String getQuery() {
        return query;
    }

}
