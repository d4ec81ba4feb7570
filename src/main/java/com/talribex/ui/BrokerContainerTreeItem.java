/*
 * Tree node that shows the localized brokers caption for a server connection. It is never a leaf
 * and always reports children, so it can always be expanded.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.ServerConnection;

public class BrokerContainerTreeItem extends BrowserTreeItem
{
	public BrokerContainerTreeItem(BrowserTree tree, ServerConnection conn)
	{
		super(tree, conn, true);
	}
	

	@Override
	public String toString() 
	{
		return I18NHelper.getUIString("commonui_brokers");
	}


	@Override
	public boolean isLeaf()
	{
		return false;
	}
	
	protected boolean hasChildren()
	{
		return true;
	}

}
