/*
 * Mutable holder of one source's description, filled through setters and read back unchanged; the
 * same class serves streams and tables, told apart by the type field. Strings and type stay null
 * and the two counts stay 0 until set, while the four lists start empty.
 */
package com.talribex.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Description of a ksqlDB stream or table, as returned by DESCRIBE ... EXTENDED.
 */
public class KsqlStreamDetail {

    private String name;
    /**
     * Null until set; KsqlSourceType.fromString also gives null for any text other than stream or
     * table, in any case.
     */
    private KsqlSourceType type;
    private String topic;
    private String keyFormat;
    private String valueFormat;
    private String timestamp;
    /**
     * Defaults to 0 until set, which reads the same as a real count of zero.
     */
    private int partitions;
    private int replication;
    private String statement;
    private String windowType;
    private List<KsqlStatistics> statistics = new ArrayList<>();
    private List<KsqlStreamField> fields = new ArrayList<>();
    /**
     * readQueries and writeQueries are kept apart; a query placed in one is not added to the
     * other.
     */
    private List<KsqlStreamQuery> readQueries = new ArrayList<>();
    private List<KsqlStreamQuery> writeQueries = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public KsqlSourceType getType() {
        return type;
    }

    public void setType(KsqlSourceType type) {
        this.type = type;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getKeyFormat() {
        return keyFormat;
    }

    public void setKeyFormat(String keyFormat) {
        this.keyFormat = keyFormat;
    }

    public String getValueFormat() {
        return valueFormat;
    }

    public void setValueFormat(String valueFormat) {
        this.valueFormat = valueFormat;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getPartitions() {
        return partitions;
    }

    public void setPartitions(int partitions) {
        this.partitions = partitions;
    }

    public int getReplication() {
        return replication;
    }

    public void setReplication(int replication) {
        this.replication = replication;
    }

    public String getStatement() {
        return statement;
    }

    public void setStatement(String statement) {
        this.statement = statement;
    }

    public String getWindowType() {
        return windowType;
    }

    public void setWindowType(String windowType) {
        this.windowType = windowType;
    }

    /**
     * Every list getter returns the stored list itself, so a caller's changes to it show in this
     * detail; the setters store the passed list without copying and may store null.
     */
    public List<KsqlStatistics> getStatistics() {
        return statistics;
    }

    public void setStatistics(List<KsqlStatistics> statistics) {
        this.statistics = statistics;
    }

    public List<KsqlStreamField> getFields() {
        return fields;
    }

    public void setFields(List<KsqlStreamField> fields) {
        this.fields = fields;
    }

    public List<KsqlStreamQuery> getReadQueries() {
        return readQueries;
    }

    public void setReadQueries(List<KsqlStreamQuery> readQueries) {
        this.readQueries = readQueries;
    }

    public List<KsqlStreamQuery> getWriteQueries() {
        return writeQueries;
    }

    public void setWriteQueries(List<KsqlStreamQuery> writeQueries) {
        this.writeQueries = writeQueries;
    }
}
