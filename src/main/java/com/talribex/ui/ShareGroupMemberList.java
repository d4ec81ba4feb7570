/*
 * Read-only list of a share group's members, filled from the group when one is set and fetched
 * again on refresh. setShareGroup loads with reload set to false and refreshObjectsInt with true.
 * Both clear the table first and select the first row after filling it. A selection change runs
 * the base handling first and then an optional callback.
 */
package com.talribex.ui;

import ca.odell.glazedlists.TextFilterator;

import com.talribex.common.I18NHelper;
import com.talribex.model.ShareGroup;
import com.talribex.model.ShareGroupMember;
import com.talribex.ui.common.GenericContentListPanel;
import com.talribex.ui.common.SoloTableFormat;

import java.util.List;

import javax.swing.ImageIcon;

/**
 * List panel showing the members of a share group.
 *
 */
class ShareGroupMemberList extends GenericContentListPanel<ShareGroupMember> {

	/**
	 * Stays null until setShareGroup is called, and while it is null the table is left empty.
	 */
	private ShareGroup group;

	/**
	 * Optional callback invoked whenever the member selection changes.
	 */
	private final Runnable selectionChangedCallback;

	ShareGroupMemberList(BrowserPanel browserPanel, ImageIcon refreshIcon, ImageIcon printIcon,
			Runnable selectionChangedCallback) {
		super(browserPanel, refreshIcon, printIcon, null, null);
		this.selectionChangedCallback = selectionChangedCallback;
		// Whole rows are selected, never single cells, so getSelectedMembers yields member
		// objects.
		table.setRowSelectionAllowed(true);
		table.setColumnSelectionAllowed(false);
	}

	public void setShareGroup(ShareGroup group) throws Exception {
		this.group = group;
		loadMembers(false);
	}

	private void loadMembers(boolean reload) throws Exception {
		// The table is cleared before the null check, so setting a null group empties the list
		// instead of keeping the old members.
		table.clear();
		if (group == null) {
			return;
		}
		table.addAll(group.getMembers(reload));
		table.selectFirstRow();
	}

	public List<ShareGroupMember> getSelectedMembers() {
		return getSelection();
	}

	/**
	 * Creating and dropping members is not offered from this list, so both operations return
	 * false.
	 */
	@Override
	protected boolean createInt() {
		return false;
	}

	@Override
	protected boolean dropInt() {
		return false;
	}

	@Override
	public void refreshObjectsInt() throws Exception {
		loadMembers(true);
	}

	@Override
	public String getRefreshTooltip() {
		return I18NHelper.getUIString("consumermemberspanel_refresh_members_button_tooltip");
	}

	@Override
	public String getPrintTooltip() {
		return I18NHelper.getUIString("consumermemberspanel_print_members_button_tooltip");
	}

	@Override
	public String getDropTooltip() { return ""; }

	@Override
	public String getCreateTooltip() { return ""; }

	@Override
	public TextFilterator getFilterator() {
		// Filter text is matched against member id, client id, host, rack id and the epoch as a
		// string; for example, typing 7 matches a member whose epoch is 7.
		return (baseList, member) -> {
			ShareGroupMember shareMember = (ShareGroupMember) member;
			baseList.add(shareMember.getMemberId());
			baseList.add(shareMember.getClientId());
			baseList.add(shareMember.getHost());
			baseList.add(shareMember.getRackId());
			baseList.add(String.valueOf(shareMember.getMemberEpoch()));
		};
	}

	@Override
	public SoloTableFormat getEmptyTableFormat() {
		return new ShareGroupMemberTableFormat();
	}

	@Override
	protected void selectionChanged() {
		super.selectionChanged();
		if (selectionChangedCallback != null) {
			selectionChangedCallback.run();
		}
	}
}
