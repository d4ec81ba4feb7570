package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.BrokerLogDir;
import com.talribex.ui.common.SoloTableFormat;

/**
 * Table format for Broker Log Dirs
 *
 */
class BrokerLogDirTableFormat implements SoloTableFormat {

    /**
     * Column indexes used by both getColumnValue and getColumnName; getColumnCount must equal the
     * number of them (6).
     */
    static final int NAME_COL = 0;
    static final int TOPIC_COUNT_COL = 1;
    static final int PARTITION_COUNT_COL = 2;
    static final int TOTAL_BYTES_COL = 3;
    static final int USABLE_BYTES_COL = 4;
    static final int ERROR_COL = 5;


    /**
     * Getter for the number of columns
     * @return the number of columns
     */
    @Override
    public int getColumnCount() {
        return 6;
    }


    /**
     * Getter for the value of the column
     * @param baseObject the object
     * @param column the column
     * @return the value
     */
    public Object getColumnValue(Object baseObject, int column) {
        // Anything that is not a BrokerLogDir, null included, yields an empty cell.
        if (!(baseObject instanceof BrokerLogDir)) {
            return null;
        }

        BrokerLogDir temp = (BrokerLogDir) baseObject;
        switch (column) {
            case NAME_COL:
                return temp.getName();
            case TOPIC_COUNT_COL:
                return temp.getTopicCount();
            case PARTITION_COUNT_COL:
                return temp.getPartitionCount();
            case TOTAL_BYTES_COL:
                // Byte sizes are shown with locale grouping, e.g. 1048576 becomes "1,048,576" in
                // an English locale.
                return formatBytes(temp.getTotalBytes());
            case USABLE_BYTES_COL:
                return formatBytes(temp.getUsableBytes());
            case ERROR_COL:
                return temp.getError();
            default:
                // An index outside 0 to 5 yields an empty string and not an error.
                return "";
        }
    }


    /**
     * Getter for the name of the column
     * @param column
     * @return the name
     */
    public String getColumnName(int column) {
        switch (column) {
            case NAME_COL:
                return I18NHelper.getUIString("commonui_name");
            case TOPIC_COUNT_COL:
                return I18NHelper.getUIString("commonui_topics");
            case PARTITION_COUNT_COL:
                return I18NHelper.getUIString("commonui_partitions");
            case TOTAL_BYTES_COL:
                return I18NHelper.getUIString("commonui_total_bytes");
            case USABLE_BYTES_COL:
                return I18NHelper.getUIString("commonui_usable_bytes");
            case ERROR_COL:
                return I18NHelper.getUIString("commonui_error");
            default:
                return "";
        }
    }

    /**
     * A null size becomes an empty cell and not "not available".
     */
    private String formatBytes(Long value) {
        return value == null ? "" : I18NHelper.formatLong(value.longValue());
    }

}
