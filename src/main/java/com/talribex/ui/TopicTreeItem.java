package com.talribex.ui;

import com.talribex.model.Topic;

import javax.swing.JTree;

/**
 * Tree node for one topic. In the browser tree it expands to its partition container; where
 * children are not allowed (the topic picker tree) it is a leaf.
 */
public class TopicTreeItem extends BrowserTreeItem {
	public TopicTreeItem(JTree tree, Topic topic, boolean allowsChildren) {
		super(tree, topic, allowsChildren);
	}

	@Override
	public boolean isLeaf() {
		// A leaf exactly when children are not allowed, however many have been loaded.
		return !getAllowsChildren();
	}

	protected boolean hasChildren() {
		return getAllowsChildren();
	}
}
