/*
 * Tree node for a server connection that always reports itself as a branch with children;
 * getServerConnection casts back the object handed to the superclass.
 */
package com.talribex.ui;

import com.talribex.model.ServerConnection;

public class ServerConnectionTreeItem extends BrowserTreeItem {
    public ServerConnectionTreeItem(ServerConnection conn) {
        super(null, conn, true);
    }

    public boolean isLeaf() {
        return false;
    }

    protected boolean hasChildren() {
        return true;
    }

    public ServerConnection getServerConnection() {
        return (ServerConnection)getUserObject();
    }
}
