/*
 * A single-column format that shows a KsqlTopic's name under the localized name header.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.KsqlTopic;
import com.talribex.ui.common.SoloTableFormat;

class KsqlTopicTableFormat implements SoloTableFormat {
	static final int NAME_COL = 0;
	
	public int getColumnCount() {
		return 1;
	}

	/**
	 * Objects that are not a KsqlTopic give null; any column other than 0 gives an empty string.
	 */
	public Object getColumnValue(Object baseObject, int column) {
		if (!(baseObject instanceof KsqlTopic)) {
			return null;
		}
		
		KsqlTopic topic = (KsqlTopic) baseObject;
		
		switch (column) {
		case NAME_COL:
			return topic.getName();

		default:
			return "";
		}
	}

	public String getColumnName(int column) {
		switch (column) {
			case NAME_COL:
				return I18NHelper.getUIString("commonui_name");
			default:
				return "";
		}
	}
}
