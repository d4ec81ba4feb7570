// Small stand-in for the ksqlDB REST API entities, written from this program's callers
// (KsqlMapper, KsqlSubscriber): only the members they use, read from the server's JSON.
package io.confluent.ksql.rest.entity;


import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.List;
import java.util.Optional;

/** Answer of DESCRIBE for a stream or table. */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class SourceDescription {

    private String name;
    private String windowType;
    private List<RunningQuery> readQueries;
    private List<RunningQuery> writeQueries;
    private List<FieldInfo> fields;
    private String type;
    private String timestamp;
    private String keyFormat;
    private String valueFormat;
    private String topic;
    private int partitions;
    private int replication;
    private String statement;
    private List<QueryHostStat> clusterStatistics;
    private List<QueryHostStat> clusterErrorStats;

    public String getName() {
        return name;
    }

    /**
     * The window type stays the JSON string here, where ksqlDB's SourceDescription returns an
     * Optional of its WindowType enum.
     */
    public Optional<String> getWindowType() {
        return Optional.ofNullable(windowType);
    }

    public List<RunningQuery> getReadQueries() {
        return readQueries;
    }

    public List<RunningQuery> getWriteQueries() {
        return writeQueries;
    }

    public List<FieldInfo> getFields() {
        return fields;
    }

    public String getType() {
        return type;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getKeyFormat() {
        return keyFormat;
    }

    public String getValueFormat() {
        return valueFormat;
    }

    public String getTopic() {
        return topic;
    }

    public int getPartitions() {
        return partitions;
    }

    public int getReplication() {
        return replication;
    }

    public String getStatement() {
        return statement;
    }

    public List<QueryHostStat> getClusterStatistics() {
        return clusterStatistics;
    }

    public List<QueryHostStat> getClusterErrorStats() {
        return clusterErrorStats;
    }
}
