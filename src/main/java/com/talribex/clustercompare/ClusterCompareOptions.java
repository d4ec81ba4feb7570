/*
 * Flags choosing which object types, and which of their details, are compared, all on by default.
 * Each type has a top-level flag followed by flags for its details, and topics and brokers also
 * take a config exclusion string that is empty by default.
 */
package com.talribex.clustercompare;

public class ClusterCompareOptions
{
   /**
    * Public mutable fields, so the settings panel and loaded files set them directly and no checks
    * are applied.
    */
   public boolean compareTopics = true;
   public boolean compareTopicPartitions = true;
   public boolean compareTopicReplicationFactor = true;
   public boolean compareTopicConfigs = true;
   public String topicConfigExclusions = "";
   public boolean compareTopicIsr = true;
   public boolean compareConsumers = true;
   public boolean compareConsumerState = true;
   public boolean compareConsumerMembers = true;
   public boolean compareConsumerConsumedPartitions = true;
   public boolean compareShareGroups = true;
   public boolean compareShareGroupState = true;
   public boolean compareShareGroupMembers = true;
   public boolean compareShareGroupConsumedPartitions = true;
   public boolean compareStreamsGroups = true;
   public boolean compareStreamsGroupState = true;
   public boolean compareStreamsGroupMembers = true;
   public boolean compareStreamsGroupConsumedPartitions = true;
   public boolean compareBrokers = true;
   public boolean compareBrokerPorts = true;
   public boolean compareBrokerRack = true;
   public boolean compareBrokerController = true;
   public boolean compareBrokerConfigs = true;
   public String brokerConfigExclusions = "";
   public boolean compareAcls = true;
   public boolean compareQuotas = true;
   public boolean compareQuorum = true;
   public boolean compareQuorumReplicas = true;
}
