/*
 * Renders settings tree nodes with the default label and selection styling, then swaps the icon
 * according to the node's panel key. Nodes with no user object, nodes that are not
 * SettingsTreeItem, and items whose key matches no branch keep the default icon.
 */
package com.talribex.ui.settings;

import com.talribex.ui.IconHelper;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class SettingsTreeRenderer extends DefaultTreeCellRenderer {

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

		// DefaultTreeCellRenderer returns itself, so the setIcon calls below change the returned
		// component.
		Component result = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		// Every node must be a DefaultMutableTreeNode, or this cast throws.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
		Object obj = node.getUserObject();

		if (null == obj) {
			return result;
		}

		if (node instanceof SettingsTreeItem) {

			SettingsTreeItem item = (SettingsTreeItem)node;

			if (item.getPanelKey().equals(SettingsPanel.PANELKEY_GENERAL)) {
				setIcon(IconHelper.getSettings());
			} else if (item.getPanelKey().equals(SettingsPanel.PANELKEY_LOGGING)) {
				setIcon(IconHelper.getLogging());
			} else if (item.getPanelKey().equals(SettingsPanel.PANELKEY_CONSUMER)) {
				setIcon(IconHelper.getConsumer());
			} else if (item.getPanelKey().equals(SettingsPanel.PANELKEY_TOPIC)) {
				setIcon(IconHelper.getTopic());
			} else if (item.getPanelKey().equals(SettingsPanel.PANELKEY_VISUALIZATION)) {
				setIcon(IconHelper.getVisualization());
			} else if (item.getPanelKey().equals(SettingsPanel.PANELKEY_SCHEMA)) {
				setIcon(IconHelper.getSubject());
			} else if (item.getPanelKey().equals(SettingsPanel.PANELKEY_JSON)) {
				setIcon(IconHelper.getJson());
			} else if (item.getPanelKey().equals(SettingsPanel.PANELKEY_XML)) {
				setIcon(IconHelper.getXml());
			}
		}

		return result;
	}
}
