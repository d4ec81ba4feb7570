/*
 * Connects to the named server and creates one topic with the given name, partition count, replica
 * count and optional config map. It then reports success, or the failure message, through
 * BaseProcessor's output methods.
 */
package com.talribex.commandline.addtopic;

import com.talribex.commandline.BaseProcessor;

import java.util.Map;

public class AddTopicProcessor extends BaseProcessor {
	protected String topicName;
	protected Integer partitions;
	protected Short replicas;
	protected Map<String,String> configs;
	
	AddTopicProcessor(String serverConnectionName,String topicName, Integer partitions, Short replicas , Map<String,String> configs) {
		super(serverConnectionName);
		this.topicName = topicName;
		this.partitions = partitions;
		this.replicas = replicas;
		this.configs = configs;
	}

	void addTopic() {
		try {
			connect();
			conn.createTopic(topicName,partitions,replicas,configs);
			printOutputKey("commandline_topic_created");
		} catch(Exception e) {
			printError(e.getMessage());
		}
	}	
}
