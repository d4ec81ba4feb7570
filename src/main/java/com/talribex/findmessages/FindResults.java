package com.talribex.findmessages;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Summary of one search: the start time, the elapsed milliseconds and one result per partition.
 * Partition results are added through the live list returned by getPartitionResults.
 */
public class FindResults
{
	private final Date start;
	private long timeTaken;
	/**
	 * Final and handed out live by getPartitionResults. The totals below sum it on every call, so
	 * later additions count.
	 */
	private final List<FindMessagesPartitionResult> partitionResults = new ArrayList<>();

	public FindResults(Date start)
	{
		this.start = start;
	}

	public List<FindMessagesPartitionResult> getPartitionResults()
	{
		return partitionResults;
	}

	public Date getStart()
	{
		return start;
	}

	/**
	 * @return the number of milliseconds used
	 */
	public long getTimeTaken()
	{
		return timeTaken;
	}

	/**
	 * Stays 0 until set.
	 */
	public void setTimeTaken(long timeTaken)
	{
		this.timeTaken = timeTaken;
	}

	/**
	 * Messages read over all partitions.
	 */
	public long getTotalMessagesSearched()
	{
		long ret = 0;
		for (FindMessagesPartitionResult result : partitionResults)
			ret += result.getMessages();
		return ret;
	}

	/**
	 * Matches found over all partitions.
	 */
	public long getTotalMessagesFound()
	{
		long ret = 0;
		for (FindMessagesPartitionResult result : partitionResults)
			ret += result.getMatches().size();
		return ret;
	}
}
