/*
 * Runs one partition's read on its own thread and passes the rows the loader delivers on to the
 * owning TopicReader. The thread builds loading options from the TopicReader's settings and hands
 * them, with its own DynamicDataLoader, to the partition. The loader then calls back into addData
 * and complete, and each callback is honoured only while running is set. The running, cancel and
 * exception fields are shared between the reader thread, the loader callbacks and whoever polls
 * done(). An error, a completion or a failed start clears running and ends forwarding; cancel()
 * sets its own flag and stops the loader.
 */
package com.talribex.model;

import com.talribex.common.DataLoadingOptions;
import com.talribex.common.DataRow;
import com.talribex.common.DynamicDataLoader;
import com.talribex.common.DynamicDataLoaderListener;
import com.talribex.common.DynamicDataLoaderStats;

import java.util.List;

public class PartitionReader extends Thread implements DynamicDataLoaderListener {

	/**
	 * Set only by cancel(); it is never reset, so a cancelled reader stays done for good.
	 */
	private volatile boolean cancel;
	/**
	 * Cleared by a load failure in run(), by an error reported through addData, or by complete;
	 * once cleared, later callbacks are ignored.
	 */
	private volatile boolean running;
	private Partition partition;
	private DynamicDataLoader dynamicDataLoader;
	private TopicReader topicReader;
	/**
	 * Holds the first failure seen; callers read it through getException() once done() is true.
	 */
	private Exception exception = null;
	
	public PartitionReader(Partition partition, TopicReader topicReader) {
		super();
		this.cancel = false;
		this.running = false;
		
		this.partition = partition;
		this.topicReader = topicReader;

		// Each reader owns its loader, and the callbacks compare against this instance so that
		// events from other loaders are dropped.
		dynamicDataLoader = new DynamicDataLoader();
		dynamicDataLoader.addListener(this);
	}

	/**
	 * Must be used instead of start(). Setting running before the thread starts means callbacks
	 * from the loader pass the running check, and done() does not report true at once.
	 */
	public void startRunning() {
		running = true;
		start();
	}
	
	public Exception getException() {
		return exception;
	}

	/**
	 * A normal return from getDataRows leaves running set. Only the complete callback, an error
	 * callback or cancel() ends the read.
	 */
	public void run() {
		try {
			// Offset request type, row limit and start timestamp all come from the TopicReader, so
			// every partition of a topic is read with the same settings.
			DataLoadingOptions dataLoadingOptions = new DataLoadingOptions(topicReader.getOffsetRequestType());
			dataLoadingOptions.setMaxRows(topicReader.getMaxRows());
			dataLoadingOptions.setStartTimestamp(topicReader.getStartTimestamp());
			
			partition.getDataRows(dynamicDataLoader, dataLoadingOptions);
		}
		catch (Exception ex) {
			// A failure while starting the load is kept for the caller, and clearing running makes
			// done() true.
			this.exception = ex;
			running = false;
		}
	}
	
	public boolean isCancel() {
		return cancel;
	}

	/**
	 * The flag is set before the loader is stopped, so a poll of done() made during the stop
	 * already sees the reader as finished.
	 */
	public void cancel() {
		this.cancel = true;
		dynamicDataLoader.forceStop();
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * True once cancelled or once a completion or error callback, or a failed load, has cleared
	 * running; also true before startRunning().
	 */
	public boolean done() {
		return cancel || !running;
	}
	
	@Override
	public void addData(DynamicDataLoader dynamicDataLoader, List<DataRow> newItems,
			DynamicDataLoaderStats dynamicDataLoaderStats) {
		
		// Batches from another loader, or batches that arrive after running has been cleared, are
		// dropped without being forwarded.
		if ((dynamicDataLoader == this.dynamicDataLoader) && (running)) {
			if ((dynamicDataLoaderStats != null) && (dynamicDataLoaderStats.getThrowable() != null)) {
				// Only the message of the loader's throwable is kept, wrapped with the partition
				// id, so the original stack trace is not carried into the stored exception.
				exception = new Exception("Error reading from partition " + partition.getId() + 
						": " + dynamicDataLoaderStats.getThrowable().getMessage());
				running = false;
			}
			else {
				topicReader.addData(partition, newItems, dynamicDataLoaderStats);
			}
		}

	}

	@Override
	public void complete(DynamicDataLoader dynamicDataLoader, 
			List<DataRow> newItems,
			DynamicDataLoaderStats dynamicDataLoaderStats) {
		
		// The final batch goes through the same identity and running checks as addData. After an
		// error or a cancel that has already cleared running, it is dropped.
		if ((dynamicDataLoader == this.dynamicDataLoader) && (running)) {
			if ((dynamicDataLoaderStats != null) && (dynamicDataLoaderStats.getThrowable() != null)) {
				exception = new Exception("Error reading from partition " + partition.getId() + 
						": " + dynamicDataLoaderStats.getThrowable().getMessage());
			}
			else {
				topicReader.addData(partition, newItems, dynamicDataLoaderStats);
			}
			// Running is cleared whether the final batch carried an error or data, so complete
			// always ends the read.
			running = false;
		}
		
	}	
}
