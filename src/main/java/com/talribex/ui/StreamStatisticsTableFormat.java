/*
 * Shows KsqlStatistics entries as three columns, name, raw value and timestamp formatted by
 * DateUtils.dateString, with localised headers for the same indexes.
 */
package com.talribex.ui;

import com.talribex.common.DateUtils;
import com.talribex.common.I18NHelper;
import com.talribex.model.KsqlStatistics;
import com.talribex.ui.common.SoloTableFormat;

class StreamStatisticsTableFormat implements SoloTableFormat {

    /**
     * These indexes must stay in step with getColumnCount's 3 and with both switch statements.
     */
    static final int NAME_COL = 0;
    static final int VALUE_COL = 1;
    static final int TIMESTAMP_COL = 2;

    @Override
    public int getColumnCount() {
        return 3;
    }

    public Object getColumnValue(Object baseObject, int column) {
        // An object that is not a KsqlStatistics, null included, gives null for every column; an
        // index outside 0 to 2 gives an empty string.
        if (!(baseObject instanceof KsqlStatistics)) {
            return null;
        }
        KsqlStatistics stat = (KsqlStatistics) baseObject;
        switch (column) {
            case NAME_COL:
                return stat.getName();
            case VALUE_COL:
                return stat.getValue();
            case TIMESTAMP_COL:
                return DateUtils.dateString(stat.getTimestamp());
            default:
                return "";
        }
    }

    public String getColumnName(int column) {
        switch (column) {
            case NAME_COL:
                return I18NHelper.getUIString("commonui_name");
            case VALUE_COL:
                return I18NHelper.getUIString("commonui_value");
            case TIMESTAMP_COL:
                return I18NHelper.getUIString("commonui_timestamp");
            default:
                return "";
        }
    }
}
