/*
 * Top-level tree node for Kafka Connect clusters, labelled from the UI string bundle and always
 * reported as a non-leaf with children, so it stays expandable even when empty.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;

public class KafkaConnectClustersTreeItem extends BrowserTreeItem {

    public KafkaConnectClustersTreeItem() {
        super(null);
        setAllowsChildren(true);
    }

    @Override
    public String toString() {
        return I18NHelper.getUIString("commonui_kafka_connect");
    }

    @Override
    public boolean isLeaf() {
        return false;
    }

    protected boolean hasChildren() {
        return true;
    }
}
