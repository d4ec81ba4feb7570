/*
 * Root tree node for the schema registries, holding no user object, labelled with a localized
 * string and always reported as a branch with children.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;

/**
 * Registries item for tree.
 */

@SuppressWarnings("serial")
public class RegistriesTreeItem extends BrowserTreeItem
{
	public RegistriesTreeItem()
	{
		super(null);
		setAllowsChildren(true);
	}

	@Override
	public String toString()
	{
		return I18NHelper.getUIString("commonui_schema_registry");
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
