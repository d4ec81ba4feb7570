/*
 * Presents a ConsumerMember as two table columns, member id and host, with localized headers;
 * ConsumerMemberList filters on the same two values. Other objects give null cells and unknown
 * column indexes give an empty string.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.ConsumerMember;
import com.talribex.ui.common.SoloTableFormat;

class ConsumerMemberTableFormat implements SoloTableFormat {
    static final int MEMBER_ID_COL = 0;
    static final int HOST_COL = 1;

    @Override
    public int getColumnCount() {
        // Must equal the number of column constants; both switches need a matching case for every
        // column.
        return 2;
    }

    @Override
    public Object getColumnValue(Object baseObject, int column) {
        if (!(baseObject instanceof ConsumerMember)) {
            return null;
        }

        ConsumerMember object = (ConsumerMember)baseObject;

        switch (column) {
            case MEMBER_ID_COL:
                return object.getMemberId();
            case HOST_COL:
                return object.getHost();
            default:
                return "";
        }
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case MEMBER_ID_COL:
                return I18NHelper.getUIString("commonui_member_id");
            case HOST_COL:
                return I18NHelper.getUIString("commonui_host");
            default:
                return "";
        }
    }
}
