/*
 * Tree node for one SchemaRegistry, which is handed to the parent constructor and read back from
 * the node's user object; it is labelled with the registry name and always treated as an
 * expandable branch.
 */
package com.talribex.ui;

import com.talribex.common.SchemaRegistry;

/**
 * Registry item for tree.
 */

@SuppressWarnings("serial")
public class RegistryTreeItem extends BrowserTreeItem
{
	public RegistryTreeItem(SchemaRegistry registry)
	{
		super(null, registry, true);
	}
	
	public SchemaRegistry getRegistry()
	{
		return (SchemaRegistry) this.getUserObject();
	}

	@Override
	public String toString()
	{
		return getRegistry().getName();
	}
	
	@Override
	public boolean isLeaf()
	{
		return false;
	}

	@Override
	protected boolean hasChildren()
	{
		return true;
	}
}
