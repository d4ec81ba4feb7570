package com.talribex.ui;

import com.talribex.model.Broker;

/**
 * Leaf tree node for one broker; the broker is the node's user object.
 */
public class BrokerTreeItem extends BrowserTreeItem {
	public BrokerTreeItem(BrowserTree tree, Broker broker) {
		// Allows children, yet isLeaf and hasChildren below always report none.
		super(tree, broker, true);
	}

	@Override
	public boolean isLeaf() {
		return true;
	}

	protected boolean hasChildren() {
		return false;
	}
}
