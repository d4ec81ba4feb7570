/*
 * Maps PartitionWrapper rows onto a two-column Glazed Lists table: the partition id, which is read
 * only, and the included flag, the one editable column. Reads and writes go straight to the
 * wrapper object.
 */
package com.talribex.findmessages;

import ca.odell.glazedlists.gui.WritableTableFormat;

import com.talribex.common.I18NHelper;
import com.talribex.export.PartitionWrapper;

/**
 * Two-column table of partition id and an editable flag saying whether the partition is searched.
 */
public class FindMessagesPartitionTableFormat implements WritableTableFormat {
	static final int ID_COL   = 0;
	static final int INCLUDED_COL   = 1;

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public boolean isEditable(Object baseObject, int x) {
		return (x == INCLUDED_COL);
	}

	@Override
	public Object getColumnValue(Object baseObject, int column) {
		// Rows that are not PartitionWrapper objects show null in every column.
		if (!(baseObject instanceof PartitionWrapper)) {
			return null;
		}
		PartitionWrapper temp = (PartitionWrapper)baseObject;

	    switch( column ) {
	    case ID_COL:   return temp.getId();
	    case INCLUDED_COL:   return temp.getIncluded();
	    }
	    // Any column index other than 0 or 1 shows an empty string.
	    return "";
	}

	@Override
	public Object setColumnValue(Object baseObject, Object newValue, int column) {
		if (!(baseObject instanceof PartitionWrapper)) {
			return null;
		}
		PartitionWrapper temp = (PartitionWrapper)baseObject;
		if (column == INCLUDED_COL) {
			// newValue is cast to Boolean, so a value of another type throws ClassCastException.
			temp.setIncluded((Boolean)newValue);
		}
		// The same wrapper is returned, changed in place.
		return temp;
	}

	@Override
	public String getColumnName(int iColumn) {
	    switch( iColumn ) {
	    case ID_COL:   return I18NHelper.getUIString("commonui_partition_id");
	    case INCLUDED_COL: return I18NHelper.getUIString("commonui_search");
	    }
	    return "";
	}
}
