/*
 * Reads a topic by starting one PartitionReader per partition (the given list, or the topic's
 * cached partitions) and then polling every 50 ms until all are done, one has failed, or the
 * loader reports a stop. On stop or failure it cancels every reader and rethrows the first
 * exception found; read() turns any Throwable into a completed load with no rows and the error in
 * the stats. Readers call back into addData, which adds to the row and byte totals and passes the
 * rows on to the loader; the final stats report those totals and the elapsed time.
 */
package com.talribex.model;

import com.talribex.common.DataLoadingOptions;
import com.talribex.common.DataRow;
import com.talribex.common.DynamicDataLoader;
import com.talribex.common.DynamicDataLoaderStats;
import com.talribex.enums.OffsetRequestType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class TopicReader
{

	private DynamicDataLoader loader;
	private Topic topic;
	private List<Partition> partitions;
	private long maxRows;
	private long startTimestamp;
	private OffsetRequestType offsetRequestType;

	/**
	 * Updated by addData as readers deliver rows and read once at the end for the final stats.
	 */
	private AtomicLong totalRows = new AtomicLong(0);
	private AtomicLong totalBytes = new AtomicLong(0);

	public TopicReader(Topic topic, DataLoadingOptions options, DynamicDataLoader loader)
	{
		this(topic, null, options, loader);
	}

	public TopicReader(Topic topic, List<Partition> partitions, DataLoadingOptions options, DynamicDataLoader loader)
	{
		this.topic = topic;
		this.partitions = partitions;
		this.maxRows = options.getMaxRows();
		this.startTimestamp = options.getStartTimestamp();
		this.offsetRequestType = options.getOffsetRequestType();
		this.loader = loader;
	}

	public void read()
	{

		try
		{
			readInt();
		}
		catch (Throwable e)
		{
			loader.setComplete(new ArrayList<DataRow>(), new DynamicDataLoaderStats(0, 0, e, 0));
		}

	}

	public void readInt() throws Exception
	{

		List<PartitionReader> readers = new ArrayList<PartitionReader>();
		for (Partition partition : getPartitions())
		{
			readers.add(new PartitionReader(partition, this));
		}

		long time = System.currentTimeMillis();

		for (PartitionReader reader : readers)
		{
			reader.startRunning();
		}

		boolean allCompleted = false;
		boolean exceptions = false;
		while (false == loader.wasStopped() && false == allCompleted && false == exceptions)
		{
			allCompleted = allCompleted(readers);
			exceptions = exceptions(readers);

			Thread.sleep(50);
		}

		// Cancels every reader, including ones already done, when the load was stopped or any
		// reader failed.
		if (loader.wasStopped() || exceptions)
		{
			for (PartitionReader reader : readers)
			{
				reader.cancel();
			}
		}

		for (PartitionReader reader : readers)
		{
			if (reader.getException() != null)
			{
				throw reader.getException();
			}
		}

		// The final call passes an empty row list because the rows were already handed to the
		// loader through addData; only the stats are new.
		DynamicDataLoaderStats stats = new DynamicDataLoaderStats(totalRows.longValue(),
				System.currentTimeMillis() - time, null, totalBytes.longValue());
		loader.setComplete(new ArrayList<DataRow>(), stats);
	}

	private List<Partition> getPartitions() throws Exception
	{
		// A null partition list means the whole topic, taken from the cache without a reload.
		return partitions == null ? topic.getPartitions(false) : partitions;
	}

	private boolean exceptions(List<PartitionReader> readers)
	{
		for (PartitionReader reader : readers)
		{
			if (reader.getException() != null)
			{
				return true;
			}
		}

		return false;
	}

	private boolean allCompleted(List<PartitionReader> readers)
	{
		for (PartitionReader reader : readers)
		{
			if (false == reader.done())
			{
				return false;
			}
		}
		return true;
	}

	public long getMaxRows()
	{
		return maxRows;
	}

	public long getStartTimestamp()
	{
		return startTimestamp;
	}

	public OffsetRequestType getOffsetRequestType()
	{
		return offsetRequestType;
	}

	/**
	 * Bytes are counted from each row's message length; keys and headers are not included in the
	 * total.
	 */
	public void addData(Partition partition, List<DataRow> newItems, DynamicDataLoaderStats dynamicDataLoaderStats)
	{
		totalRows.addAndGet(newItems.size());

		for (DataRow newItem : newItems)
		{
			totalBytes.addAndGet(newItem.getMessage().getLength());
		}

		loader.addData(newItems, dynamicDataLoaderStats);
	}

}
