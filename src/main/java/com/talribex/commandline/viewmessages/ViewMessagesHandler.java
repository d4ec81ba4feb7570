/*
 * Parses the view-messages options, decides where reading starts and how many messages to take,
 * builds an optional key/value filter and hands everything to ViewMessagesProcessor. The options
 * are registered in the constructor after super(args), so BaseHandler must have created parser by
 * then. process first rejects more than one start option and maps the chosen one to an
 * OffsetRequestType. It then lets regex filters override plain ones, and finally reads either the
 * listed partitions or the whole topic.
 */
package com.talribex.commandline.viewmessages;

import com.talribex.commandline.BaseHandler;
import com.talribex.commandline.MessageOutputFormat;
import com.talribex.common.DateUtils;
import com.talribex.common.I18NHelper;
import com.talribex.enums.OffsetRequestType;

import java.util.Date;

import joptsimple.OptionSpec;
import joptsimple.OptionSpecBuilder;

public class ViewMessagesHandler extends BaseHandler {
	
	protected OptionSpecBuilder viewMessagesOption;	
	protected OptionSpec<String> partitionOption;
	protected OptionSpec<Integer> firstOption;
	protected OptionSpec<Integer> lastOption;
	protected OptionSpec<String> topicOption;
	protected OptionSpec<String> serverConnectionOption;
	protected OptionSpec<String> keyFilterOption;
	protected OptionSpec<String> keyFilterRegexOption;
	protected OptionSpec<String> valueFilterOption;
	protected OptionSpec<String> valueFilterRegexOption;
	protected OptionSpec<String> formatOption;
	protected OptionSpec<String> keyFormatOption;
	protected OptionSpec<String> valueFormatOption;
	protected OptionSpec<Long> offsetOption;
	protected OptionSpec<String> timestampOption;
	protected OptionSpec<Integer> newMessagesOption;
	
	/**
	 * Stays null unless first, last or newMessages is given; ViewMessagesProcessor then falls back
	 * to CommandLineConstants.MAX_ROWS.
	 */
	protected Integer numberOfMessages = null;
	
	public ViewMessagesHandler(String[] args) {
		super(args);
		
		viewMessagesOption = parser.accepts("viewMessages");
		partitionOption = parser.accepts("partition").withRequiredArg().ofType(String.class);
		firstOption = parser.accepts("first").withRequiredArg().ofType(Integer.class);
		lastOption = parser.accepts("last").withRequiredArg().ofType(Integer.class);
		keyFilterOption = parser.accepts("keyFilter").withRequiredArg().ofType(String.class);
		keyFilterRegexOption = parser.accepts("keyFilterRegex").withRequiredArg().ofType(String.class);
		valueFilterOption = parser.accepts("valueFilter").withRequiredArg().ofType(String.class);
		valueFilterRegexOption = parser.accepts("valueFilterRegex").withRequiredArg().ofType(String.class);
		offsetOption = parser.accepts("fromOffset").withRequiredArg().ofType(Long.class);
		timestampOption = parser.accepts("fromTimestamp").withRequiredArg().ofType(String.class);
		newMessagesOption = parser.accepts("newMessages").withRequiredArg().ofType(Integer.class);
		formatOption = parser.accepts("format").withRequiredArg().ofType(String.class).defaultsTo("topic=#topic#, partition=#partition#, offset=#offset#, key=#key#, value=#value#");
		keyFormatOption = parser.accepts("keyFormat").withRequiredArg().ofType(String.class).defaultsTo("text");
		valueFormatOption = parser.accepts("valueFormat").withRequiredArg().ofType(String.class).defaultsTo("text");
		
		// topic and serverConnection are mandatory only when viewMessages appears on the command
		// line.
		topicOption = parser.accepts("topic").requiredIf("viewMessages").withRequiredArg().ofType(String.class);
		serverConnectionOption = parser.accepts("serverConnection").requiredIf("viewMessages").withRequiredArg().ofType(String.class);		
	}
	
	public void process() throws Exception {
		String topicName = getString(topicOption);
		String serverConnectionName = getString(serverConnectionOption);
		String format = getString(formatOption);
		MessageOutputFormat keyFormat = MessageOutputFormat.parse(getString(keyFormatOption), "keyFormat");
		MessageOutputFormat valueFormat = MessageOutputFormat.parse(getString(valueFormatOption), "valueFormat");
		String keyFilter = getString(keyFilterOption);
		String valueFilter = getString(valueFilterOption);
		Long offset = null;
		Long timestamp = null;
		boolean keyRegex = false;
		boolean valueRegex = false;
		ViewMessagesFilter filter = null;
		// OLDEST is the start point when none of the five start options is given.
		OffsetRequestType offsetRequestType = OffsetRequestType.OLDEST;
		
		// first, last, fromOffset, fromTimestamp and newMessages are mutually exclusive; giving
		// two, such as first and last, fails here before any connection is made.
		if(startOptionCount() > 1) throw new Exception(I18NHelper.getUIString("commandline_invalid_view_messages_command"));
		
		// Each branch sets the start point and, where it applies, the count. For example, last 5
		// gives numberOfMessages 5 with NEWEST, while fromOffset 100 leaves the count null and
		// uses CUSTOM with offset 100.
		if(hasIntOption(firstOption)) {
			numberOfMessages = getInt(firstOption);
		} else if(hasIntOption(lastOption)) {
			numberOfMessages = getInt(lastOption);
			offsetRequestType = OffsetRequestType.NEWEST;
		} else if(hasLongOption(offsetOption)) {
			offset = getLong(offsetOption);
			offsetRequestType = OffsetRequestType.CUSTOM;
		} else if(hasStringOption(timestampOption)) {
			timestamp = parseTimestamp(getString(timestampOption));
			offsetRequestType = OffsetRequestType.TIMESTAMP;
		} else if(hasIntOption(newMessagesOption)) {
			numberOfMessages = getInt(newMessagesOption);
			offsetRequestType = OffsetRequestType.NEW;
		}
		
		// A regex filter replaces a plain filter of the same kind, so keyFilter a together with
		// keyFilterRegex a.* ends up as the regex a.*.
		if(hasStringOption(keyFilterRegexOption)) {
			keyFilter = getString(keyFilterRegexOption);
			keyRegex = true;
		}
		
		if(hasStringOption(valueFilterRegexOption)) {
			valueFilter = getString(valueFilterRegexOption);
			valueRegex = true;
		}
		
		// The filter stays null when neither a key nor a value filter is set, and the processor
		// then prints every row.
		if(keyFilter != null || valueFilter != null) {
			filter = new ViewMessagesFilter(keyFilter, valueFilter, keyRegex, valueRegex);
		}
		
		ViewMessagesProcessor viewMessagesProcessor = new ViewMessagesProcessor(serverConnectionName, topicName, numberOfMessages, filter, format, keyFormat, valueFormat, offset, timestamp, offsetRequestType);
		// With partition given, getPartitions turns the string into partition numbers and only
		// those are read; otherwise every partition of the topic is read.
		if(hasStringOption(partitionOption)) {
			String partition = getString(partitionOption);
			
			int partitionArray[] = getPartitions(partition);
			viewMessagesProcessor.viewListPartitionMessages(partitionArray);

		} else {
			viewMessagesProcessor.viewTopicMessages();
		}
	}
	
	/**
	 * Counts the start options present, so that process can reject combinations of them.
	 */
	private int startOptionCount() {
		int count = 0;
		
		if(hasIntOption(firstOption)) count++;
		if(hasIntOption(lastOption)) count++;
		if(hasLongOption(offsetOption)) count++;
		if(hasStringOption(timestampOption)) count++;					
		if(hasIntOption(newMessagesOption)) count++;
		
		return count;
	}
	
	/**
	 * Converts a date string into epoch milliseconds. Any parse failure becomes the localized
	 * invalid-start-timestamp exception, and the cause's own message is dropped.
	 */
	private Long  parseTimestamp(String timestamp) throws Exception {		
		try {
			Date date = DateUtils.parseDateString(timestamp);
			return date.getTime();
		}
		catch (Exception e) {
			throw I18NHelper.createException("finddialog_invalid_start_timestamp");
		}		
	}
}
