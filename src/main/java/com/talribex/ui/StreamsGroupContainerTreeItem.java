/*
 * A browser tree node under a connection that holds its streams groups; it shows a localised label
 * and always reports itself as a non-leaf with children, so the tree offers to expand it.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.ServerConnection;

public class StreamsGroupContainerTreeItem extends BrowserTreeItem {

    public StreamsGroupContainerTreeItem(BrowserTree tree, ServerConnection connection) {
        super(tree, connection, true);
    }

    @Override
    public String toString() {
        return I18NHelper.getUIString("commonui_streams_groups");
    }

    @Override
    public boolean isLeaf() {
        return false;
    }

    protected boolean hasChildren() {
        return true;
    }
}
