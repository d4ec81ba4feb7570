/*
 * Holds one streams group member's identity fields, which never change after construction, and a
 * list of typed assignments that grows as callers add to it.
 */
package com.talribex.model;

import java.util.ArrayList;
import java.util.List;

public class StreamsGroupMember {	
	private final String memberId;
	private final String clientId;
    private final String host;
    private final String rackId;
    private final int memberEpoch;

	/**
	 * The list starts empty and is filled through addAssignment. The getter returns this same list
	 * rather than a copy, so changes made through it show up here.
	 */
	private final List<StreamsGroupMemberAssignment> assignments = new ArrayList<StreamsGroupMemberAssignment>();

	public StreamsGroupMember(String memberId, String clientId, String host,
			String rackId, int memberEpoch) {
		super();
		this.memberId = memberId;
		this.clientId = clientId;
		this.host = host;
		this.rackId = rackId;
		this.memberEpoch = memberEpoch;
	}

	public String getMemberId() {
		return memberId;
	}

	public String getClientId() {
		return clientId;
	}

	public String getHost() {
		return host;
	}

	public String getRackId() {
		return rackId;
	}

	public int getMemberEpoch() {
		return memberEpoch;
	}

	public List<StreamsGroupMemberAssignment> getAssignments() {
		return assignments;
	}
	
	/**
	 * Appends without checking for duplicates or assignment type.
	 */
	public void addAssignment(StreamsGroupMemberAssignment assignment) {
		assignments.add(assignment);
	}
}
