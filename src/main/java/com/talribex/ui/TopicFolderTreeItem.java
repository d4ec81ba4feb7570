package com.talribex.ui;

import com.talribex.common.topicfolder.TopicFolder;

/**
 * Tree node for a topic folder under a connection's topic container; topics dropped on it move
 * into the folder.
 */
public class TopicFolderTreeItem extends BrowserTreeItem {
	public TopicFolderTreeItem(BrowserTree tree, TopicFolder folder) {
		super(tree, folder, true);
	}

	public TopicFolder getFolder() {
		// Valid only while the user object is still the folder passed to the constructor.
		return (TopicFolder) getUserObject();
	}

	@Override
	public boolean isLeaf() {
		return false;
	}

	/**
	 * Reports children even for an empty folder.
	 */
	protected boolean hasChildren() {
		return true;
	}
}
