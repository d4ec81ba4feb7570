package com.talribex.ui;

import com.talribex.model.Consumer;

/**
 * <p><b>Description:</b> A tree item to represent a kafka Consumer.</p>
 */
public class ConsumerTreeItem extends BrowserTreeItem
{
    /**
     * Creates a new ConsumerTreeItem instance
     * 
     * @param tree tree
     * @param consumer consumer 
     */
    public ConsumerTreeItem(BrowserTree tree, Consumer consumer)
    {
        // true is passed to the BrowserTreeItem constructor together with the consumer.
        super(tree, consumer, true);
    }

    /**
     * Method to see if the consumer is a leaf node.
     * 
     * @return true if no children
     */
    @Override
    public boolean isLeaf()
    {
        // A consumer is always a leaf node, so the tree never offers to expand it.
        return true;
    }

    /** 
     * Method to see if the item has children.
     */
    protected boolean hasChildren()
    {
        return false;
    }
}
