/*
 * Table format with zero columns for a glazed-lists table of DataRow; value and name lookups
 * return null for any column.
 */
package com.talribex.ui;

import ca.odell.glazedlists.gui.TableFormat;

import com.talribex.common.DataRow;

/*
 * An empty table format for glazed lists
 */
public class EmptyTableFormat implements TableFormat<DataRow>
{
	
	public int getColumnCount()
	{
		return 0;
	}
	
	public Object getColumnValue(DataRow temp, int column)
	{
		return null;
	}
	
	public String getColumnName(int column)
	{
		return null;
	}
};
