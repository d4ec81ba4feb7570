/*
 * Column layout for partition-size rows: column 0 shows the id of the row's partition and column 1
 * its size formatted by I18NHelper.formatLong. A null or non-PartitionSize row gives null, and an
 * unknown column gives an empty string.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.PartitionSize;
import com.talribex.ui.common.SoloTableFormat;

class PartitionSizesTableFormat implements SoloTableFormat {
    /**
     * These indices must stay in step with getColumnCount and with the switch cases in both
     * methods.
     */
    final static int ID_COL = 0;
    final static int SIZE_COL = 1;

    public int getColumnCount() {
        return 2;
    }

    public Object getColumnValue(Object baseObject, int column) {
        if ((baseObject != null) && (baseObject instanceof PartitionSize)) {
            PartitionSize temp = (PartitionSize)baseObject;
            switch (column) {
                case ID_COL:
                    return temp.getPartition().getId();
                case SIZE_COL:
                    // The size is returned as formatted text, not as a number.
                    return I18NHelper.formatLong((temp.getSize()));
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
            case SIZE_COL:
                return I18NHelper.getUIString("commonui_size");
            default:
                return "";
        }
    }
}
