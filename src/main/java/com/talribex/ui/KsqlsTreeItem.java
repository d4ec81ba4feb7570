package com.talribex.ui;

import com.talribex.common.I18NHelper;

/**
 * Root tree item for {@link KsqlTreeItem}s.
 */
public class KsqlsTreeItem extends BrowserTreeItem {
	
	/**
	 * Create a new KsqlsTreeItem
	 */
	public KsqlsTreeItem() {
		// Has no user object; the label comes from toString instead.
		super(null);
		setAllowsChildren(true);
	}
	
	/**
	 * Override toString to return a suitably internationalized string.
	 * @return the string to display for this item
	 */
	public String toString() {
		// Displayed label for the tree node, localized on each call.
		return I18NHelper.getUIString("commonui_ksqldb");
	}
	
	/**
	 * @see javax.swing.tree.TreeNode#isLeaf()
	 */
	public boolean isLeaf() {
		return false;
	}
	
	/**
	 * Check if we have children
	 */
	protected boolean hasChildren() {
		// Always reports children, so the root shows as expandable even when it is empty.
		return true;
	}
	
}
