/*
 * Describes the six-column layout of share group offset tables: topic name, partition id, start,
 * end, offset and lag. Callers use the package-visible column constants to attach renderers to
 * specific columns.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.ShareGroupOffset;
import com.talribex.ui.common.SoloTableFormat;

class ShareGroupOffsetTableFormat implements SoloTableFormat {
	/* package */ static final int TOPIC_COL     = 0;
	/* package */ static final int PARTITION_COL = 1;
	/* package */ static final int START_COL     = 2;
	/* package */ static final int END_COL       = 3;
	/* package */ static final int OFFSET_COL    = 4;
	/* package */ static final int LAG_COL       = 5;
	
	@Override
	public int getColumnCount() {
		// Must stay in step with the six column constants, which run from 0 to 5.
		return 6;
	}

	public Object getColumnValue(Object baseObject, int column) {
		// Any row object that is not a ShareGroupOffset yields null in every column, while an
		// unknown column index yields an empty string.
		if (!(baseObject instanceof ShareGroupOffset)) {
			return null;
		}
		
		ShareGroupOffset offset = (ShareGroupOffset)baseObject;
		
		switch(column) {
			case TOPIC_COL:     return offset.getTopic().getName();
			// Shows the partition's id, not the Partition object, so the cell displays a plain
			// number.
			case PARTITION_COL: return offset.getPartition().getId();
			case START_COL:     return offset.getStart();
			case END_COL:       return offset.getEnd();
			case OFFSET_COL:    return offset.getOffset();
			case LAG_COL:       return offset.getLag();
			default: return "";
		}
	}

	public String getColumnName(int column) {
		switch(column) {
			case TOPIC_COL:     return I18NHelper.getUIString("commonui_topic");
			case PARTITION_COL: return I18NHelper.getUIString("commonui_partition");
			case START_COL:     return I18NHelper.getUIString("commonui_start");
			case END_COL:       return I18NHelper.getUIString("commonui_end");
			case OFFSET_COL:    return I18NHelper.getUIString("commonui_offset");
			case LAG_COL:       return I18NHelper.getUIString("commonui_lag");
			default: return "";
		}
	}
}
