/*
 * Maps Quota objects onto an eight-column table, where fixed column indices decide which Quota
 * getter supplies a cell and which localized UI string supplies the header. getColumnValue and
 * getColumnName switch on the same constants. Adding a column therefore needs a new constant, a
 * case in both switches and a higher count in getColumnCount.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.Quota;
import com.talribex.ui.common.SoloTableFormat;

@SuppressWarnings("serial")
class QuotaTableFormat implements SoloTableFormat
{
	static final int USER_COL = 0;
	static final int CLIENT_ID_COL = 1;
	static final int IP_COL = 2;
	static final int PRODUCE_RATE_COL = 3;
	static final int CONSUME_RATE_COL = 4;
	static final int REQUEST_PERCENTAGE_COL = 5;
	static final int CONTROLLER_MUTATION_RATE_COL = 6;
	static final int CONNECTION_CREATION_RATE_COL = 7;
	
	@Override
	public int getColumnCount()
	{
		// Must match the column constants 0 through 7; a larger count would only add blank cells
		// and headers from the fallback returns.
		return 8;
	}
	
	@Override
	public Object getColumnValue(Object baseObject, int column)
	{
		Quota temp;
		
		// A null or non-Quota row object yields null instead of reaching the cast.
		if (baseObject == null || !(baseObject instanceof Quota))
		{
			return null;
		}
		
		temp = (Quota) baseObject;
		
		switch (column)
		{
			case USER_COL:
				return temp.getUser();
			case CLIENT_ID_COL:
				return temp.getClientId();
			case IP_COL:
				return temp.getIp();
			case PRODUCE_RATE_COL:
				return temp.getProduceRate();
			case CONSUME_RATE_COL:
				return temp.getConsumeRate();
			case REQUEST_PERCENTAGE_COL:
				return temp.getRequestPercentage();
			case CONTROLLER_MUTATION_RATE_COL:
				return temp.getControllerMutationRate();
			case CONNECTION_CREATION_RATE_COL:
				return temp.getConnectionCreationRate();
		}
			
		// Any index outside 0-7 falls through to an empty string, e.g. column 8 shows a blank
		// cell.
		return "";
	}
	
	@Override
	public String getColumnName(int column)
	{
		switch (column)
		{
			case USER_COL:
				return I18NHelper.getUIString("commonui_user");
			case CLIENT_ID_COL:
				return I18NHelper.getUIString("commonui_client_id");
			case IP_COL:
				return I18NHelper.getUIString("commonui_ip");
			case PRODUCE_RATE_COL:
				return I18NHelper.getUIString("commonui_producer_byte_rate");
			case CONSUME_RATE_COL:
				return I18NHelper.getUIString("commonui_consumer_byte_rate");
			case REQUEST_PERCENTAGE_COL:
				return I18NHelper.getUIString("commonui_request_percentage");
			case CONTROLLER_MUTATION_RATE_COL:
				return I18NHelper.getUIString("commonui_controller_mutation_rate");
			case CONNECTION_CREATION_RATE_COL:
				return I18NHelper.getUIString("commonui_connection_creation_rate");
		}
		
		// Unknown indices get an empty header rather than an exception.
		return "";
	}
}
