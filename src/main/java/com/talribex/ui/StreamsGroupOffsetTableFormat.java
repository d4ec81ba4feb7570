/*
 * Maps StreamsGroupOffset rows to six table columns (topic, partition, start, end, offset and lag)
 * and supplies their localized headers. The column constants are package-visible so the offsets
 * panel can pick the numeric columns for its long renderers.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.StreamsGroupOffset;
import com.talribex.ui.common.SoloTableFormat;

class StreamsGroupOffsetTableFormat implements SoloTableFormat {
	
	static final int TOPIC_COL = 0;
	static final int PARTITION_COL = 1;
	static final int START_COL = 2;
	static final int END_COL = 3;
	static final int OFFSET_COL = 4;
	static final int LAG_COL = 5;

	@Override
	public int getColumnCount() {
		// Must equal the number of column constants, which run from 0 to 5.
		return 6;
	}

	@Override
	public Object getColumnValue(Object baseObject, int column) {
		// Any object that is not an offset gets null in every column.
		if (!(baseObject instanceof StreamsGroupOffset)) {
			return null;
		}
		StreamsGroupOffset off = (StreamsGroupOffset)baseObject;
		switch (column) {
			case TOPIC_COL:
				return off.getTopic().getName();
			case PARTITION_COL:
				return off.getPartition().getId();
			case START_COL:
				// The four numeric columns are boxed as Long to match the long renderers the
				// offsets panel sets on them.
				return Long.valueOf(off.getStart());
			case END_COL:
				return Long.valueOf(off.getEnd());
			case OFFSET_COL:
				return Long.valueOf(off.getOffset());
			case LAG_COL:
				return Long.valueOf(off.getLag());
			// An out-of-range column gives an empty string instead of throwing.
			default:
				return "";
		}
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
			default:
				return "";
		}
	}
}
