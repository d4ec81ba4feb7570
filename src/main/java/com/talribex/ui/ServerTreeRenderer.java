package com.talribex.ui;

import com.talribex.common.servergroup.ServerGroup;
import com.talribex.model.ServerConnection;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the server tree-table's tree: groups by name with the folder icon, connections with
 * the connected or disconnected server icon.
 */
public class ServerTreeRenderer extends DefaultTreeCellRenderer {
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		// The default sets the text and the leaf or folder icon; the branches below only replace
		// them.
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		if (value instanceof ServerGroup) {
			setText(((ServerGroup) value).getName());
			// Groups get the folder icon by expanded state, even a group with no children.
			setIcon(expanded ? getOpenIcon() : getClosedIcon());
		} else if (value instanceof ServerConnection) {
			// Connections keep the default text and get only a state icon.
			setIcon(((ServerConnection) value).isConnected() ? IconHelper.getServerConnected() : IconHelper.getServerDisconnected());
		}
		return this;
	}
}
