/*
 * Tabbed view of one share group, with a members tab and an offsets tab. Only the tab on screen
 * gets the group: setShareGroup stores it and calls tabChanged, and switching tabs calls
 * tabChanged again, so the newly shown panel gets the stored group. Load failures are logged and
 * shown in a dialog, and the cursor goes back to default either way.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.ShareGroup;
import com.talribex.ui.common.UIUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Content panel that shows a share group's members and offsets tabs.
 *
 */
public class ShareGroupContentPanel extends AbstractConsumerGroupContentPanel {

	private static final Logger LOG = LoggerFactory.getLogger(ShareGroupContentPanel.class);

	private final ShareGroupMembersPanel membersPanel;
	private final ShareGroupOffsetsPanel offsetsPanel;

	private ShareGroup group;

	public ShareGroupContentPanel(BrowserPanel browserPanel) {
		List<JButton> buttons = new ArrayList<>();
		// This edit button is passed only to the offsets panel, as an extra button in its query
		// bar.
		buttons.add(UIUtils.setQueryPanelButton(new JButton(IconHelper.getEdit())));

		this.membersPanel = new ShareGroupMembersPanel(browserPanel);
		this.offsetsPanel = new ShareGroupOffsetsPanel(browserPanel, IconHelper.getRefresh(), IconHelper.getPrint(), buttons);

		tabbedPane.add(I18NHelper.getUIString("commonui_members"), membersPanel);
		tabbedPane.add(I18NHelper.getUIString("commonui_offsets"), offsetsPanel);

		// Registered after both tabs are added, so adding the tabs doesn't trigger a load before
		// any group is set.
		tabbedPane.addChangeListener(Event -> tabChanged());
	}

	public void setShareGroup(ShareGroup group) {
		// Compares references: passing the same instance again returns without reloading, while a
		// different instance of the same group does reload.
		if (this.group == group) {
			return;
		}

		this.group = group;
		setGroup(group);
		tabChanged();
	}

	private void tabChanged() {
		Component panel = tabbedPane.getSelectedComponent();

		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			if (panel == membersPanel) {
				membersPanel.setShareGroup(group);
				setGroup(group);
			} else if (panel == offsetsPanel) {
				offsetsPanel.setShareGroup(group);
			}
		}
		catch (Exception ex) {
			LOG.error("Error changing tab", ex);
			MessageDialog.showExceptionDialog(this, ex, "genericcontentpanel_error_loading_objects");
		}
		finally {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}
}
