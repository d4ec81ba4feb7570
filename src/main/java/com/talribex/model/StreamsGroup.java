/*
 * Models a streams-type consumer group whose members and offsets are fetched from the group's
 * server connection. Each list is cached after its first fetch, and a reload request fetches it
 * again.
 */
package com.talribex.model;

import java.util.List;

import org.apache.kafka.common.GroupType;

public class StreamsGroup extends ConsumerGroup {

	private List<StreamsGroupMember> members;
	private List<StreamsGroupOffset> offsets;
	
	public StreamsGroup(String name) {
		super(name, GroupType.STREAMS);
	}

	public List<StreamsGroupMember> getMembers(boolean reload) throws Exception {
		// A null list means it was never loaded, so the first call fetches even when reload is
		// false.
		if ((members == null) || (reload)) {
			members = getServerConnection().getStreamsMembers(this);
		}
		return members;
	}

	public List<StreamsGroupOffset> getOffsets(boolean reload) throws Exception {
		if ((offsets == null) || (reload)) {
			offsets = getServerConnection().getStreamsGroupOffsets(this);
		}
		return offsets;
	}

	/**
	 * Deleting on the server leaves the cached members and offsets in place.
	 */
	public void delete() throws Exception {
		getServerConnection().deleteStreamsGroup(this);
	}
}
