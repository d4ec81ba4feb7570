/*
 * Holds one partition's counters and offset range for a data generation run. The package-level
 * constructor and mutators mean only same-package code updates it; public getters expose the
 * totals.
 */
package com.talribex.generator;

public class GenerateDataPartitionResult
{
	private final Integer partitionId;
	private long messagesAttempted;
	private long messagesProduced;
	private Long firstOffset;
	private Long lastOffset;
	
	GenerateDataPartitionResult(Integer partitionId)
	{
		this.partitionId = partitionId;
	}
	
	public Integer getPartitionId()
	{
		return partitionId;
	}
	
	public long getMessagesAttempted()
	{
		return messagesAttempted;
	}
	
	public long getMessagesProduced()
	{
		return messagesProduced;
	}
	
	public Long getFirstOffset()
	{
		return firstOffset;
	}
	
	public Long getLastOffset()
	{
		return lastOffset;
	}
	
	void incrementMessagesAttempted()
	{
		messagesAttempted++;
	}
	
	void incrementMessagesProduced()
	{
		messagesProduced++;
	}
	
	/**
	 * Widens the range by value, not by arrival order: offsets 7, 3, 9 give first 3 and last 9.
	 * Both ends stay null until the first call.
	 */
	void addOffset(long offset)
	{
		if (firstOffset == null || offset < firstOffset)
			firstOffset = offset;
		
		if (lastOffset == null || offset > lastOffset)
			lastOffset = offset;
	}
}
