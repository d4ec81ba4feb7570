package com.talribex.model;

import com.talribex.common.KafkaConnect;

import java.util.Objects;

/**
 * A connector plugin installed on a Kafka Connect worker: a source or a sink.
 */
public class KafkaConnectPlugin
{
    private final KafkaConnect kafkaConnect;
    private final String className;
    private final boolean source;
    /**
     * The version is left out of equals, so two versions of one class on the same worker count as
     * the same plugin.
     */
    private final String version;

    public KafkaConnectPlugin(KafkaConnect kafkaConnect, String className, boolean source, String version)
    {
        this.kafkaConnect = kafkaConnect;
        this.className = className;
        this.source = source;
        this.version = version;
    }

    public KafkaConnect getKafkaConnect()
    {
        return kafkaConnect;
    }

    public String getClassName()
    {
        return className;
    }

    public String getPluginType()
    {
        // Any plugin not flagged as a source is reported as "sink".
        return source ? "source" : "sink";
    }

    public String getVersion()
    {
        return version;
    }

    @Override
    public String toString()
    {
        // Displayed by its class name in lists and trees.
        return className;
    }

    /**
     * Plugins are the same when they are on the same Kafka Connect with the same class name, so a
     * reloaded list matches the nodes already in the tree.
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
        KafkaConnectPlugin that = (KafkaConnectPlugin) o;
        return Objects.equals(kafkaConnect, that.kafkaConnect) && Objects.equals(className, that.className);
    }

    @Override
    public int hashCode()
    {
        // Uses the same two fields as equals. Change both together.
        return Objects.hash(kafkaConnect, className);
    }
}
