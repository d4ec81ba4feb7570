/*
 * Deletes records from the start of each partition of one topic up to a target offset, then
 * reports each partition's start offset before and after. The first and last offsets of every
 * partition are fetched once. The chosen mode is turned into a target offset per partition, and
 * each target is checked against those ranges. Targets that would delete nothing are dropped, and
 * the rest go to the topic in one deleteRecordsBefore call. Partitions that were not deleted keep
 * their old start offset in the report.
 */
package com.talribex.commandline.deleterecords;

import com.talribex.commandline.BaseProcessor;
import com.talribex.common.I18NHelper;
import com.talribex.model.DeleteRecordsResult;
import com.talribex.model.OffsetInfo;
import com.talribex.model.Partition;
import com.talribex.model.Topic;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class DeleteRecordsProcessor  extends BaseProcessor {
	private final String topicName;
	
	DeleteRecordsProcessor(String serverConnectionName,String topicName) {
		super(serverConnectionName);
		this.topicName = topicName;
	}

	void deleteAllRecords() {
		deleteRecords(DeleteMode.ALL_RECORDS,null,null);
	}

	void deleteFromTimestamp(long timestamp) {
		deleteRecords(DeleteMode.FROM_TIMESTAMP,timestamp,null);
	}

	void deleteOffsets(String offsets) {
		deleteRecords(DeleteMode.OFFSETS,null,offsets);
	}
	
	/**
	 * Any failure, including an out-of-range offset, is printed as a message. All checks run in
	 * getDeleteOffsets before deleteRecordsBefore, so one bad target leaves every partition
	 * untouched.
	 */
	private void deleteRecords(DeleteMode deleteMode,Long timestamp,String offsets) {
		try {
			connect();
			Topic topic = this.findTopic(topicName);
			List<Partition> partitions = topic.getPartitions(false);
			Map<Partition,OffsetInfo> offsetInfos = getOffsetInfos(partitions);
			Map<Partition,Long> targetOffsets = getTargetOffsets(topic,partitions,offsetInfos,deleteMode,timestamp,offsets);
			Map<Partition,Long> deleteOffsets = getDeleteOffsets(targetOffsets,offsetInfos);
			// This map starts with the old start offsets and is then overwritten with each
			// result's low watermark, so printResults finds a value for every partition.
			Map<Partition,Long> newStartOffsets = getOldStartOffsets(partitions,offsetInfos);
			// An empty map means there is nothing to delete, so the topic call is skipped and the
			// old and new offsets print as equal.
			if(!deleteOffsets.isEmpty()) {
				List<DeleteRecordsResult> results = topic.deleteRecordsBefore(deleteOffsets);
				for(DeleteRecordsResult result : results) {
					newStartOffsets.put(result.getPartition(),result.getLowWatermark());
				}
			}
			printResults(partitions,offsetInfos,newStartOffsets);
		} catch(Exception e) {
			printError(e.getMessage());
		}
	}

	/**
	 * The offsets are fetched once here so that validation, filtering and reporting all use the
	 * same first and last values.
	 */
	private Map<Partition,OffsetInfo> getOffsetInfos(List<Partition> partitions) throws Exception {
		Map<Partition,OffsetInfo> ret = new LinkedHashMap<Partition,OffsetInfo>();
		for(Partition partition : partitions)
			ret.put(partition,partition.getOffsetInfo(true));
		return ret;
	}

	private Map<Partition,Long> getOldStartOffsets(List<Partition> partitions,Map<Partition,OffsetInfo> offsetInfos) {
		Map<Partition,Long> ret = new LinkedHashMap<Partition,Long>();
		for(Partition partition : partitions)
			ret.put(partition,offsetInfos.get(partition).getFirst());
		return ret;
	}
	
	private Map<Partition,Long> getTargetOffsets(Topic topic,List<Partition> partitions,Map<Partition,OffsetInfo> offsetInfos,DeleteMode deleteMode,Long timestamp,String offsets) throws Exception {
		// ALL_RECORDS targets each partition's last offset, FROM_TIMESTAMP asks the topic for
		// offsets at that time, and OFFSETS uses the user's values for the listed partitions only.
		if(deleteMode==DeleteMode.ALL_RECORDS)
			return getAllRecordsOffsets(partitions,offsetInfos);
		else if(deleteMode==DeleteMode.FROM_TIMESTAMP)
			return topic.getOffsetsForTimestamp(partitions, timestamp);
		else
			return getExplicitOffsets(topic,offsets);
	}
	
	/**
	 * For example, a partition with first 10 and last 50 gets target 50, so records before offset
	 * 50 are deleted.
	 */
	private Map<Partition,Long> getAllRecordsOffsets(List<Partition> partitions,Map<Partition,OffsetInfo> offsetInfos) {
		Map<Partition,Long> ret = new LinkedHashMap<Partition,Long>();
		for(Partition partition : partitions)
			ret.put(partition, offsetInfos.get(partition).getLast());
		return ret;
	}
	
	/**
	 * Only the listed partitions get a target; partitions left out are absent from the map and so
	 * are not deleted.
	 */
	private Map<Partition,Long> getExplicitOffsets(Topic topic,String offsets) throws Exception {
		Map<Partition,Long> ret = new LinkedHashMap<Partition,Long>();
		Map<Integer,Long> explicitOffsets = parseOffsetPairs(offsets);
		for(Entry<Integer,Long> entry : explicitOffsets.entrySet()) {
			Partition partition = findPartition(topic, entry.getKey());
			ret.put(partition,entry.getValue());
		}
		return ret;
	}
	
	/**
	 * Accepts input such as "0:100,1=200": each pair is split on ':' or '=' and both sides are
	 * trimmed. Empty input is rejected, as is a pair without exactly two parts, a non-numeric
	 * value or a repeated partition id.
	 */
	private Map<Integer,Long> parseOffsetPairs(String offsets) throws Exception {
		Map<Integer,Long> ret = new LinkedHashMap<Integer,Long>();
		if(offsets==null || offsets.trim().isEmpty())
			throw I18NHelper.createException("commandline_invalid_delete_records_offsets");
		
		String[] pairs = offsets.split(",");
		for(String pair : pairs) {
			String[] values = pair.trim().split("[:=]");
			if(values.length!=2)
				throw I18NHelper.createException("commandline_invalid_delete_records_offsets");
			
			try {
				Integer partitionId = Integer.valueOf(values[0].trim());
				Long offset = Long.valueOf(values[1].trim());
				// For example, "0:5,0:9" fails here at the second 0.
				if(ret.containsKey(partitionId))
					throw I18NHelper.createException("commandline_invalid_delete_records_offsets");
				ret.put(partitionId,offset);
			} catch(NumberFormatException e) {
				throw I18NHelper.createException("commandline_invalid_delete_records_offsets");
			}
		}
		return ret;
	}
	
	private Map<Partition,Long> getDeleteOffsets(Map<Partition,Long> targetOffsets,Map<Partition,OffsetInfo> offsetInfos) throws Exception {
		Map<Partition,Long> ret = new LinkedHashMap<Partition,Long>();
		for(Entry<Partition,Long> entry : targetOffsets.entrySet()) {
			Partition partition = entry.getKey();
			Long targetOffset = entry.getValue();
			OffsetInfo offsetInfo = offsetInfos.get(partition);
			validateOffset(partition,offsetInfo,targetOffset);
			// A target equal to the first offset would delete nothing, so it is left out. With
			// first 10, a target of 10 is skipped and a target of 11 is kept.
			if(targetOffset>offsetInfo.getFirst())
				ret.put(partition,targetOffset);
		}
		return ret;
	}
	
	private void validateOffset(Partition partition,OffsetInfo offsetInfo,Long targetOffset) throws Exception {
		// The valid range is first to last inclusive, and a null target is rejected here as out of
		// range.
		if(targetOffset==null || targetOffset<offsetInfo.getFirst() || targetOffset>offsetInfo.getLast())
			throw new Exception(I18NHelper.getUIString("commandline_delete_records_offset_out_of_range",partition.getId(),offsetInfo.getFirst(),offsetInfo.getLast()));
	}
	
	private void printResults(List<Partition> partitions,Map<Partition,OffsetInfo> offsetInfos,Map<Partition,Long> newStartOffsets) {
		for(Partition partition : partitions) {
			long oldStartOffset = offsetInfos.get(partition).getFirst();
			long newStartOffset = newStartOffsets.get(partition);
			if(outputFormat.isText())
				printOutputKey("commandline_delete_records_partition_result",partition.getId(),oldStartOffset,newStartOffset);
			else
				printRecord("topic",topicName,"partition",partition.getId(),"oldStartOffset",oldStartOffset,"newStartOffset",newStartOffset);
		}
	}
	
	/**
	 * Chooses how getTargetOffsets derives the target offset for each partition.
	 */
	private enum DeleteMode {
		ALL_RECORDS,
		FROM_TIMESTAMP,
		OFFSETS;
	}
}
