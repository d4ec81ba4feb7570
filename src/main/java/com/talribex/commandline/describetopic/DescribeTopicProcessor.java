/*
 * Connects through the named server connection, looks up one topic and prints its name, partition
 * count, replication factor and configuration entries. Each item is printed either as keyed text
 * or as records, following the output format. The handler sets that format before calling
 * describeTopic. The connection name goes to the base processor, while the topic name is kept
 * here.
 */
package com.talribex.commandline.describetopic;

import com.talribex.commandline.BaseProcessor;
import com.talribex.model.Topic;
import com.talribex.model.TopicProperty;

import java.util.List;

public class DescribeTopicProcessor extends BaseProcessor
{
	protected String topicName;
	
	DescribeTopicProcessor(String serverConnectionName, String topicName)
	{
		super(serverConnectionName);
		
		this.topicName = topicName;
	}
	
	/**
	 * Describes a Topic
	 */
	void describeTopic()
	{
		try
		{
			connect();
			
			Topic topic = findTopic(topicName);
			int partitionCount = topic.getPartitions(false).size();
			// The replication factor is read from partition 0's replica list alone and reported
			// for the whole topic.
			int replicaCount = findPartition(topic, 0).getReplicas(false).size();
			List<TopicProperty> configs = topic.getProperties(true);
			
			if (outputFormat.isText())
			{
				printOutputKey("commandline_topic_name", topicName);
				printOutputKey("commandline_partition_count", partitionCount);
				printOutputKey("commandline_replication_factor", replicaCount);
				printOutputKey("commandline_configurations");
			}
			else
			{
				printRecord("topic", topicName, "partitionCount", partitionCount, "replicationFactor", replicaCount);
			}
			
			// The configuration entries follow the header in both formats, as name=value lines in
			// text mode or as one record per entry.
			for (TopicProperty config : configs)
			{
				if (outputFormat.isText())
				{
					printOutput(config.getName() + "=" + config.getValue());
				}
				else
				{
					printRecord("config", config.getName(), "value", config.getValue());
				}
			}
		}
		catch (Exception e)
		{
			printError(e.getMessage());
		}
	}
}
