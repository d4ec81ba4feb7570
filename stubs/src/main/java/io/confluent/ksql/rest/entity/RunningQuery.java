// Small stand-in for the ksqlDB REST API entities, written from this program's callers
// (KsqlMapper, KsqlSubscriber): only the members they use, read from the server's JSON.
package io.confluent.ksql.rest.entity;


import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.Optional;
import java.util.Set;

/** A persistent query as listed by SHOW QUERIES and DESCRIBE. */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class RunningQuery {

    private String queryString;
    private Set<String> sinks;
    private Set<String> sinkKafkaTopics;
    private String id;
    private String queryType;
    private String state;

    public String getQueryString() {
        return queryString;
    }

    /** The statement on one line, runs of white space joined to one blank. */
    public String getQuerySingleLine() {
        return queryString == null ? null : queryString.replaceAll("\\s+", " ").trim();
    }

    public Set<String> getSinks() {
        return sinks;
    }

    public Set<String> getSinkKafkaTopics() {
        return sinkKafkaTopics;
    }

    public String getId() {
        return id;
    }

    public String getQueryType() {
        return queryType;
    }

    public Optional<String> getState() {
        return Optional.ofNullable(state);
    }
}
