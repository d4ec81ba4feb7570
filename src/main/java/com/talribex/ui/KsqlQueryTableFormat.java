/*
 * Three-column table format for KsqlQuery rows, showing the id, query type and state under
 * localized headers.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.KsqlQuery;
import com.talribex.ui.common.SoloTableFormat;

class KsqlQueryTableFormat implements SoloTableFormat
{
	static final int ID_COL = 0;
	static final int TYPE_COL = 1;
	static final int STATE_COL = 2;
	
	@Override
	public int getColumnCount()
	{
		return 3;
	}
	
	public Object getColumnValue(Object baseObject, int column)
	{
		// A row that is not a KsqlQuery gives null for every column. A KsqlQuery with an
		// out-of-range column gives an empty string.
		if(!(baseObject instanceof KsqlQuery))
			return null;
		
		KsqlQuery temp = (KsqlQuery)baseObject;
		
		switch (column)
		{
		case ID_COL:
			return temp.getId();
		case TYPE_COL:
			return temp.getQueryType();
		case STATE_COL:
			return temp.getState();
		}
		
		return "";
	}
	
	public String getColumnName(int column)
	{		
		switch (column)
		{
		case ID_COL:
			return I18NHelper.getUIString("commonui_id"); 
		case TYPE_COL:
			return I18NHelper.getUIString("commonui_type"); 
		case STATE_COL:
			return I18NHelper.getUIString("commonui_state"); 
		}
		
		return "";
	}

}
