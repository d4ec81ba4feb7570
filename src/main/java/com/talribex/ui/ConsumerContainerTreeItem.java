package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.ServerConnection;

/**
 * Tree node grouping the consumers of one connection; it always reports children so the tree
 * offers to expand it before the consumers are loaded.
 */
public class ConsumerContainerTreeItem extends BrowserTreeItem {
	public ConsumerContainerTreeItem(BrowserTree tree, ServerConnection conn) {
		super(tree, conn, true);
	}

	@Override
	public String toString() {
		// Shows a fixed label instead of the connection's own text.
		return I18NHelper.getUIString("commonui_consumers");
	}

	@Override
	public boolean isLeaf() {
		return false;
	}

	protected boolean hasChildren() {
		return true;
	}
}
