/*
 * Maps PartitionWrapper rows onto a two-column Glazed Lists table with a read-only partition id
 * and an editable included flag. Cells are read through the wrapper's getters, edits go to
 * setIncluded, and column headers are localized UI strings.
 */
package com.talribex.export;

import ca.odell.glazedlists.gui.WritableTableFormat;

import com.talribex.common.I18NHelper;

public class PartitionTableFormat implements WritableTableFormat {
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
		if ( (baseObject == null) || (!(baseObject instanceof PartitionWrapper)) )  {
			return null;
		}
		PartitionWrapper temp = (PartitionWrapper)baseObject;
		
	    switch( column ) {
	    case ID_COL:   return temp.getId();
	    case INCLUDED_COL:   return temp.getIncluded();
	    }
	    // Column indexes other than 0 and 1 get an empty string.
	    return "";
	}

	@Override
	public Object setColumnValue(Object baseObject, Object newValue, int column) {
		if ( (baseObject == null) || (!(baseObject instanceof PartitionWrapper)) )  {
			return null;
		}
		PartitionWrapper temp = (PartitionWrapper)baseObject;
		
	    switch( column ) {
	    // Only the included column is written, with the value cast to Boolean; the same wrapper is
	    // returned after the edit.
	    case INCLUDED_COL:   temp.setIncluded((Boolean)newValue);
    }
    return temp;
	}

	@Override
	public String getColumnName(int iColumn) {
	    switch( iColumn ) {
	    case ID_COL:   return I18NHelper.getUIString("commonui_partition_id");
	    case INCLUDED_COL: return I18NHelper.getUIString("commonui_export");
	    }
	    return "";
	}

}
