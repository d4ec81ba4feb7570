package com.talribex.model;

/**
 * A topic a Kafka Connect connector has used.
 */
public class KafkaConnectConnectorTopic
{
    private final String name;

    public KafkaConnectConnectorTopic(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Swing renderers use toString, so lists show the topic name.
     */
    @Override
    public String toString()
    {
        return name;
    }
}
