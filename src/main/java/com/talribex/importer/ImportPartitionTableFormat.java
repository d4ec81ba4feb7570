/*
 * Presents PartitionWrapper rows as a two-column Glazed Lists table: a read-only partition id, and
 * an editable import flag bound to the wrapper's included value. Cell edits write straight through
 * to the wrapper, and header text comes from localized UI strings.
 */
package com.talribex.importer;

import ca.odell.glazedlists.gui.WritableTableFormat;

import com.talribex.common.I18NHelper;
import com.talribex.export.PartitionWrapper;

public class ImportPartitionTableFormat implements WritableTableFormat 
{
	final static int   ID_COL                   = 0;
	final static int   INCLUDED_COL             = 1;


	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public boolean isEditable(Object baseObject, int x) {
		
		if (x == INCLUDED_COL) return true;
		
		return false;
	}

	
	@Override
	public Object getColumnValue(Object baseObject, int column) 
	{

		// Rows of any other type show null in every column.
		if ((baseObject == null) || (!(baseObject instanceof PartitionWrapper)))
			return null;

		PartitionWrapper temp = (PartitionWrapper) baseObject;

		switch (column)
		{
	
			case ID_COL: 
						return temp.getId();
			case INCLUDED_COL:
						return temp.getIncluded();
		}
		
		// Column indexes other than 0 and 1 render as an empty string.
		return "";
	}

	@Override
	public Object setColumnValue(Object baseObject, Object newValue, int column) {
		if ((baseObject == null) || (!(baseObject instanceof PartitionWrapper))) {
			return null;
		}

		PartitionWrapper temp = (PartitionWrapper) baseObject;

		switch (column)
		{
	
			case INCLUDED_COL:
						// The editor must supply a Boolean here; writes to other columns change
						// nothing, and the same wrapper is returned.
						temp.setIncluded((Boolean)newValue);
						break;
		}
		
		return temp;			
		
	}

	@Override
	public String getColumnName(int iColumn) 
	{
		switch (iColumn)
		{
	
			case ID_COL: 
						return I18NHelper.getUIString("commonui_partition_id");
	
			case INCLUDED_COL:
						return I18NHelper.getUIString("commonui_import");
		}
		
		return "";
	}

	
}
