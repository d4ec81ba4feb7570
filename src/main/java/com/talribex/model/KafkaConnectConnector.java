/*
 * Represents one connector and forwards pause, resume, restart, task restart and delete to the
 * KafkaConnect it was created with. State is cached: getConnectorDetails fetches fresh details and
 * stores their state, and isRunning and isPaused read only that cache. Both therefore return false
 * until details have been fetched once, and they do not change after an action until details are
 * fetched again. Equality and hashing use the KafkaConnect and the name only.
 */
package com.talribex.model;

import com.talribex.common.KafkaConnect;

import java.util.Objects;

/**
 * A connector on a Kafka Connect worker. The actions go through the owning KafkaConnect; the state
 * is the one seen by the last getConnectorDetails.
 */
public class KafkaConnectConnector
{
    private final KafkaConnect kafkaConnect;
    private final String name;
    private final String className;
    private final boolean source;
    /**
     * Null until the first getConnectorDetails call.
     */
    private String state;

    public KafkaConnectConnector(KafkaConnect kafkaConnect, String name, String className, boolean source)
    {
        this.kafkaConnect = kafkaConnect;
        this.name = name;
        this.className = className;
        this.source = source;
    }

    public KafkaConnect getKafkaConnect()
    {
        return kafkaConnect;
    }

    public String getName()
    {
        return name;
    }

    public String getClassName()
    {
        return className;
    }

    public String getConnectorType()
    {
        // The source flag from the constructor picks the label.
        return source ? "source" : "sink";
    }

    public KafkaConnectConnectorDetail getConnectorDetails()
    {
        // Each call asks the KafkaConnect again; the returned detail is dereferenced on the next
        // line, so it must not be null.
        KafkaConnectConnectorDetail detail = kafkaConnect.getConnectorDetails(this);
        // Overwrites the cached state, with null too if the detail carries none, which makes both
        // state checks false.
        state = detail.getState();
        return detail;
    }

    public boolean isRunning()
    {
        // The comparison ignores case, so "running" also counts; a null state gives false.
        return "RUNNING".equalsIgnoreCase(state);
    }

    public boolean isPaused()
    {
        return "PAUSED".equalsIgnoreCase(state);
    }

    public void pause()
    {
        // The cached state is not updated here, so isPaused stays as it was until
        // getConnectorDetails runs again.
        kafkaConnect.pauseConnector(this);
    }

    public void resume()
    {
        kafkaConnect.resumeConnector(this);
    }

    public void restart()
    {
        kafkaConnect.restartConnector(this);
    }

    public boolean restartTask(KafkaConnectTask task)
    {
        // Only the task's id is passed on.
        return kafkaConnect.restartConnectorTask(this, task.getId());
    }

    public boolean delete()
    {
        return kafkaConnect.deleteConnector(this);
    }

    @Override
    public String toString()
    {
        return name;
    }

    /**
     * Connectors are the same when they are on the same Kafka Connect with the same name.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        KafkaConnectConnector that = (KafkaConnectConnector) o;
        // Class name, type and cached state are ignored, so a reloaded connector with a new state
        // equals the one already held.
        return Objects.equals(kafkaConnect, that.kafkaConnect) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same two fields that equals compares, so equal connectors share a hash.
        return Objects.hash(kafkaConnect, name);
    }
}
