/*
 * Mutable holder for one query's description, filled through its setters and read back through the
 * matching getters with no conversion or checks; every string stays null until its setter is
 * called.
 */
package com.talribex.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Description of a ksqlDB query, as returned by EXPLAIN.
 */
public class KsqlQueryDetail {

    private String id;
    private String type;
    private String state;
    private String consumerGroupId;
    private String statementText;
    private String windowType;
    private String topology;
    private String executionPlan;
    /**
     * Starts as an empty list, so getFields returns null only if setFields was given null;
     * getFields hands out this same list, so changes a caller makes to it show up in the detail.
     */
    private List<KsqlStreamField> fields = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getConsumerGroupId() {
        return consumerGroupId;
    }

    public void setConsumerGroupId(String consumerGroupId) {
        this.consumerGroupId = consumerGroupId;
    }

    public String getStatementText() {
        return statementText;
    }

    public void setStatementText(String statementText) {
        this.statementText = statementText;
    }

    public String getWindowType() {
        return windowType;
    }

    public void setWindowType(String windowType) {
        this.windowType = windowType;
    }

    public String getTopology() {
        return topology;
    }

    public void setTopology(String topology) {
        this.topology = topology;
    }

    public String getExecutionPlan() {
        return executionPlan;
    }

    public void setExecutionPlan(String executionPlan) {
        this.executionPlan = executionPlan;
    }

    public List<KsqlStreamField> getFields() {
        return fields;
    }

    /**
     * Replaces the list by reference without copying, so later changes to the passed list are seen
     * here.
     */
    public void setFields(List<KsqlStreamField> fields) {
        this.fields = fields;
    }
}
