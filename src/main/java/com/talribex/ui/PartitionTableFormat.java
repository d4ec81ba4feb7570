/*
 * Column layout for Partition rows: column 0 shows the id and column 1 the text from getLeaderStr,
 * each headed by a title from I18NHelper. A null or non-Partition row gives null, and an unknown
 * column gives an empty string.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.Partition;
import com.talribex.ui.common.SoloTableFormat;

class PartitionTableFormat implements SoloTableFormat {
    /**
     * These indices must match getColumnCount and the switch cases below.
     */
    final static int ID_COL = 0;
    final static int LEADER_COL = 1;

    public int getColumnCount() {
        return 2;
    }

    public Object getColumnValue(Object baseObject, int column) {
        if ((baseObject != null) && (baseObject instanceof Partition)) {
            Partition temp = (Partition)baseObject;
            switch (column) {
                case ID_COL:
                    return temp.getId();
                case LEADER_COL:
                    return temp.getLeaderStr();
                default:
                    return "";
            }
        }
        return null;
    }

    public String getColumnName(int column) {
        switch (column) {
            case ID_COL:
                return I18NHelper.getUIString("commonui_id");
            case LEADER_COL:
                return I18NHelper.getUIString("commonui_leader");
            default:
                return "";
        }
    }
}
