/*
 * Tree node that shows the share groups of one server connection under a localized label, and
 * always reports that it has children and is not a leaf, so the tree shows it as expandable before
 * any child is loaded.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.ServerConnection;

/**
 * ShareGroupContainerTreeItem groups share groups in the Browser Tree.
 *
 */
public class ShareGroupContainerTreeItem extends BrowserTreeItem {

	public ShareGroupContainerTreeItem(BrowserTree tree, ServerConnection connection) {
		super(tree, connection, true);
	}

	@Override
	public String toString() {
		return I18NHelper.getUIString("commonui_share_groups");
	}

	@Override
	public boolean isLeaf() {
		return false;
	}

	protected boolean hasChildren() {
		return true;
	}

}
