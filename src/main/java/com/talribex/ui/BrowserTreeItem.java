package com.talribex.ui;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Base node of the browser trees. The user object is the model object the node shows; the
 * expanded flag records that the node's children have been loaded, so a later expansion does not
 * load them again.
 */
public class BrowserTreeItem extends DefaultMutableTreeNode {
	protected JTree tree;
	private boolean expanded;

	public BrowserTreeItem(Object userObject) {
		super(userObject);
	}

	/**
	 * Only this constructor records the tree; the one-argument constructor leaves it null.
	 */
	public BrowserTreeItem(JTree tree, Object userObject, boolean allowsChildren) {
		super(userObject, allowsChildren);
		this.tree = tree;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	/**
	 * Counts only children already added; subclasses override it to report children before they
	 * are loaded.
	 */
	protected boolean hasChildren() {
		return getChildCount() > 0;
	}
}
