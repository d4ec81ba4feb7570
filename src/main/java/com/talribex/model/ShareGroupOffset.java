/*
 * Holds one share group's offset position on a topic partition, together with the partition's
 * start and end offsets. It can compute lag, reset or update the offset through the group's server
 * connection, and it sorts by group, then topic, then partition.
 */
package com.talribex.model;

public class ShareGroupOffset implements Comparable<ShareGroupOffset> {

	private final ShareGroup group;
	private final Topic topic;
	private final Partition partition;
	
	private final Long start;
	private final Long end;
	/**
	 * The only field that changes, and only update() changes it.
	 */
	private Long offset;
	private final Long lag;
	
	public ShareGroupOffset(ShareGroup group, Topic topic, Partition partition, 
			Long start, Long end, Long offset, Long lag) {
		super();
		this.group = group;
		this.topic = topic;
		this.partition = partition;
		this.start = start;
		this.end = end;
		this.offset = offset;
		this.lag = lag;
	}

	public ShareGroup getGroup() {
		return group;
	}

	public Topic getTopic() {
		return topic;
	}

	public Partition getPartition() {
		return partition;
	}

	public Long getStart() {
		return start;
	}

	public Long getEnd() {
		return end;
	}

	public Long getOffset() {
		return offset;
	}

	/**
	 * A lag supplied by the server wins. Otherwise lag is end minus offset, floored at 0: end 100
	 * and offset 40 give 60, while offset 120 gives 0. If end or offset is missing, the result is
	 * null.
	 */
	public Long getLag() {
		if (lag != null) {
			return lag;
		}
		if ((end != null) && (offset != null)) {
			return Math.max(0, end - offset);
		}
		return null;
	}
	
	/**
	 * Resets the group's offset for the whole topic, not only this partition, and leaves the local
	 * offset field as it was.
	 */
	public void resetTopic(boolean start) throws Exception {
		group.getServerConnection().resetShareGroupOffset(group, topic, start);
	}
	
	public void update(long val) throws Exception {
		group.getServerConnection().updateShareGroupOffset(group, topic, partition, val);
		// The local value changes only after the server call returns without throwing.
		offset = Long.valueOf(val);
	}
	
	@Override
	public int compareTo(ShareGroupOffset other) {
		if (this.getGroup().compareTo(other.getGroup()) != 0) {
			return this.getGroup().compareTo(other.getGroup());
		}
		else if (this.getTopic().compareTo(other.getTopic()) != 0) {
			return this.getTopic().compareTo(other.getTopic());
		}
		return this.getPartition().compareTo(other.getPartition());
	}
}
