/*
 * Holds one streams group's offset on a topic partition, together with the partition's start and
 * end offsets. It computes lag, resets or updates the offset through the group's server
 * connection, and sorts by group, then topic, then partition.
 */
package com.talribex.model;

public class StreamsGroupOffset implements Comparable<StreamsGroupOffset> {

	private final StreamsGroup group;
	private final Topic topic;
	private final Partition partition;
	
	private final Long start;
	private final Long end;
	private Long offset;
	
	public StreamsGroupOffset(StreamsGroup group, Topic topic, Partition partition, 
			Long start, Long end, Long offset) {
		super();
		this.group = group;
		this.topic = topic;
		this.partition = partition;
		this.start = start;
		this.end = end;
		this.offset = offset;
	}

	public StreamsGroup getGroup() {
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
	 * Both end and offset must be non-null here, since they are unboxed. End 100 and offset 40
	 * give 60, while offset 120 gives 0.
	 */
	public Long getLag() {
		return Math.max(0, end - offset);
	}
	
	/**
	 * Resets the group's offset for the whole topic and leaves the local offset field as it was.
	 */
	public void resetTopic(boolean start) throws Exception {
		group.getServerConnection().resetStreamsGroupOffset(group, topic, start);
	}
	
	public void update(long val) throws Exception {
		group.getServerConnection().updateStreamsGroupOffset(group, topic, partition, val);
		// The local value changes only after the server call returns without throwing.
		offset = Long.valueOf(val);
	}
	
	@Override
	public int compareTo(StreamsGroupOffset other) {
		if (this.getGroup().compareTo(other.getGroup()) != 0) {
			return this.getGroup().compareTo(other.getGroup());
		}
		else if (this.getTopic().compareTo(other.getTopic()) != 0) {
			return this.getTopic().compareTo(other.getTopic());
		}
		return this.getPartition().compareTo(other.getPartition());
	}
}
