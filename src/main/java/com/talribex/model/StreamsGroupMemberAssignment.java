/*
 * Describes one partition assigned to a streams group member within a subtopology, with a type
 * string.
 */
package com.talribex.model;

public class StreamsGroupMemberAssignment {

	/**
	 * The three type values used for assignments. The constructor stores any string given and does
	 * not check it against these.
	 */
	public final static String ACTIVE = "active";
	public final static String STANDBY = "standby";
	public final static String WARMUP = "warmup";


	private final String type;
	private final String subtopologyId;
	private final int partition;
	
	public StreamsGroupMemberAssignment(String type, String subtopologyId, int partition) {
		super();
		this.type = type;
		this.subtopologyId = subtopologyId;
		this.partition = partition;
	}

	public String getType() {
		return type;
	}

	public String getSubtopologyId() {
		return subtopologyId;
	}

	public int getPartition() {
		return partition;
	}
}
