package com.talribex.model;

import java.util.List;

/**
 * A ZooKeeper node of a server connection. The path is built from the parent's path; a node
 * without a parent is a child of the root "/".
 */
public class ZookeeperNode {

	private final ServerConnection serverConnection;
	private final ZookeeperNode parent;
	private final String name;

	public ZookeeperNode(ServerConnection serverConnection, ZookeeperNode parent, String name) {
		this.serverConnection = serverConnection;
		this.parent = parent;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Example: "brokers" under "/kafka" gives "/kafka/brokers"; "kafka" without a parent gives
	 * "/kafka".
	 */
	public String getPath() {
		// Recomputed on every call by walking up the parent chain, so the cost grows with depth.
		return (parent == null ? "" : parent.getPath()) + "/" + name;
	}

	public List<ZookeeperNode> getChildren() {
		// Asks the server connection on each call; nothing is cached in the node.
		return serverConnection.getZookeeperNodes(this);
	}

	public String getValue() {
		return serverConnection.getZookeeperNodeValue(this);
	}

	@Override
	public String toString() {
		return name;
	}
}
