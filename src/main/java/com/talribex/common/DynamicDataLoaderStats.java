package com.talribex.common;

/**
 * Progress of a load so far: time taken since the start, message bytes read, and the
 * error that ended the load, if any.
 */
public class DynamicDataLoaderStats {

	/**
	 * Milliseconds since the load started, at the time these statistics were made.
	 */
	private final long timeMillis;
	private final Throwable throwable;
	private final long totalBytes;

	public DynamicDataLoaderStats(long rows, long timeMillis, Throwable throwable, long totalBytes) {
		this.timeMillis = timeMillis;
		this.throwable = throwable;
		this.totalBytes = totalBytes;
	}

	public long getTimeMillis() {
		return timeMillis;
	}

	/**
	 * Null unless the load failed.
	 */
	public Throwable getThrowable() {
		return throwable;
	}

	public long getTotalBytes() {
		return totalBytes;
	}
}
