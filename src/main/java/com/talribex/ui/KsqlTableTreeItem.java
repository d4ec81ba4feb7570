package com.talribex.ui;

import com.talribex.model.KsqlTable;

/**
 * A leaf BrowserTreeItem for a ksqlDB table.
 */
public class KsqlTableTreeItem extends BrowserTreeItem {
	
	/**
	 * Create a new KsqlTableTreeItem.
	 */
	public KsqlTableTreeItem(BrowserTree tree, KsqlTable table) {
		// The false flag is passed through to BrowserTreeItem together with the table, which
		// becomes the user object.
		super(tree, table, false);
	}
	
	public KsqlTable getTable() {
		// Casts the user object, so it depends on the constructor having stored a KsqlTable.
		return (KsqlTable)this.getUserObject();
	}
	
	public boolean isLeaf() {
		return true;
	}
	
}
