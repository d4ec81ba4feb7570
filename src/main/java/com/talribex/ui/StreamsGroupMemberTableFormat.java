/*
 * Maps a StreamsGroupMember to five columns, member id, client id, host, rack and member epoch,
 * with localised headers at the same indexes. An object that is not a member, null included, gives
 * null for every column, and an index outside 0 to 4 gives an empty string.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.StreamsGroupMember;
import com.talribex.ui.common.SoloTableFormat;

class StreamsGroupMemberTableFormat implements SoloTableFormat {

    /**
     * These indexes must stay in step with getColumnCount's 5 and with both switch statements.
     */
    static final int MEMBER_ID_COL = 0;
    static final int CLIENT_ID_COL = 1;
    static final int HOST_COL = 2;
    static final int RACK_COL = 3;
    static final int MEMBER_EPOCH_COL = 4;

    @Override
    public int getColumnCount() {
        return 5;
    }

    public Object getColumnValue(Object baseObject, int column) {
        if (!(baseObject instanceof StreamsGroupMember)) {
            return null;
        }
        StreamsGroupMember member = (StreamsGroupMember) baseObject;
        switch (column) {
            case MEMBER_ID_COL:
                return member.getMemberId();
            case CLIENT_ID_COL:
                return member.getClientId();
            case HOST_COL:
                return member.getHost();
            case RACK_COL:
                return member.getRackId();
            case MEMBER_EPOCH_COL:
                // The epoch is returned as the member holds it, not turned into text.
                return member.getMemberEpoch();
            default:
                return "";
        }
    }

    public String getColumnName(int column) {
        switch (column) {
            case MEMBER_ID_COL:
                return I18NHelper.getUIString("commonui_member_id");
            case CLIENT_ID_COL:
                return I18NHelper.getUIString("commonui_client_id");
            case HOST_COL:
                return I18NHelper.getUIString("commonui_host");
            case RACK_COL:
                return I18NHelper.getUIString("commonui_rack");
            case MEMBER_EPOCH_COL:
                return I18NHelper.getUIString("commonui_member_epoch");
            default:
                return "";
        }
    }
}
