// Small stand-in for the ksqlDB REST API entities, written from this program's callers
// (KsqlMapper, KsqlSubscriber): only the members they use, read from the server's JSON.
package io.confluent.ksql.rest.entity;


import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.List;
import java.util.Optional;
import java.util.Set;

/** Answer of EXPLAIN for a query. */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class QueryDescription {

    private String id;
    private String statementText;
    private String windowType;
    private List<FieldInfo> fields;
    private Set<String> sources;
    private Set<String> sinks;
    private String topology;
    private String executionPlan;
    private String queryType;
    private String state;
    private String consumerGroupId;

    /**
     * The id and window type stay JSON strings here, where ksqlDB's QueryDescription returns a
     * QueryId and an Optional of its WindowType enum.
     */
    public String getId() {
        return id;
    }

    public String getStatementText() {
        return statementText;
    }

    public Optional<String> getWindowType() {
        return Optional.ofNullable(windowType);
    }

    public List<FieldInfo> getFields() {
        return fields;
    }

    public Set<String> getSources() {
        return sources;
    }

    public Set<String> getSinks() {
        return sinks;
    }

    public String getTopology() {
        return topology;
    }

    public String getExecutionPlan() {
        return executionPlan;
    }

    public String getQueryType() {
        return queryType;
    }

    public Optional<String> getState() {
        return Optional.ofNullable(state);
    }

    public String getConsumerGroupId() {
        return consumerGroupId;
    }
}
