/*
 * Shows server groups, their server connections and, once a connection is live, a container node
 * that lists its topics. The constructor builds the group hierarchy from the environment's server
 * group manager and expands each group that has children. Topics load when a node is expanded.
 * Expanding a connection node connects through a connection dialog if needed, adds the container
 * node and fills it with topics. Expanding a container node connects directly and lists its
 * topics. Nodes are found by user object plus exact node class, and each node's expanded flag
 * keeps it from loading twice.
 */
package com.talribex.ui.common;

import com.talribex.common.Environment;
import com.talribex.common.servergroup.ServerGroup;
import com.talribex.model.ServerConnection;
import com.talribex.model.Topic;
import com.talribex.ui.AsyncConnectionDialog;
import com.talribex.ui.BrowserTreeItem;
import com.talribex.ui.BrowserTreeRenderer;
import com.talribex.ui.MessageDialog;
import com.talribex.ui.ServerConnectionTreeItem;
import com.talribex.ui.ServersTreeItem;
import com.talribex.ui.TopicContainerTreeItem;
import com.talribex.ui.TopicTreeItem;

import java.awt.Cursor;
import java.awt.Frame;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class TopicTree extends JTree {
	private DefaultMutableTreeNode root;
	private Frame parentFrame;

	public TopicTree(Frame parentFrame, DefaultMutableTreeNode root) {
		super(root);
		Environment env = Environment.getEnv();

		this.parentFrame = parentFrame;
		this.root = root;
		// The root stays hidden, so the top-level group nodes appear as roots and get their own
		// expand handles.
		setRootVisible(false);
		setShowsRootHandles(true);
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		putClientProperty("JTree.lineStyle", "Angled");
		setCellRenderer(new BrowserTreeRenderer());

		// The groups are built before the expansion listener is added, so the expandPath calls
		// inside addGroup do not start any loading.
		addGroup(env.getServerGroupManager().getRoot(), root);

		addTreeExpansionListener(new TreeExpansionListener() {
			@Override
			public void treeCollapsed(TreeExpansionEvent e) {
			}

			@Override
			public void treeExpanded(TreeExpansionEvent event) {
				expandTree(event);
			}
		});
	}

	private void expandTree(TreeExpansionEvent e) {
		try {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.getPath().getLastPathComponent();
			
			// The finally block restores the default cursor on every path, including the early
			// return and any failure.
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// A node already marked expanded has been loaded, so opening it again does nothing.
			if (node instanceof BrowserTreeItem && ((BrowserTreeItem)node).isExpanded()) {
				return;
			} else if (node instanceof TopicContainerTreeItem) {
				expandTopicContainer((TopicContainerTreeItem)node);
			} else if (node instanceof ServerConnectionTreeItem) {
				expandServerConnection((ServerConnectionTreeItem)node);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			MessageDialog.showExceptionDialog(parentFrame, ex, "browsertree_error_expanding_title");
		} finally {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Returns false when connecting did not succeed, and true when the node was already loaded or
	 * has just been filled.
	 */
	private boolean expandServerConnection(ServerConnectionTreeItem parent) throws Exception {
		if (parent.isExpanded()) {
			return true;
		}
		ServerConnection temp = (ServerConnection)parent.getUserObject();

		if (!temp.isConnected()) {
			if (false == connectServerConnection(temp)) {
				return false;
			}
		}
		// The container must exist before the topics are added, because topicAdded does nothing
		// when it finds no container node.
		serverConnectionConnected(temp);
		for (Topic topic : temp.getTopics(false)) {
			topicAdded(topic);
		}

		return true;
	}
	
	void expandTopicContainer(TopicContainerTreeItem parent) throws Exception {
		if (parent.isExpanded()) {
			return;
		}
		ServerConnection conn = (ServerConnection)parent.getUserObject();

		if (!conn.isConnected()) {
			// Unlike a connection node, this connects with no dialog; any exception goes up to
			// expandTree, which reports it.
			conn.connect();
		}
		List<Topic> topics = conn.getTopics(false);
		
		for (Topic temp : topics) {
			topicAdded(temp);
		}

		// Refreshes once more only when topics were added; topicAdded already refreshes the
		// container for each topic.
		if (topics.size() > 0) {
			((DefaultTreeModel)getModel()).nodeStructureChanged(parent);
		}

		parent.setExpanded(true);
	}

	public void topicAdded(Topic temp) {
		ServerConnection conn = temp.getServerConnection();
		// The container is found by its connection and by exact class TopicContainerTreeItem; a
		// subclass node would not match.
		DefaultMutableTreeNode parent = findTreeNode(root, TopicContainerTreeItem.class, conn);

		if (null != parent) {
			boolean wasEmpty = parent.getChildCount() < 1;

			// A topic equal to one already listed is not added again, but the container's
			// structure is still refreshed.
			if (wasEmpty || findTreeNode(parent, TopicTreeItem.class, temp) == null) {
				TopicTreeItem newItem = new TopicTreeItem(this, temp, false);
				parent.add(newItem);
			}
			((DefaultTreeModel)getModel()).nodeStructureChanged(parent);
		}
	}

	/**
	 * Each group becomes a ServersTreeItem whose child groups are added before its connections, so
	 * subgroups appear above the servers.
	 */
	private void addGroup(ServerGroup group, DefaultMutableTreeNode parent) {
		ServersTreeItem serversTreeItem = new ServersTreeItem(group);

		parent.add(serversTreeItem);
		for (ServerGroup temp : group.getChildGroups()) {
			addGroup(temp, serversTreeItem);
		}
		for (ServerConnection serverConnection : group.getServerConnections()) {
			addServerConnection(serverConnection, serversTreeItem);
			// A connection that is already live gets its container node at once; its topics still
			// load only when the container is expanded.
			if (serverConnection.isConnected()) {
				serverConnectionConnected(serverConnection);
			}
		}
		((DefaultTreeModel)getModel()).nodeStructureChanged(parent);
		// Only groups with children are expanded.
		if (serversTreeItem.getChildCount() > 0) {
			expandPath(new TreePath(serversTreeItem.getPath()));
		}
	}

	private void addServerConnection(ServerConnection temp, DefaultMutableTreeNode parent) {
		ServerConnectionTreeItem newItem = new ServerConnectionTreeItem(temp);

		parent.add(newItem);
	}

	public void serverConnectionConnected(ServerConnection temp) {
		BrowserTreeItem parent = (BrowserTreeItem)TreeUtils.findTreeNode(root, temp);
		
		// The container is added only while the connection node has no children, so repeated calls
		// (from expansion or selectTopic) add it once.
		if (null != parent && parent.getChildCount() <= 0) {
			parent.add(new TopicContainerTreeItem(this, temp));
			((DefaultTreeModel)getModel()).nodeStructureChanged(parent);
			parent.setExpanded(true);
			revalidate();
			repaint();
		}
	}

	/**
	 * Searches breadth-first from start and returns the first node nearest to it whose user object
	 * equals userObject and whose class is exactly klass; null if none.
	 */
	public DefaultMutableTreeNode findTreeNode(DefaultMutableTreeNode start, Class klass, Object userObject) {
		Enumeration nodes = start.breadthFirstEnumeration();

		while (nodes.hasMoreElements()) {
			DefaultMutableTreeNode temp = (DefaultMutableTreeNode)nodes.nextElement();
			Object userObj = temp.getUserObject();

			if (userObj != null && userObj.equals(userObject) && temp.getClass().equals(klass)) {
				return temp;
			}
		}
		return null;
	}

	private boolean connectServerConnection(ServerConnection temp) {
		if (null == temp) {
			return false;
		}
		
		try {
			// Works as a toggle: a live connection is disconnected and counted as success. The
			// expansion path calls this only for connections that are not live.
			if (temp.isConnected()) {
				temp.disconnect();
				return true;
			}
			return connect(temp);
		} catch (Exception ex) {
			// The error is shown here and not rethrown, so the caller only sees false.
			MessageDialog.showExceptionDialog(parentFrame, ex, "serverscontentpanel_error_connecting");
		}
		return false;
	}


	protected boolean connect(ServerConnection temp) throws Exception {
		return connect(parentFrame, temp);
	}

	public static boolean connect(Frame parent, ServerConnection temp) throws Exception {
		AsyncConnectionDialog dialog = new AsyncConnectionDialog(parent, temp);
		
		dialog.show(temp);
		
		// An exception captured by the dialog is rethrown; otherwise the result is the dialog's
		// connected flag.
		if (dialog.getException() != null) {
			throw dialog.getException();
		}
		return dialog.connected();
	}

	public Topic getSelectedTopic() {
		Object o = getSelectedUserObject();

		return (o instanceof Topic ? (Topic)o : null);
	}
	
	public void selectTopic(Topic topic) {
		if (topic == null) {
			return;
		}
		DefaultMutableTreeNode topicNode;

		// Makes sure the container and the topic node exist, without connecting, so the lookup
		// below can find the topic.
		serverConnectionConnected(topic.getServerConnection());
		topicAdded(topic);
		topicNode = findTreeNode(root, TopicTreeItem.class, topic);
		if (topicNode == null) {
			return;
		}
		// Expands the topic's parent so the node is visible before it is selected and scrolled to.
		if ((DefaultMutableTreeNode)topicNode.getParent() != null) {
			expandPath(new TreePath(((DefaultMutableTreeNode)topicNode.getParent()).getPath()));
		}
		TreePath  path = new TreePath(topicNode.getPath());
		setSelectionPath(path);
		scrollPathToVisible(path); // This will scroll to the selected item
		if (null == getSelectionPath()) {
			// Selection did not stick, select and scroll again
			setSelectionPath(path);
			scrollPathToVisible(path);
		}
	}

	/**
	 * Returns null when nothing is selected; otherwise the selected node's user object, of
	 * whatever type.
	 */
	public Object getSelectedUserObject() {
		TreePath   path = getSelectionModel().getSelectionPath();
		DefaultMutableTreeNode node = null;

		if (null != path) {
			node = (DefaultMutableTreeNode)path.getLastPathComponent();
		}

		if (null != node) {
			return node.getUserObject();
		}
		return null;
	}
}
