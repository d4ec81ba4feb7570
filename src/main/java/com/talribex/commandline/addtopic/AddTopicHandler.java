/*
 * Parses the command-line options for creating a topic and passes them to AddTopicProcessor, which
 * connects and creates the topic. The constructor registers every option on the parser that
 * BaseHandler supplies, and process then reads their values. process also turns the optional
 * comma-separated key=value list into a config map and runs the processor with the chosen output
 * format. The partition and replica counts default to 1 when they are not given.
 */
package com.talribex.commandline.addtopic;

import com.talribex.commandline.BaseHandler;
import com.talribex.common.I18NHelper;

import java.util.HashMap;
import java.util.Map;

import joptsimple.OptionSpec;

public class AddTopicHandler extends BaseHandler {
	protected OptionSpec<String> addTopicOption;
	protected OptionSpec<String> serverConnectionOption;
	protected OptionSpec<Integer> partitionCountOption;
	protected OptionSpec<Short> replicaCountOption;
	protected OptionSpec<String> configsOption;
	
	/**
	 * This stays null when the configs option is absent, so the processor then receives null and
	 * not an empty map.
	 */
	Map<String,String> configs = null;	
	
	public AddTopicHandler(String[] args) {
		super(args);
		addTopicOption = parser.accepts("addTopic").withRequiredArg().ofType(String.class);
		// The serverConnection option is enforced only when addTopic is present on the command
		// line.
		serverConnectionOption = parser.accepts("serverConnection").requiredIf("addTopic").withRequiredArg().ofType(String.class);
		partitionCountOption = parser.accepts("partitionCount").withRequiredArg().ofType(Integer.class).defaultsTo(1);
		replicaCountOption = parser.accepts("replicaCount").withRequiredArg().ofType(Short.class).defaultsTo((short)1);
		configsOption = parser.accepts("configs").withRequiredArg().ofType(String.class);
	}

	public void process() throws Exception {
		String topicName = getString(addTopicOption);
		String serverConnectionName = getString(serverConnectionOption);
		int partitionCount = getInt(partitionCountOption);
		short replicaCount = getShort(replicaCountOption);
		
		if(hasStringOption(configsOption)) {
			configs = new HashMap<String,String>();
			String[] configsArray = getStringArray(configsOption,",");
			for(String config : configsArray) {
				// A limit of 2 splits only at the first '=', so "a=b=c" gives key "a" and value
				// "b=c". An entry with no '=' yields one element and is rejected below. A repeated
				// key overwrites the earlier value.
				String[] keyValuePair = config.split("=",2);
				if(keyValuePair.length!=2)
					throw new Exception(I18NHelper.getUIString("commandline_invalid_config_format"));
				String key = keyValuePair[0];
				String value = keyValuePair[1];
				configs.put(key, value);
			}
		}		
		
		AddTopicProcessor p = new AddTopicProcessor(serverConnectionName,topicName,partitionCount,replicaCount,configs);
		p.setOutputFormat(getOutputFormat());
		p.addTopic();
	}
}
