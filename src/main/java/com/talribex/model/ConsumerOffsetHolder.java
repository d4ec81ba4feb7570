package com.talribex.model;

/**
 * The latest offset commit of one group on one topic partition, as read from __consumer_offsets.
 * A holder is inactive once the offset was deleted (a record without value).
 */
public class ConsumerOffsetHolder {

	private final String group;
	private final String topic;
	private final int partition;
	private long offset;
	private long commitTimestamp;
	private boolean active;

	public ConsumerOffsetHolder(String group, String topic, int partition, long offset, long commitTimestamp, boolean active) {
		this.group = group;
		this.topic = topic;
		this.partition = partition;
		this.offset = offset;
		this.commitTimestamp = commitTimestamp;
		this.active = active;
	}

	public String getGroup() {
		return group;
	}

	public String getTopic() {
		return topic;
	}

	public int getPartition() {
		return partition;
	}

	public long getOffset() {
		return offset;
	}

	public long getCommitTimestamp() {
		return commitTimestamp;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Records a newer commit, or with a null offset the deletion of the group's offset.
	 */
	void update(Long offset, long commitTimestamp) {
		this.active = offset != null;
		if (offset != null) {
			this.offset = offset;
		}
		this.commitTimestamp = commitTimestamp;
	}

	public ConsumerOffsetHolder copy() {
		return new ConsumerOffsetHolder(group, topic, partition, offset, commitTimestamp, active);
	}
}
