/*
 * Reads messages from a topic's partitions and prints each one, optionally filtered, as text built
 * from a placeholder template. viewTopicMessages and viewListPartitionMessages connect and resolve
 * the topic and partitions. For NEW reads they hand all partitions to a single TopicReader; for
 * other reads they load each partition in turn through its own DynamicDataLoader. The loaders call
 * back into addData and complete, which both feed printRows. printRows applies the filter, prints
 * through printDataRow and, for NEW reads, stops the loader once the limit is reached.
 */
package com.talribex.commandline.viewmessages;

import com.talribex.commandline.BaseProcessor;
import com.talribex.commandline.CommandLineConstants;
import com.talribex.commandline.MessageOutputFormat;
import com.talribex.common.DataLoadingOptions;
import com.talribex.common.DataRow;
import com.talribex.common.DateUtils;
import com.talribex.common.DynamicDataLoader;
import com.talribex.common.DynamicDataLoaderListener;
import com.talribex.common.DynamicDataLoaderStats;
import com.talribex.common.HexString;
import com.talribex.common.I18NHelper;
import com.talribex.enums.OffsetRequestType;
import com.talribex.model.Partition;
import com.talribex.model.Topic;
import com.talribex.model.TopicReader;

import java.util.ArrayList;
import java.util.List;

public class ViewMessagesProcessor extends BaseProcessor implements DynamicDataLoaderListener {
	
	protected String topicName;
	protected Integer numberOfMessages;
	protected OffsetRequestType offsetRequestType;
	protected ViewMessagesFilter filter;
	protected String format;
	protected MessageOutputFormat keyFormat;
	protected MessageOutputFormat valueFormat;
	protected Long offset;
	protected Long timestamp;
	/**
	 * Number of rows printed so far, shared by every loader in one run because each registers this
	 * object as its listener; only NEW reads use it to stop.
	 */
	protected long outputRows;
	
	ViewMessagesProcessor(String serverConnectionName, String topicName, Integer numberOfMessages, ViewMessagesFilter filter, String format, MessageOutputFormat keyFormat, MessageOutputFormat valueFormat, Long offset, Long timestamp, OffsetRequestType offsetRequestType) { 
		super(serverConnectionName); 
		this.topicName = topicName;
		this.numberOfMessages = numberOfMessages;
		this.filter = filter;
		this.format = format;
		this.keyFormat = keyFormat;
		this.valueFormat = valueFormat;
		this.offset = offset;
		this.timestamp = timestamp;
		this.offsetRequestType = offsetRequestType;
	}

	
	void printMessages(Partition partition) {
		DynamicDataLoader dynamicDataLoader = new DynamicDataLoader();
		dynamicDataLoader.addListener(this);
		
		DataLoadingOptions dataLoadingOptions = new DataLoadingOptions(offsetRequestType);
		// Without an explicit count, each partition's loader is capped at
		// CommandLineConstants.MAX_ROWS rows.
		dataLoadingOptions.setMaxRows((null == numberOfMessages ? CommandLineConstants.MAX_ROWS : numberOfMessages).intValue());
		
		// The handler sets at most one of offset and timestamp, for CUSTOM and TIMESTAMP reads
		// respectively.
		if(null != offset) {
			dataLoadingOptions.setStartOffset(offset);
		}
		
		if(null != timestamp) {
			dataLoadingOptions.setStartTimestamp(timestamp);
		}
		
		partition.getDataRows(dynamicDataLoader, dataLoadingOptions);
	}
	
	void printNewMessages(Topic topic, List<Partition> partitions) {
		DynamicDataLoader dynamicDataLoader = new DynamicDataLoader();
		DataLoadingOptions dataLoadingOptions = new DataLoadingOptions(offsetRequestType);
		
		dynamicDataLoader.addListener(this);
		dataLoadingOptions.setMaxRows((null == numberOfMessages ? CommandLineConstants.MAX_ROWS : numberOfMessages).intValue());
		
		new TopicReader(topic, partitions, dataLoadingOptions, dynamicDataLoader).read();
	}
	
	void viewTopicMessages() { 
		try {
			connect();
			Topic topic = findTopic(topicName);
			List<Partition> partitions = topic.getPartitions(false);
			
			// One start offset cannot apply to several partitions, so fromOffset is refused when
			// the topic has more than one partition.
			if(partitions.size() > 1 && offset != null) {
				throw new Exception(I18NHelper.getUIString("commandline_invalid_offset_command"));
			}
			
			// NEW reads go through one TopicReader across all partitions; other request types read
			// the partitions one after another.
			if(OffsetRequestType.NEW.equals(offsetRequestType)) {
				printNewMessages(topic, partitions);
			}else{
				for(Partition partition : partitions) {
					printMessages(partition);
				}
			}
		} catch(Exception e) {
			printError(e.getMessage());
		}
	}

	void viewListPartitionMessages(int[] partitionNums) { 
		try {
			connect();
			Topic topic = findTopic(topicName);
			
			// The same single-offset rule applies to an explicit partition list, so two partition
			// numbers together with fromOffset are refused.
			if(partitionNums.length > 1 && offset != null) {
				throw new Exception(I18NHelper.getUIString("commandline_invalid_offset_command"));
			}
			
			List<Partition> partitions = new ArrayList<Partition>();
			for(int partitionNum : partitionNums){
				Partition partition = findPartition(topic, partitionNum);
				partitions.add(partition);
			}
			
			if(OffsetRequestType.NEW.equals(offsetRequestType)) {
				printNewMessages(topic, partitions);
			}else{
				for(Partition partition : partitions) {
					printMessages(partition);
				}
			}

		} catch(Exception e) {
			printError(e.getMessage());
		}
	}
	
	void printDataRow(DataRow row) {
		// A missing key or value prints as an empty string in both its formatted and its hex
		// placeholder.
		boolean keyPresent = row.getKey() != null && row.getKey().getMessage() != null;
		boolean valuePresent = row.getMessage() != null && row.getMessage().getMessage() != null;

		String message = format;
		
		// Only placeholders present in the template are computed, so key and value bytes are
		// formatted only when their placeholders appear.
		if(message.contains("#key#")) {
			String key = keyPresent ? keyFormat.format(row.getKey().getMessage()) : "";
			message = message.replace("#key#", key);
		}

		if(message.contains("#keyAsHex#")) {
			String keyAsHex = keyPresent ? HexString.bufferToHex(row.getKey().getMessage()) : "";
			message = message.replace("#keyAsHex#", keyAsHex);
		}
		
		if(message.contains("#value#")) {
			String value = valuePresent ? valueFormat.format(row.getMessage().getMessage()) : "";			
			message = message.replace("#value#", value);
		}
		
		if(message.contains("#valueAsHex#")) {
			String valueAsHex = valuePresent ? HexString.bufferToHex(row.getMessage().getMessage()) : "";
			message = message.replace("#valueAsHex#", valueAsHex);
		}
		
		if(message.contains("#topic#")) {
			message = message.replace("#topic#", topicName);
		}

		if(message.contains("#partition#")) {
			String partitionNumber = String.valueOf(row.getPartition().getId());
			message = message.replace("#partition#", partitionNumber);
		}

		if(message.contains("#offset#")) {
			String offset = String.valueOf(row.getOffset());			
			message = message.replace("#offset#", offset);
		}

		if(message.contains("#timestamp#")) {
			String timestamp = row.getTimestampAsDate() == null ? "" : DateUtils.dateString(row.getTimestampAsDate());
			message = message.replace("#timestamp#", timestamp);
		}
		
		printOutput(message);
	}
		
	void printFilteredDataRow(DataRow row) {
		if(matchesFilter(row)) printDataRow(row);		
	}

	private boolean matchesFilter(DataRow row) {
		boolean keyPresent = row.getKey() != null && row.getKey().getMessage() != null;
		boolean valuePresent = row.getMessage() != null && row.getMessage().getMessage() != null;

		// The filter sees key and value decoded with the platform default charset rather than
		// through keyFormat or valueFormat.
		String key = keyPresent ? new String(row.getKey().getMessage()) : "";
		String value = valuePresent ? new String(row.getMessage().getMessage()) : "";

		return filter.matches(key, value);
	}

	@Override
	public void addData(DynamicDataLoader loader, List<DataRow> newItems, DynamicDataLoaderStats dynamicDataLoaderStats) {
		printRows(loader, newItems);
	}

	@Override
	public void complete(DynamicDataLoader loader, List<DataRow> newItems, DynamicDataLoaderStats dynamicDataLoaderStats) {
		printRows(loader, newItems);
	}
	
	/**
	 * synchronized keeps the printing and the outputRows count from interleaving if loader
	 * callbacks arrive on different threads.
	 */
	private synchronized void printRows(DynamicDataLoader loader, List<DataRow> newItems) {
		for(DataRow row : newItems) {
			// The check before printing handles rows that arrive after the limit was reached, and
			// the check after printing stops the loader as soon as the last allowed row is
			// printed. With a limit of 3 and a batch of 5 unfiltered rows, rows 1 to 3 print,
			// forceStop runs after row 3, and row 4 triggers the break. Rows rejected by the
			// filter do not count.
			if(OffsetRequestType.NEW.equals(offsetRequestType) && outputRows >= getMaxOutputRows()) {
				loader.forceStop();
				break;
			}
			
			if(filter != null && !matchesFilter(row)) {
				continue;
			}
			
			printDataRow(row);
			outputRows++;
			
			if(OffsetRequestType.NEW.equals(offsetRequestType) && outputRows >= getMaxOutputRows()) {				
				loader.forceStop();
			}
		}
	}
	
	/**
	 * Uses the same fallback as the DataLoadingOptions limit, so NEW reads stop at the count the
	 * loader was configured with.
	 */
	private long getMaxOutputRows() {
		return (null == numberOfMessages ? CommandLineConstants.MAX_ROWS : numberOfMessages).intValue();
	}
}
