package com.talribex.ui;

import com.talribex.common.topicfolder.TopicFolder;
import com.talribex.model.ServerConnection;
import com.talribex.model.Topic;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the topics tree-table's tree: the connection with its server icon, folders with the
 * folder icon and topics with the topic icon.
 */
public class TopicTreeRenderer extends DefaultTreeCellRenderer {
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		// Default text and icon are set first; the branches below replace only the icon.
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		if (value instanceof ServerConnection) {
			setIcon(((ServerConnection) value).isConnected() ? IconHelper.getServerConnected() : IconHelper.getServerDisconnected());
		} else if (value instanceof TopicFolder) {
			// Folders get the open or closed icon even when empty, instead of the leaf icon.
			setIcon(expanded ? getOpenIcon() : getClosedIcon());
		} else if (value instanceof Topic) {
			// Topics always get the topic icon, whether or not they have children.
			setIcon(IconHelper.getTopic());
		}
		return this;
	}
}
