package com.talribex.model;

/**
 * One partition assigned to a consumer group member. Offsets and lag stay null when the group has
 * no committed offset for the partition or they could not be read.
 */
public class ConsumerMemberAssignment {

	private final String topic;
	private final int partition;

	/**
	 * Boxed Longs keep "unknown" (null) apart from a real 0.
	 */
	private Long start;
	private Long end;
	private Long offset;
	private Long latestCommitTimestamp;
	/**
	 * Lag is stored as given. Nothing here derives it from end and offset, so callers must keep
	 * the values consistent.
	 */
	private Long lagMessages;
	private Long lagSeconds;

	public ConsumerMemberAssignment(String topic, int partition) {
		this.topic = topic;
		this.partition = partition;
	}

	public String getTopic() {
		return topic;
	}

	public int getPartition() {
		return partition;
	}

	public Long getStart() {
		return start;
	}

	public void setStart(Long start) {
		this.start = start;
	}

	public Long getEnd() {
		return end;
	}

	public void setEnd(Long end) {
		this.end = end;
	}

	public Long getOffset() {
		return offset;
	}

	public void setOffset(Long offset) {
		this.offset = offset;
	}

	public Long getLatestCommitTimestamp() {
		return latestCommitTimestamp;
	}

	public void setLatestCommitTimestamp(Long latestCommitTimestamp) {
		this.latestCommitTimestamp = latestCommitTimestamp;
	}

	public Long getLagMessages() {
		return lagMessages;
	}

	public void setLagMessages(Long lagMessages) {
		this.lagMessages = lagMessages;
	}

	public Long getLagSeconds() {
		return lagSeconds;
	}

	public void setLagSeconds(Long lagSeconds) {
		this.lagSeconds = lagSeconds;
	}
}
