/*
 * Tree node for a single partition that always reports itself as a leaf with no children, and that
 * also keeps the topic it was created under.
 */
package com.talribex.ui;

import com.talribex.model.Partition;
import com.talribex.model.Topic;

public class PartitionTreeItem extends BrowserTreeItem {
    /**
     * The topic given at construction; the partition itself goes to the superclass as the node's
     * object.
     */
    protected Topic topic;

    public PartitionTreeItem(BrowserTree tree, Topic topic, Partition partition) {
        super(tree, partition, true);
        this.topic = topic;
    }

    public boolean isLeaf() {
        return true;
    }

    protected boolean hasChildren() {
        return false;
    }

    public Topic getTopic() {
        return topic;
    }
}
