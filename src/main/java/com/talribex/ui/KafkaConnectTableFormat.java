/*
 * Column layout for a two-column table of Kafka Connect connections, showing name and endpoint
 * under headers looked up through I18NHelper. getColumnValue and getColumnName both switch on the
 * same index constants, 0 and 1.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.common.KafkaConnect;
import com.talribex.ui.common.SoloTableFormat;

class KafkaConnectTableFormat implements SoloTableFormat {

	static final int NAME_COL = 0;
	static final int ENDPOINT_COL = NAME_COL + 1;
	
	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public Object getColumnValue(Object baseObject, int column) {
		
		// A row that is not a KafkaConnect, null included, gives null in every column; an index
		// other than 0 or 1 gives an empty string.
		if (!(baseObject instanceof KafkaConnect)) {
			return null;
		}
		
		KafkaConnect temp = (KafkaConnect)baseObject;
		
		switch (column) {
		case NAME_COL:
			return temp.getName();
		case ENDPOINT_COL:
			return temp.getEndpoint();
		}
		
		return "";
	}

	@Override
	public String getColumnName(int column) {
		
		switch (column) {
		case NAME_COL:
			return I18NHelper.getUIString("commonui_name");
		case ENDPOINT_COL:
			return I18NHelper.getUIString("commonui_endpoint");
		}
		
		return "";
	}
}
