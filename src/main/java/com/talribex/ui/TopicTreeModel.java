package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.common.topicfolder.TopicFolder;
import com.talribex.model.ServerConnection;
import com.talribex.model.Topic;
import com.talribex.ui.common.treetable.AbstractTreeTableModel;
import com.talribex.ui.common.treetable.TreeTableModel;

import java.util.Collections;
import java.util.List;

/**
 * Tree-table model of one connection's topics: the connection is the root, its topic folders come
 * first and then the topics outside any folder; a folder holds its own topics.
 */
public class TopicTreeModel extends AbstractTreeTableModel {

	final static int NAME_COL = 0;

	public TopicTreeModel(ServerConnection conn) {
		super(conn);
	}

	/**
	 * Shows another connection; the listeners are told the whole tree changed.
	 */
	public void setRoot(ServerConnection conn) {
		// The root field is set directly; without the event the tree would keep showing the old
		// connection's nodes.
		root = conn;
		fireTreeStructureChanged();
	}

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public int getChildCount(Object node) {
		if (node instanceof ServerConnection) {
			ServerConnection conn = (ServerConnection) node;
			// Must match the order in getChild: folders first, then topics without a folder.
			return conn.getFolders().size() + topicsWithoutFolder(conn).size();
		}
		if (node instanceof TopicFolder) {
			return ((TopicFolder) node).getChildren().size();
		}
		return 0;
	}

	@Override
	public Object getChild(Object node, int index) {
		if (node instanceof ServerConnection) {
			ServerConnection conn = (ServerConnection) node;
			List<TopicFolder> folders = conn.getFolders();
			// Indexes below folders.size() are folders; with 2 folders, index 3 is the second
			// topic without a folder.
			if (index < folders.size()) {
				return folders.get(index);
			}
			// The list is fetched again on each call; an index past its end throws.
			return topicsWithoutFolder(conn).get(index - folders.size());
		}
		if (node instanceof TopicFolder) {
			return ((TopicFolder) node).getTopicAt(index);
		}
		return null;
	}

	/**
	 * The topics are read from the connection's cached list; a failure shows no topics.
	 */
	private List<Topic> topicsWithoutFolder(ServerConnection conn) {
		try {
			return conn.getTopicsWithoutParentFolder();
		} catch (Exception ex) {
			// The failure is printed, not passed on, so the tree shows only the folders.
			ex.printStackTrace();
			return Collections.emptyList();
		}
	}

	@Override
	public Object getValueAt(Object node, int column) {
		// Every node shows its toString in the name column.
		return column == NAME_COL ? String.valueOf(node) : null;
	}

	@Override
	public String getColumnName(int column) {
		return column == NAME_COL ? I18NHelper.getUIString("commonui_name") : "";
	}

	@Override
	public Class getColumnClass(int column) {
		// The name column reports TreeTableModel as its class; any other column reports String.
		return column == NAME_COL ? TreeTableModel.class : String.class;
	}
}
