/*
 * Tree node labelled with the localized queries text for a ksqlDB connection; it always reports
 * being a non-leaf with children, so it shows as expandable.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.common.KsqlDB;

public class KsqlQueryContainerTreeItem extends BrowserTreeItem
{

	public KsqlQueryContainerTreeItem(BrowserTree tree,KsqlDB ksqlDB)
	{
		super(tree,ksqlDB,true);
	}
	
	@Override
	public String toString()
	{
		return I18NHelper.getUIString("commonui_queries");
	}
	
	@Override
	public boolean isLeaf()
	{
		return false;
	}
	
	protected boolean hasChildren()	{ return true; }
}
