package com.talribex.common.servergroup;

import com.talribex.model.ServerConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of server connections in the server tree. Groups nest; the root group has no parent.
 * Child groups come before connections in getChildren, which is the order the trees show.
 */
public class ServerGroup {

	private final Long id;
	private String name;
	/**
	 * Changed only by the group overloads of addChild and removeChild, so a group sits in at most
	 * one childGroups list.
	 */
	private ServerGroup parent;
	private final List<ServerGroup> childGroups = new ArrayList<>();
	private final List<ServerConnection> serverConnections = new ArrayList<>();

	public ServerGroup(Long id, String name) {
		this.id = id;
		this.name = name;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ServerGroup getParent() {
		return parent;
	}

	public boolean isRoot() {
		return null == parent;
	}

	/**
	 * True when the group holds neither groups nor connections.
	 */
	public boolean isEmpty() {
		return childGroups.isEmpty() && serverConnections.isEmpty();
	}

	public List<ServerGroup> getChildGroups() {
		// The live list. Adding to it directly does not set the child's parent, so use addChild.
		return childGroups;
	}

	public List<ServerConnection> getServerConnections() {
		return serverConnections;
	}

	/**
	 * Child groups, then connections, as a new list.
	 */
	public List<Object> getChildren() {
		List<Object> ret = new ArrayList<>(childGroups);
		ret.addAll(serverConnections);
		return ret;
	}

	/**
	 * The connections of this group and of all groups below it.
	 */
	public List<ServerConnection> getAllServerConnections() {
		List<ServerConnection> ret = new ArrayList<>(serverConnections);
		for (ServerGroup child : childGroups) {
			ret.addAll(child.getAllServerConnections());
		}
		return ret;
	}

	/**
	 * Moves the group here from its former parent, if any.
	 */
	public void addChild(ServerGroup group) {
		// Detached from the former parent first, so the group is never listed under two parents.
		if (null != group.parent) {
			group.parent.removeChild(group);
		}
		group.parent = this;
		childGroups.add(group);
	}

	public void removeChild(ServerGroup group) {
		// The parent is cleared only when the group really was a child here.
		if (childGroups.remove(group)) {
			group.parent = null;
		}
	}

	public void addChild(ServerConnection connection) {
		// Adding a connection already in this group has no effect. Connections keep no parent link
		// here, only their group id.
		if (!serverConnections.contains(connection)) {
			serverConnections.add(connection);
		}
	}

	public void removeChild(ServerConnection connection) {
		serverConnections.remove(connection);
	}

	public ServerGroup findChildByName(String name) {
		for (ServerGroup child : childGroups) {
			// The name comparison is case-sensitive, and the first match wins.
			if (child.getName().equals(name)) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Searches this group and every group below it.
	 */
	public ServerGroup findDescendantById(Long id) {
		// Long.equals rather than ==, since boxed ids above 127 need not be the same object.
		if (this.id.equals(id)) {
			return this;
		}
		for (ServerGroup child : childGroups) {
			ServerGroup ret = child.findDescendantById(id);
			if (null != ret) {
				return ret;
			}
		}
		return null;
	}

	/**
	 * True when this group is the given group or lies below it.
	 */
	public boolean isWithin(ServerGroup group) {
		for (ServerGroup g = this; null != g; g = g.parent) {
			// Identity comparison: a different group object with the same id does not count.
			if (g == group) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The groups from the root down to this one, both included.
	 */
	public List<ServerGroup> path() {
		List<ServerGroup> ret = new ArrayList<>();
		for (ServerGroup g = this; null != g; g = g.parent) {
			// Inserting at the front puts the root first, e.g. root, A, B for group B under A.
			ret.add(0, g);
		}
		return ret;
	}

	@Override
	public String toString() {
		return getName();
	}
}
