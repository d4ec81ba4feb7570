/*
 * Tree node grouping the connectors of one Kafka Connect cluster, labelled from the UI string
 * bundle.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.common.KafkaConnect;

public class KafkaConnectConnectorContainerTreeItem extends BrowserTreeItem {

    public KafkaConnectConnectorContainerTreeItem(BrowserTree tree, KafkaConnect connect) {
        super(tree, connect, true);
    }

    @Override
    public String toString() {
        return I18NHelper.getUIString("commonui_connectors");
    }

    @Override
    public boolean isLeaf() {
        // Returning false regardless of current children keeps the node expandable before any
        // connector nodes are added.
        return false;
    }

    protected boolean hasChildren() {
        return true;
    }
}
