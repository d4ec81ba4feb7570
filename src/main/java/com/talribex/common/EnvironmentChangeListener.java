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
 * Receives notices of changes to the environment's objects. Implementors must supply every method;
 * extending EnvironmentChangeAdapter avoids empty bodies for the rest.
 */
public interface EnvironmentChangeListener
{

    // Folder with topics in it added
    public void topicFolderAdded(TopicFolder temp);

    // Folder with topics in it removed
    public void topicFolderRemoved(TopicFolder temp);

    // Server group added
    public void serverGroupAdded(ServerGroup temp);

    // Server group removed
    public void serverGroupRemoved(ServerGroup temp);

    // Server group moved
    public void serverGroupMoved(ServerGroup target, ServerGroup group);

    // Connection moved
    public void serverConnectionMoved(ServerGroup target, ServerConnection connection);

    // Schema registry added
    public void schemaRegistryAdded(SchemaRegistry temp);

    // Schema registry removed
    public void schemaRegistryRemoved(SchemaRegistry temp);

    // Schema registry connected
    public void schemaRegistryConnected(SchemaRegistry temp);

    // Schema registry disconnected
    public void schemaRegistryDisconnected(SchemaRegistry temp);

    // Kafka Connect added
    public void kafkaConnectAdded(KafkaConnect temp);

    // Kafka Connect removed
    public void kafkaConnectRemoved(KafkaConnect temp);

    // Kafka Connect connected
    public void kafkaConnectConnected(KafkaConnect temp);

    // Kafka Connect disconnected
    public void kafkaConnectDisconnected(KafkaConnect temp);

    // KsqlDB added
    public void ksqlDBAdded(KsqlDB temp);

    // KsqlDB removed
    public void ksqlDBRemoved(KsqlDB temp);

    // KsqlDB connected
    public void ksqlDBConnected(KsqlDB temp);

    // KsqlDB disconnected
    public void ksqlDBDisconnected(KsqlDB temp);

    // Plugin for Kafka Connect added
    public void pluginsAdded(KafkaConnectPlugin temp);

    // Plugin for Kafka Connect deleted
    public void pluginsDeleted(KafkaConnectPlugin temp);

    // Connector for Kafka Connect added
    public void connectorsAdded(KafkaConnectConnector temp);

    // Connector for Kafka Connect deleted
    public void connectorsDeleted(KafkaConnectConnector temp);

    // Stream for Ksql added
    public void ksqlStreamAdded(KsqlStream temp);

    // Stream for Ksql deleted
    public void ksqlStreamDeleted(KsqlStream temp);

    // Table for Ksql added
    public void ksqlTableAdded(KsqlTable temp);

    // Table for Ksql deleted
    public void ksqlTableDeleted(KsqlTable temp);

    // Query for Ksql added
    public void ksqlQueryAdded(KsqlQuery temp);

    // Query for Ksql deleted
    public void ksqlQueryDeleted(KsqlQuery temp);

    // Connection added
    public void serverConnectionAdded(ServerConnection temp);
    
    // Connection removed
    public void serverConnectionRemoved(ServerConnection temp);

    // Connection connected
    public void serverConnectionConnected(ServerConnection temp);

    // Connection disconnected
    public void serverConnectionDisconnected(ServerConnection temp);
    
    // Broker added
    public void brokerAdded(Broker temp);

    // Broker deleted
    public void brokerDeleted(Broker temp);

    // Subject added
    public void subjectAdded(Subject temp);
    
    // Subject deleted
    public void subjectDeleted(Subject temp);

    // LocalSubject added
    public void localSubjectAdded(LocalSubject temp);
    
    // LocalSubject deleted
    public void localSubjectDeleted(LocalSubject temp);
    
    // Topic added
    public void topicAdded(Topic temp);
    
    // Topic deleted
    public void topicDeleted(Topic temp);
    
    // Topic moved
    public void topicMoved(TopicFolder target, Topic topic);
    
    // Consumer added
    public void consumerAdded(Consumer temp);
    
    // Consumer deleted
    public void consumerDeleted(Consumer temp);
    
    // ShareGroup added
    public void shareGroupAdded(ShareGroup temp);
    
    // ShareGroup deleted
    public void shareGroupDeleted(ShareGroup temp);
    
    // StreamsGroup added
    public void streamsGroupAdded(StreamsGroup temp);
    
    // StreamsGroup deleted
    public void streamsGroupDeleted(StreamsGroup temp);
    
    // Partition added
    public void partitionAdded(Topic topic, Partition temp);
    
    // Partition deleted
    public void partitionDeleted(Topic topic, Partition temp);
    
    // Offset added
    public void offsetAdded(Consumer consumer, ConsumerOffset temp);
    
    // Offset deleted
    public void offsetDeleted(Consumer consumer, ConsumerOffset temp);
    
    
}
