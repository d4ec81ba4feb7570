package com.talribex.ui.settings;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

/**
 * Tree of the settings pages in the settings dialog; the root is hidden and one page is selected
 * at a time.
 */
public class SettingsTree extends JTree {

	public SettingsTree(DefaultMutableTreeNode root) {
		super(root);
		setRootVisible(false);
		setShowsRootHandles(false);
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		setCellRenderer(new SettingsTreeRenderer());
	}
}
