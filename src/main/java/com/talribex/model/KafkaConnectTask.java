package com.talribex.model;

/**
 * One task of a Kafka Connect connector: its id, and its state and worker from the status call.
 */
public class KafkaConnectTask
{
    /**
     * The id is what restartTask sends to restart this task.
     */
    private final int id;
    /**
     * State and worker stay null until the status is set.
     */
    private String state;
    private String worker;

    public KafkaConnectTask(int id)
    {
        this.id = id;
    }

    public int getId()
    {
        return id;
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
}
