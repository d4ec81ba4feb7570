/*
 * Maps ConsumerOffset rows to six table columns (topic name, partition id, start, end, offset and
 * lag) with localized headers. The column index constants are used by ConsumerOffsetsPanel to pick
 * which columns get the long renderer.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.ConsumerOffset;
import com.talribex.ui.common.SoloTableFormat;

class ConsumerOffsetTableFormat implements SoloTableFormat {
	static final int TOPIC_COL = 0;
	static final int PARTITION_COL = 1;
	static final int START_COL = 2;
	static final int END_COL = 3;
	static final int OFFSET_COL = 4;
	/**
	 * Indexes run from 0 to 5 and must stay in step with getColumnCount's value of 6.
	 */
	static final int LAG_COL = 5;

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public Object getColumnValue(Object baseObject, int column) {
		// A row that is not a ConsumerOffset, including null, gives null for every column, while
		// an unknown column on a valid row gives an empty string.
		if (!(baseObject instanceof ConsumerOffset)) {
			return null;
		}
		ConsumerOffset temp = (ConsumerOffset) baseObject;
		switch (column) {
		case TOPIC_COL:
			return temp.getTopic().getName();
		case PARTITION_COL:
			return temp.getPartition().getId();
		case START_COL:
			return temp.getStart();
		case END_COL:
			return temp.getEnd();
		case OFFSET_COL:
			return temp.getOffset();
		case LAG_COL:
			return temp.getLag();
		}
		return "";
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
		case TOPIC_COL:
			return I18NHelper.getUIString("commonui_topic");
		case PARTITION_COL:
			return I18NHelper.getUIString("commonui_partition");
		case START_COL:
			return I18NHelper.getUIString("commonui_start");
		case END_COL:
			return I18NHelper.getUIString("commonui_end");
		case OFFSET_COL:
			return I18NHelper.getUIString("commonui_offset");
		case LAG_COL:
			return I18NHelper.getUIString("commonui_lag");
		}
		return "";
	}

}
