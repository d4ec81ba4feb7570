package com.talribex.model;

/**
 * One partition assigned to a share group member.
 */
public class ShareGroupMemberAssignment {

	private final String topic;
	private final int partition;

	/**
	 * Values are stored as given; the partition is not range-checked.
	 */
	public ShareGroupMemberAssignment(String topic, int partition) {
		this.topic = topic;
		this.partition = partition;
	}

	public String getTopic() {
		return topic;
	}

	public int getPartition() {
		return partition;
	}
}
