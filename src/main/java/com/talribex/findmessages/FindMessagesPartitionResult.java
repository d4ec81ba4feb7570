/*
 * Holds one partition's search outcome: the number of messages scanned, the offsets seen, and the
 * matching rows each paired with its highlights. Matches keep insertion order in a list, and
 * highlights are looked up by row in a hash map. Results sort by partition through compareTo.
 */
package com.talribex.findmessages;

import com.talribex.common.DataRow;
import com.talribex.model.Partition;
import com.talribex.ui.common.MessageHighlights;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contains find messages search result for one partition.
 */
public class FindMessagesPartitionResult implements Comparable<FindMessagesPartitionResult>
{
	private long messages = 0;
	/**
	 * -1 means no offset has been recorded yet.
	 */
	private long firstOffset = -1;
	private long lastOffset = -1;

	private Partition partition;
	private List<DataRow> matches;
	private Map<DataRow, MessageHighlights> highlights;

	public FindMessagesPartitionResult(Partition partition)
	{
		this.partition = partition;
		matches = new ArrayList<>();
		highlights = new HashMap<>();
	}

	public void increaseMessages()
	{
		messages++;
	}

	public long getMessages()
	{
		return messages;
	}

	public void addMatch(DataRow row)
	{
		// A row added without highlights gets an empty set, so getHighlights(row) is non-null for
		// every added row.
		addMatch(row, new MessageHighlights());
	}

	public void addMatch(DataRow row, MessageHighlights highlights)
	{
		matches.add(row);
		// Adding an equal row twice lists it twice but keeps only the last highlights.
		this.highlights.put(row, highlights);
	}

	public Partition getPartition() 
	{
		return partition;
	}

	/**
	 * firstOffset keeps the first offset passed, not the smallest, and lastOffset keeps the
	 * largest; for example, calls with 7, 3, 9 give first 7 and last 9.
	 */
	public void setOffset(long offset)
	{
		if (firstOffset == -1)
			firstOffset = offset;
		lastOffset = Math.max(lastOffset, offset);
	}

	@Override
	public int compareTo(FindMessagesPartitionResult o) 
	{
		return partition.compareTo(o.getPartition());
	}

	public long getFirstOffset() 
	{
		return firstOffset;
	}

	public long getLastOffset() 
	{
		return lastOffset;
	}

	public List<DataRow> getMatches()
	{
		return matches;
	}

	public MessageHighlights getHighlights(DataRow row) 
	{
		return highlights.get(row);
	}

	public Map<DataRow, MessageHighlights> getHighlights()
	{
		return highlights;
	}
}
