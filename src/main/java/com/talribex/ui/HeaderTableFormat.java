/*
 * Two-column table format that shows each Kafka header's key and its value, with the value
 * rendered by the owning HeadersDetailPanel.
 */
package com.talribex.ui;

import ca.odell.glazedlists.gui.TableFormat;

import com.talribex.common.I18NHelper;

import org.apache.kafka.common.header.Header;

public class HeaderTableFormat implements TableFormat
{
	static final int KEY_COL = 0;
	static final int VALUE_COL = 1;
	
	private HeadersDetailPanel headersDetailPanel;

	public HeaderTableFormat(HeadersDetailPanel headersDetailPanel)
	{
		this.headersDetailPanel = headersDetailPanel;
	}
	

	public int getColumnCount() 
	{
		return 2;
	}

	public Object getColumnValue(Object baseObject, int column) 
	{
		// A row that is null or not a Header gives null in every column.
		if (baseObject == null || !(baseObject instanceof Header))
			return null;
		
		Header temp = (Header)baseObject;

		switch (column)
		{
			// Key
			case KEY_COL  : return temp.key();

			// Value
			case VALUE_COL: return headersDetailPanel.formatMessage(temp.value());

			// Columns beyond VALUE_COL show an empty string, and so do their names.
			default: return "";
		}
	}

	public String getColumnName(int iColumn) 
	{
		switch(iColumn)
		{
			case KEY_COL         : return I18NHelper.getUIString("commonui_key");
			case VALUE_COL        : return I18NHelper.getUIString("commonui_value");
		}
		
		return "";
	}
}
