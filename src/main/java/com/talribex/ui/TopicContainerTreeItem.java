/*
 * Tree node labelled with the localized topics string that keeps its server connection and always
 * reports itself as a non-leaf node that has children, whatever the connection holds.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.ServerConnection;

import javax.swing.JTree;

public class TopicContainerTreeItem extends BrowserTreeItem {
	ServerConnection conn;
	
	public TopicContainerTreeItem(JTree tree, ServerConnection conn) {
	  super(tree, conn, true);
	   this.conn = conn;
	}
	
	@Override
	public String toString() {
	  return I18NHelper.getUIString("commonui_topics");
	}
	
	public ServerConnection getServerConnection(){
	  return conn;
	}
	
	@Override
	public boolean isLeaf() {
		return false;
	}

	protected boolean hasChildren() {
		return true;
	}
  
}
