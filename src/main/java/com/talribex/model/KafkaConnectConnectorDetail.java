/*
 * Holds one fetched snapshot of a connector: its state, worker, config map, tasks and topics, tied
 * to the connector it describes. Every field except the connector stays null until its setter is
 * called, and the setters keep the given map and lists themselves rather than copies.
 */
package com.talribex.model;

import java.util.List;
import java.util.Map;

/**
 * The details of one connector as last fetched: state, worker, config, tasks and topics.
 */
public class KafkaConnectConnectorDetail
{
    private final KafkaConnectConnector connector;
    /**
     * KafkaConnectConnector.getConnectorDetails copies this into its cache, where it is compared
     * against RUNNING and PAUSED ignoring case.
     */
    private String state;
    private String worker;
    private Map<String, String> config;
    private List<KafkaConnectTask> tasks;
    private List<KafkaConnectConnectorTopic> topics;

    public KafkaConnectConnectorDetail(KafkaConnectConnector connector)
    {
        this.connector = connector;
    }

    public String getState()
    {
        return state;
    }

    public void setState(String state)
    {
        this.state = state;
    }

    public String getWorker()
    {
        return worker;
    }

    public void setWorker(String worker)
    {
        this.worker = worker;
    }

    public Map<String, String> getConfig()
    {
        return config;
    }

    public void setConfig(Map<String, String> config)
    {
        // The caller's map is kept, so later changes to it show through getConfig.
        this.config = config;
    }

    public List<KafkaConnectTask> getTasks()
    {
        return tasks;
    }

    public void setTasks(List<KafkaConnectTask> tasks)
    {
        this.tasks = tasks;
    }

    public List<KafkaConnectConnectorTopic> getTopics()
    {
        return topics;
    }

    public void setTopics(List<KafkaConnectConnectorTopic> topics)
    {
        this.topics = topics;
    }
}
