/*
 * A browser tree node for a schema registry connection. It is labelled with a localized subjects
 * string and always reports itself as a non-leaf that has children.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.common.SchemaRegistry;

public class SubjectContainerTreeItem extends BrowserTreeItem {
	
	public SubjectContainerTreeItem(BrowserTree tree, SchemaRegistry conn) {
		super(tree, conn, true);
	}

	@Override
	public String toString() {
		// The label comes from a fixed localized string, not from the connection.
		return I18NHelper.getUIString("commonui_subjects");
	}

	@Override
	public boolean isLeaf() {
		return false;
	}

	@Override
	protected boolean hasChildren() {
		return true;
	}
}
