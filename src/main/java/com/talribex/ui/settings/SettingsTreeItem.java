package com.talribex.ui.settings;

import com.talribex.common.I18NHelper;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A settings page in the settings tree. The user object is the panel key, which names the page's
 * card; the label is read from the given message key.
 */
public class SettingsTreeItem extends DefaultMutableTreeNode {
	private final String labelKey;

	public SettingsTreeItem(String panelKey, String labelKey) {
		super(panelKey, false);
		this.labelKey = labelKey;
	}

	public String getPanelKey() {
		return (String)getUserObject();
	}

	@Override
	public String toString() {
		return I18NHelper.getUIString(labelKey);
	}
}
