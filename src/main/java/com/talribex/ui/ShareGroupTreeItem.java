/*
 * Shows a share group as a tree node that never expands, because it always reports being a leaf
 * with no children.
 */
package com.talribex.ui;

import com.talribex.model.ShareGroup;

public class ShareGroupTreeItem extends BrowserTreeItem {
	public ShareGroupTreeItem(BrowserTree tree, ShareGroup group) {
		super(tree, group, true);
	}

	@Override
	public boolean isLeaf() {
		return true;
	}

	protected boolean hasChildren() {
		return false;
	}
}
