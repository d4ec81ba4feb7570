/*
 * Accumulates the outcome of one generation run: overall attempted, produced and failure counts,
 * plus per-partition results created on first use and kept in that order. The start time is taken
 * when the object is built; time taken must be set by the caller.
 */
package com.talribex.generator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class GenerateDataResults
{
	private final Date start = new Date();
	private final Map<Integer, GenerateDataPartitionResult> partitionResults = new LinkedHashMap<>();
	private long timeTaken;
	private long messagesAttempted;
	private long messagesProduced;
	private long failures;

	public Date getStart()
	{
		return start;
	}

	public long getTimeTaken()
	{
		return timeTaken;
	}

	public void setTimeTaken(long timeTaken)
	{
		this.timeTaken = timeTaken;
	}

	public long getMessagesAttempted()
	{
		return messagesAttempted;
	}

	public void incrementMessagesAttempted()
	{
		messagesAttempted++;
	}

	/**
	 * A null id is skipped, so such attempts count only toward the overall total.
	 */
	public void incrementPartitionMessagesAttempted(Integer partitionId)
	{
		if (partitionId != null)
			getPartitionResult(partitionId).incrementMessagesAttempted();
	}

	public long getMessagesProduced()
	{
		return messagesProduced;
	}

	/**
	 * Unlike the attempted path, there is no null check here. A null id gets its own per-partition
	 * entry, which LinkedHashMap permits.
	 */
	public void incrementMessagesProduced(Integer partitionId)
	{
		messagesProduced++;
		getPartitionResult(partitionId).incrementMessagesProduced();
	}

	public long getFailures()
	{
		return failures;
	}

	public void incrementFailures()
	{
		failures++;
	}

	/**
	 * Also creates the partition's entry if this is the first time the id is seen.
	 */
	public void addOffset(Integer partitionId, long offset)
	{
		getPartitionResult(partitionId).addOffset(offset);
	}

	/**
	 * Returns a new list, so callers can sort it without reordering the map.
	 */
	public Collection<GenerateDataPartitionResult> getPartitionResults()
	{
		return new ArrayList<>(partitionResults.values());
	}

	/**
	 * Looks up or lazily creates the entry, so each id maps to exactly one result object for the
	 * whole run.
	 */
	private GenerateDataPartitionResult getPartitionResult(Integer partitionId)
	{
		GenerateDataPartitionResult ret = partitionResults.get(partitionId);

		if (ret == null)
		{
			ret = new GenerateDataPartitionResult(partitionId);

			partitionResults.put(partitionId, ret);
		}

		return ret;
	}
}
