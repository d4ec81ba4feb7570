/*
 * Maps Consumer rows to four columns (name, state, member count and the topics string from
 * getTopicsCsv) with localized headers. A row that is not a Consumer gives null for every column,
 * while an unknown index gives an empty value or an empty header.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.Consumer;
import com.talribex.ui.common.SoloTableFormat;

class ConsumerTableFormat implements SoloTableFormat {
	static final int NAME_COL = 0;
	static final int STATE_COL = 1;
	static final int MEMBER_COUNT_COL = 2;
	/**
	 * Indexes run from 0 to 3 and must match getColumnCount's value of 4.
	 */
	static final int TOPICS_COL = 3;

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public Object getColumnValue(Object baseObject, int column) {
		if (!(baseObject instanceof Consumer)) {
			return null;
		}
		Consumer temp = (Consumer) baseObject;
		switch (column) {
		case NAME_COL:
			return temp.getName();
		case STATE_COL:
			return temp.getState();
		case MEMBER_COUNT_COL:
			return temp.getMemberCount();
		case TOPICS_COL:
			return temp.getTopicsCsv();
		}
		return "";
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
		case NAME_COL:
			return I18NHelper.getUIString("commonui_name");
		case STATE_COL:
			return I18NHelper.getUIString("commonui_state");
		case MEMBER_COUNT_COL:
			return I18NHelper.getUIString("commonui_member_count");
		case TOPICS_COL:
			return I18NHelper.getUIString("commonui_topics");
		}
		return "";
	}

}
