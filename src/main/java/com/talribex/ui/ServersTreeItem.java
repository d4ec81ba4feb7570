/*
 * Wraps a server group as a browser tree node with no parent, labelled by the group's name.
 */
package com.talribex.ui;

import com.talribex.common.servergroup.ServerGroup;

/**
 * Servers tree item
 */
public class ServersTreeItem extends BrowserTreeItem {

    public ServersTreeItem(ServerGroup group) {
        super(null, group, true);
    }

    public ServerGroup getGroup() {
        return (ServerGroup) getUserObject();
    }

    public String toString() {
        return getGroup().getName();
    }


    /**
     * Both overrides are fixed, so even an empty group counts as a non-leaf with children.
     */
    public boolean isLeaf() {
        return false;
    }
    protected boolean hasChildren() {
        return true;
    }
}
