/*
 * Wraps a streams group as a browser tree node that always reports itself as a leaf with no
 * children.
 */
package com.talribex.ui;

import com.talribex.model.StreamsGroup;

public class StreamsGroupTreeItem extends BrowserTreeItem {
	
	public StreamsGroupTreeItem(BrowserTree tree, StreamsGroup group) {
		super(tree, group, true);
	}

	@Override
	public boolean isLeaf() {
		return true;
	}

	@Override
	protected boolean hasChildren() {
		return false;
	}
}
