package com.talribex.ui;

import com.talribex.common.SchemaRegistry;

/**
 * Represents an {@link SchemaRegistry} in the browser tree.
 * <p>
 * The {@link #isLeaf()} will always return {@code false}.
 *
 */
public class SchemaRegistryTreeItem extends BrowserTreeItem
{

    /**
     * The constructor
     *
     * @param conn
     */
    public SchemaRegistryTreeItem(final SchemaRegistry conn)
    {
        // The true flag is passed to the superclass together with the registry as the node's user
        // object.
        super(null, conn, true);
    }

    /**
     * Always returns false
     */
    @Override
    public boolean isLeaf()
    {
        // Never a leaf, even before its children are loaded, so the tree always offers to expand
        // it.
        return false;
    }

    @Override
    protected boolean hasChildren()
    {
        return true;
    }

    /**
     * @return the {@link SchemaRegistry} that this node represents
     */
    public SchemaRegistry getSchemaRegistry()
    {
        // The cast holds because the constructor stores a SchemaRegistry as the user object.
        return (SchemaRegistry) getUserObject();
    }
}
