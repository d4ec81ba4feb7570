/*
 * Models a share-type consumer group whose members and offsets are fetched from the group's server
 * connection. Each list is fetched on first request and cached until a caller asks for a reload.
 */
package com.talribex.model;

import java.util.List;

import org.apache.kafka.common.GroupType;

public class ShareGroup extends ConsumerGroup {

	private List<ShareGroupMember> members;
	private List<ShareGroupOffset> offsets;
	
	public ShareGroup(String name) {
		super(name, GroupType.SHARE);
	}

	public List<ShareGroupMember> getMembers(boolean reload) throws Exception {
		// A null list means it was never loaded, so the first call fetches even when reload is
		// false.
		if ((members == null) || (reload)) {
			members = getServerConnection().getShareMembers(this);
		}
		return members;
	}

	public List<ShareGroupOffset> getOffsets(boolean reload) throws Exception {
		if ((offsets == null) || (reload)) {
			offsets = getServerConnection().getShareGroupOffsets(this);
		}
		return offsets;
	}

	/**
	 * Deleting on the server leaves the cached members and offsets in place.
	 */
	public void delete() throws Exception {
		getServerConnection().deleteShareGroup(this);
	}
}
