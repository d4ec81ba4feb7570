package com.talribex.ui;

import javax.swing.MenuSelectionManager;
import javax.swing.plaf.basic.BasicCheckBoxMenuItemUI;

/**
 * Check box menu item UI that toggles the item without closing its popup, so several filter items
 * can be switched in one go.
 */
class StayOpenCheckBoxMenuItemUI extends BasicCheckBoxMenuItemUI {
	/**
	 * doClick(0) toggles the item and fires its action with no pressed delay.
	 */
	@Override
	protected void doClick(MenuSelectionManager msm) {
		// The default clears the menu selection, which closes the popup; only the click is kept.
		menuItem.doClick(0);
	}
}
