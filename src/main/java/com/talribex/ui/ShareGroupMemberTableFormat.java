/*
 * Five-column table format for share group members, showing member id, client id, host, rack and
 * member epoch under localized headers.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.ShareGroupMember;
import com.talribex.ui.common.SoloTableFormat;

/**
 * Table format for the list of share group members.
 *
 */
class ShareGroupMemberTableFormat implements SoloTableFormat {

	/**
	 * Indexes 0 to 4 must stay in step with the count of 5 returned by getColumnCount and with
	 * both switch statements.
	 */
	static final int MEMBER_ID_COL   = 0;
	static final int CLIENT_ID_COL   = 1;
	static final int HOST_COL        = 2;
	static final int RACK_COL        = 3;
	static final int MEMBER_EPOCH_COL = 4;

	@Override
	public int getColumnCount() {
		return 5;
	}

	public Object getColumnValue(Object baseObject, int column) {
		// A row that isn't a member gives null in every column, and an unknown column index gives
		// an empty string.
		if (!(baseObject instanceof ShareGroupMember)) return null;

		ShareGroupMember member = (ShareGroupMember) baseObject;
		switch (column) {
			case MEMBER_ID_COL:    return member.getMemberId();
			case CLIENT_ID_COL:    return member.getClientId();
			case HOST_COL:         return member.getHost();
			case RACK_COL:         return member.getRackId();
			// The epoch is returned as the getter's value, not as a string; the member list's
			// filter converts it to text separately.
			case MEMBER_EPOCH_COL: return member.getMemberEpoch();
			default:               return "";
		}
	}

	public String getColumnName(int column) {
		switch (column) {
			case MEMBER_ID_COL:    return I18NHelper.getUIString("commonui_member_id");
			case CLIENT_ID_COL:    return I18NHelper.getUIString("commonui_client_id");
			case HOST_COL:         return I18NHelper.getUIString("commonui_host");
			case RACK_COL:         return I18NHelper.getUIString("commonui_rack");
			case MEMBER_EPOCH_COL: return I18NHelper.getUIString("commonui_member_epoch");
			default:               return "";
		}
	}
}
