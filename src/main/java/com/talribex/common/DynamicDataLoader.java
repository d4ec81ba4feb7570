package com.talribex.common;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

/**
 * Carries rows from a reader to its listeners in batches. The reader calls addData for each batch
 * and setComplete once at the end, and checks wasStopped to end early after forceStop. A panel can
 * give the loader a task and start it with newThread; each start gets a new key, which listeners
 * compare to tell the current run from an earlier one.
 */
public class DynamicDataLoader {

	/**
	 * Rows the reader collects before it hands a batch to the listeners.
	 */
	private static final int NOTIFY_INTERVAL = 100;

	/**
	 * Copy-on-write lets listeners be added or removed while a loading thread iterates them.
	 */
	private final List<DynamicDataLoaderListener> listeners = new CopyOnWriteArrayList<>();
	private Runnable task;
	private volatile boolean stopped = false;
	/**
	 * True while no run is going on, so a loader that was never started does not count as running.
	 */
	private volatile boolean complete = true;
	private volatile long key = 0L;
	/**
	 * Key of the run that the current thread belongs to, set on threads started by newThread and
	 * inherited by the threads they start, such as a topic's partition readers.
	 */
	private final ThreadLocal<Long> runKey = new InheritableThreadLocal<>();

	public void addListener(DynamicDataLoaderListener listener) {
		listeners.add(listener);
	}

	public void removeListener(DynamicDataLoaderListener listener) {
		listeners.remove(listener);
	}

	public void setTask(Runnable task) {
		this.task = task;
	}

	/**
	 * Starts the task on a new daemon thread and returns the key of this run. Called on the Swing
	 * event thread, the thread starts once the current event is done, so the caller has stored the
	 * key before the first callback compares it. A task that ends without calling setComplete, for
	 * example by throwing, is completed here with its error.
	 */
	public synchronized long newThread() {
		// Read once, so a setTask during a run does not change what this run executes.
		final Runnable currentTask = task;
		stopped = false;
		complete = false;
		key++;
		final long threadKey = key;
		Thread thread = new Thread(() -> {
			// Set on the new thread itself, so isOldRun can tell this run from a later one.
			runKey.set(threadKey);
			try {
				currentTask.run();
			}
			catch (Throwable t) {
				// Skipped when the task already called setComplete before failing, so listeners
				// hear of the end once.
				if (!complete) {
					// An empty batch with the error, so listeners see the failure through
					// getThrowable.
					setComplete(new ArrayList<DataRow>(), new DynamicDataLoaderStats(0, 0, t, 0));
				}
			}
		}, "DynamicDataLoader-" + key);
		thread.setDaemon(true);
		if (SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(thread::start);
		}
		else {
			thread.start();
		}
		return key;
	}

	public long getKey() {
		return key;
	}

	public int getNotifyInterval() {
		return NOTIFY_INTERVAL;
	}

	/**
	 * Asks the reader to stop; it ends at its next check of wasStopped and still calls setComplete.
	 */
	public void forceStop() {
		stopped = true;
	}

	public boolean wasStopped() {
		return stopped;
	}

	public boolean isComplete() {
		return complete;
	}

	private boolean isOldRun() {
		Long k = runKey.get();
		// A thread without a run key is never treated as old. A thread of an earlier run is
		// ignored once newThread has raised the key.
		return k != null && k.longValue() != key;
	}

	public void addData(List<DataRow> newItems, DynamicDataLoaderStats stats) {
		if (isOldRun()) {
			return;
		}
		for (DynamicDataLoaderListener listener : listeners) {
			listener.addData(this, newItems, stats);
		}
	}

	/**
	 * Marks the run complete before the listeners hear of it, so a listener asking isComplete
	 * already sees the end.
	 */
	public void setComplete(List<DataRow> newItems, DynamicDataLoaderStats stats) {
		if (isOldRun()) {
			return;
		}
		complete = true;
		for (DynamicDataLoaderListener listener : listeners) {
			listener.complete(this, newItems, stats);
		}
	}
}
