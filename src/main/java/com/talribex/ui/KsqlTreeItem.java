package com.talribex.ui;

import com.talribex.common.KsqlDB;

/**
 * A BrowserTreeItem for a ksqlDB connection.
 */
public class KsqlTreeItem extends BrowserTreeItem {
	
	/**
	 * Create a new KsqlTreeItem.
	 */
	public KsqlTreeItem(KsqlDB conn) {
		// The KsqlDB connection becomes the user object, which getKsqlDB casts back.
		super(null, conn, true);
	}
	
	/**
	 * @see javax.swing.tree.TreeNode#isLeaf()
	 */
	public boolean isLeaf() {
		return false;
	}
	
	/**
	 * Check if this tree item has any children
	 * @return true if it has children false if not.
	 */
	protected boolean hasChildren() {
		// Always reports children, so the node shows as expandable before anything is loaded.
		return true;
	}
	
	public KsqlDB getKsqlDB() {
		return (KsqlDB)getUserObject();
	}
}
