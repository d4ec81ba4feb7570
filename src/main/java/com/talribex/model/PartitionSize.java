/*
 * Immutable pair of a partition and its message count, both fixed in the constructor and read back
 * unchanged.
 */
package com.talribex.model;

/**
 * The message count of one partition.
 */
public class PartitionSize {

	private final Partition partition;
	private final long size;

	public PartitionSize(Partition partition, long size) {
		this.partition = partition;
		this.size = size;
	}

	public Partition getPartition() {
		return partition;
	}

	public long getSize() {
		return size;
	}
}
