package com.talribex.model;

import com.talribex.favorites.FavoritesNode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;

import org.apache.kafka.common.GroupType;

/**
 * A share or streams group on one server connection. Subclasses load members and offsets.
 */
public abstract class ConsumerGroup implements Comparable<ConsumerGroup> {

	private final String name;
	private final GroupType groupType;
	private ServerConnection serverConnection;

	/**
	 * Starts as "" so getState never returns null, even before setState.
	 */
	private String state = "";
	private int memberCount;
	/**
	 * Starts empty, so getTopicsCsv gives "" before setTopics is called.
	 */
	private List<String> topics = new ArrayList<>();
	private Coordinator coordinator;

	protected ConsumerGroup(String name, GroupType groupType) {
		this.name = name;
		this.groupType = groupType;
	}

	public String getName() {
		return name;
	}

	public ServerConnection getServerConnection() {
		return serverConnection;
	}

	public void setServerConnection(ServerConnection serverConnection) {
		this.serverConnection = serverConnection;
	}

	public String getState() {
		return state;
	}

	/**
	 * Null is stored as an empty string, so state is never null.
	 */
	public void setState(String state) {
		this.state = state == null ? "" : state;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	/**
	 * Copies the input into a new sorted list; a null input yields an empty list.
	 */
	public void setTopics(Collection<String> topics) {
		// A new list each time, so no list handed in earlier stays attached. Duplicates are kept.
		this.topics = new ArrayList<>();
		if (topics != null) {
			this.topics.addAll(topics);
		}
		Collections.sort(this.topics);
	}

	/**
	 * Example: topics "a" and "b" give "a, b"; no topics gives an empty string.
	 */
	public String getTopicsCsv() {
		StringJoiner joiner = new StringJoiner(", ");
		for (String topic : topics) {
			joiner.add(topic);
		}
		return joiner.toString();
	}

	public Coordinator getCoordinator() {
		return coordinator;
	}

	public void setCoordinator(Coordinator coordinator) {
		this.coordinator = coordinator;
	}

	/**
	 * Type code of the favorites store: 13 for share groups, 14 for streams groups.
	 */
	public int getFavoriteType() {
		// Any type other than SHARE maps to the streams group code.
		return groupType == GroupType.SHARE ? FavoritesNode.TYPE_SHARE_GROUP : FavoritesNode.TYPE_STREAMS_GROUP;
	}

	/**
	 * Example: connection id 7 and group "g1" give "7###g1".
	 */
	public String getFavoriteUserObject() {
		// The server connection must be set first, or this throws NullPointerException.
		return serverConnection.getId() + "###" + name;
	}

	public abstract void delete() throws Exception;

	/**
	 * Ordered by connection, then by name.
	 */
	@Override
	public int compareTo(ConsumerGroup other) {
		// Both groups need a server connection, or sorting throws NullPointerException.
		int ret = serverConnection.compareTo(other.getServerConnection());
		if (ret != 0) {
			return ret;
		}
		return name.compareTo(other.getName());
	}

	/**
	 * The same kind of group on the same connection with the same name, so a reloaded list
	 * matches the groups already shown.
	 */
	@Override
	public boolean equals(Object other) {
		// Groups of different subclasses are never equal, even with the same connection and name.
		// groupType itself is not compared.
		return other != null && other.getClass() == getClass() && compareTo((ConsumerGroup) other) == 0;
	}

	@Override
	public int hashCode() {
		// Uses only the name, which still agrees with equals. Same-named groups on different
		// connections share a hash but stay unequal.
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
