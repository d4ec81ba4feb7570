/*
 * Maps a KsqlTable onto four columns (name, topic, key format, value format) and supplies their
 * localized headers. The column constants are shared by getColumnValue and getColumnName, so each
 * value lines up with its heading.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.KsqlTable;
import com.talribex.ui.common.SoloTableFormat;

class KsqlTableTableFormat implements SoloTableFormat {
	static final int NAME_COL = 0;
	static final int TOPIC_COL = 1;
	static final int KEY_FORMAT_COL = 2;
	static final int VALUE_FORMAT_COL = 3;
	
	public int getColumnCount() {
		return 4;
	}

	/**
	 * An object that is not a KsqlTable yields null, while a KsqlTable asked for a column outside
	 * 0 to 3 yields an empty string.
	 */
	public Object getColumnValue(Object baseObject, int column) {
		if (!(baseObject instanceof KsqlTable)) {
			return null;
		}
		
		KsqlTable ksqlTable = (KsqlTable) baseObject;
		
		switch (column) {
		
		case NAME_COL:
			return ksqlTable.getName();

		case TOPIC_COL:
			return ksqlTable.getTopic();
			
		case KEY_FORMAT_COL:
			return ksqlTable.getKeyFormat();
			
		case VALUE_FORMAT_COL:
			return ksqlTable.getValueFormat();
			
		default:
			return "";
		}
	}

	/**
	 * Uses the same label keys as the table properties panel, so list headers and detail labels
	 * read alike.
	 */
	public String getColumnName(int column) {
		switch (column) {
			case NAME_COL:
				return I18NHelper.getUIString("commonui_name");

			case TOPIC_COL:
				return I18NHelper.getUIString("commonui_topic");
				
			case KEY_FORMAT_COL:
				return I18NHelper.getUIString("ksqldbstreamspanel_key_format");
				
			case VALUE_FORMAT_COL:
				return I18NHelper.getUIString("ksqldbstreamspanel_value_format");
				
			default:
				return "";
		}
	}
}
