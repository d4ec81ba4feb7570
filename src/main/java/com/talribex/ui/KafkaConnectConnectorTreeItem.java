/*
 * Tree node that holds one connector as its user object; isLeaf always returns true, so it has no
 * children.
 */
package com.talribex.ui;

import com.talribex.model.KafkaConnectConnector;

public class KafkaConnectConnectorTreeItem extends BrowserTreeItem {

    public KafkaConnectConnectorTreeItem(BrowserTree tree, KafkaConnectConnector connector) {
        super(tree, connector, false);
    }

    public KafkaConnectConnector getConnector() {
        // The cast relies on the user object being the connector given to the constructor.
        return (KafkaConnectConnector) getUserObject();
    }

    @Override
    public boolean isLeaf() {
        return true;
    }
}
