/*
 * Implements every callback of EnvironmentChangeListener with an empty body. A listener can extend
 * this class and override only the events it cares about, and all other notifications are ignored.
 * The class keeps no state and calls nothing, so its methods can be called in any order without
 * effect.
 */
package com.talribex.common;

import com.talribex.common.servergroup.ServerGroup;
import com.talribex.common.topicfolder.TopicFolder;
import com.talribex.model.Broker;
import com.talribex.model.Consumer;
import com.talribex.model.ConsumerOffset;
import com.talribex.model.KafkaConnectConnector;
import com.talribex.model.KafkaConnectPlugin;
import com.talribex.model.KsqlQuery;
import com.talribex.model.KsqlStream;
import com.talribex.model.KsqlTable;
import com.talribex.model.LocalSubject;
import com.talribex.model.Partition;
import com.talribex.model.ServerConnection;
import com.talribex.model.ShareGroup;
import com.talribex.model.StreamsGroup;
import com.talribex.model.Subject;
import com.talribex.model.Topic;

/**
 * Does nothing.
 */
public class EnvironmentChangeAdapter implements EnvironmentChangeListener
{

    /**
     * Server group added and removed events receive the group alone, while a move passes the
     * destination group first and the moved group second.
     */
    @Override
    public void serverGroupAdded(ServerGroup temp)
    {
    }

    @Override
    public void serverGroupRemoved(ServerGroup temp)
    {
    }

    @Override
    public void serverGroupMoved(ServerGroup target, ServerGroup group)
    {
    }

    /**
     * As in serverGroupMoved, the destination group comes first and the moved connection second.
     */
    @Override
    public void serverConnectionMoved(ServerGroup target, ServerConnection connection)
    {
    }

    /**
     * Schema registry, Kafka Connect and ksqlDB servers each get the same four events (added,
     * removed, connected and disconnected), each with the server object as the only argument.
     */
    @Override
    public void schemaRegistryAdded(SchemaRegistry temp)
    {
    }

    @Override
    public void schemaRegistryRemoved(SchemaRegistry temp)
    {
    }

    @Override
    public void schemaRegistryConnected(SchemaRegistry temp)
    {
    }

    @Override
    public void schemaRegistryDisconnected(SchemaRegistry temp)
    {
    }

    @Override
    public void kafkaConnectAdded(KafkaConnect temp)
    {
    }

    @Override
    public void kafkaConnectRemoved(KafkaConnect temp)
    {
    }

    @Override
    public void kafkaConnectConnected(KafkaConnect temp)
    {
    }

    @Override
    public void kafkaConnectDisconnected(KafkaConnect temp)
    {
    }

    @Override
    public void ksqlDBAdded(KsqlDB temp)
    {
    }

    @Override
    public void ksqlDBRemoved(KsqlDB temp)
    {
    }

    @Override
    public void ksqlDBConnected(KsqlDB temp)
    {
    }

    @Override
    public void ksqlDBDisconnected(KsqlDB temp)
    {
    }

    /**
     * Kafka Connect plugins and connectors, and ksqlDB streams, tables and queries, have only
     * added and deleted events.
     */
    @Override
    public void pluginsAdded(KafkaConnectPlugin temp)
    {
    }

    @Override
    public void pluginsDeleted(KafkaConnectPlugin temp)
    {
    }

    @Override
    public void connectorsAdded(KafkaConnectConnector temp)
    {
    }

    @Override
    public void connectorsDeleted(KafkaConnectConnector temp)
    {
    }

    @Override
    public void ksqlStreamAdded(KsqlStream temp)
    {
    }

    @Override
    public void ksqlStreamDeleted(KsqlStream temp)
    {
    }

    @Override
    public void ksqlTableAdded(KsqlTable temp)
    {
    }

    @Override
    public void ksqlTableDeleted(KsqlTable temp)
    {
    }

    @Override
    public void ksqlQueryAdded(KsqlQuery temp)
    {
    }

    @Override
    public void ksqlQueryDeleted(KsqlQuery temp)
    {
    }

    /**
     * Server connections have the same four events as the other servers above.
     */
    @Override
    public void serverConnectionAdded(ServerConnection temp)
    {
    }

    @Override
    public void serverConnectionRemoved(ServerConnection temp)
    {
    }

    @Override
    public void serverConnectionConnected(ServerConnection temp)
    {
    }

    @Override
    public void serverConnectionDisconnected(ServerConnection temp)
    {
    }

    /**
     * Brokers, subjects, local subjects, topics, consumers, share groups and streams groups have
     * added and deleted events that receive only the affected object.
     */
    @Override
    public void brokerAdded(Broker temp)
    {
    }

    @Override
    public void brokerDeleted(Broker temp)
    {
    }

    @Override
    public void subjectAdded(Subject temp)
    {
    }

    @Override
    public void subjectDeleted(Subject temp)
    {
    }

    @Override
    public void localSubjectAdded(LocalSubject temp)
    {
    }

    @Override
    public void localSubjectDeleted(LocalSubject temp)
    {
    }

    @Override
    public void topicAdded(Topic temp)
    {
    }

    @Override
    public void topicDeleted(Topic temp)
    {
    }

    /**
     * The destination folder comes first and the moved topic second.
     */
    @Override
    public void topicMoved(TopicFolder target, Topic topic)
    {
    }

    /**
     * Topic folder events receive only the folder itself.
     */
    @Override
    public void topicFolderAdded(TopicFolder temp)
    {
    }

    @Override
    public void topicFolderRemoved(TopicFolder temp)
    {
    }

    @Override
    public void consumerAdded(Consumer temp)
    {
    }

    @Override
    public void consumerDeleted(Consumer temp)
    {
    }

    @Override
    public void shareGroupAdded(ShareGroup temp)
    {
    }

    @Override
    public void shareGroupDeleted(ShareGroup temp)
    {
    }

    @Override
    public void streamsGroupAdded(StreamsGroup temp)
    {
    }

    @Override
    public void streamsGroupDeleted(StreamsGroup temp)
    {
    }

    /**
     * Partition events pass the owning topic before the partition.
     */
    @Override
    public void partitionAdded(Topic topic, Partition temp)
    {
    }

    @Override
    public void partitionDeleted(Topic topic, Partition temp)
    {
    }

    /**
     * Offset events pass the owning consumer before the offset.
     */
    @Override
    public void offsetAdded(Consumer consumer, ConsumerOffset temp)
    {
    }

    @Override
    public void offsetDeleted(Consumer consumer, ConsumerOffset temp)
    {
    }

}
