/*
 * Column layout for a three-column table of Kafka Connect tasks, showing id, state and worker
 * under headers looked up through I18NHelper. The index constants are chained so each is one past
 * the previous, giving 0, 1 and 2, which must agree with getColumnCount.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.KafkaConnectTask;
import com.talribex.ui.common.SoloTableFormat;

class KafkaConnectTaskTableFormat implements SoloTableFormat {

	static final int ID_COL = 0;
	static final int STATE_COL = ID_COL + 1;
	static final int WORKER_COL = STATE_COL + 1;
	
	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public Object getColumnValue(Object baseObject, int column) {

		// A row that is not a KafkaConnectTask, null included, gives null; an index past 2 falls
		// through the switch to an empty string.
		if (!(baseObject instanceof KafkaConnectTask)) {
			return null;
		}

		KafkaConnectTask temp = (KafkaConnectTask) baseObject;

		switch (column) {
		case ID_COL:
			return temp.getId();
		case STATE_COL:
			return temp.getState();
		case WORKER_COL:
			return temp.getWorker();
		}
		
		return "";
	}

	@Override
	public String getColumnName(int column) {

		switch (column) {
		case ID_COL:
			return I18NHelper.getUIString("commonui_id");
		case STATE_COL:
			return I18NHelper.getUIString("commonui_state");
		case WORKER_COL:
			return I18NHelper.getUIString("commonui_worker");
		}

		return "";
	}
}
