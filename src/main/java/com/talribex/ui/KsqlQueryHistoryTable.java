/*
 * Builds a SoloTable of KsqlQueryHistory entries from a four-column format, a text filterator and
 * a comparator. The comparator orders entries newest first by last execution time. The filter
 * matches the connection name, the execution count, the formatted last execution time and the
 * statement text, the same four values the columns show.
 */
package com.talribex.ui;

import ca.odell.glazedlists.TextFilterator;
import ca.odell.glazedlists.gui.TableFormat;

import com.talribex.common.DateUtils;
import com.talribex.common.I18NHelper;
import com.talribex.common.KsqlQueryHistory;
import com.talribex.ui.common.SoloTable;

import java.util.Comparator;
import java.util.List;

/**
 * Table showing the list of previously executed ksqlDB queries.
 */
public class KsqlQueryHistoryTable extends SoloTable<KsqlQueryHistory.Entry>
{
	/** Order entries by last execution - from the last to the first */
	private static class QueryHistoryComparator implements Comparator<KsqlQueryHistory.Entry>
	{
		public int compare(KsqlQueryHistory.Entry entry1, KsqlQueryHistory.Entry entry2)
		{
			// The arguments are swapped to get descending order. For example, with entry1 run at
			// 200 and entry2 at 100, Long.compare(100, 200) returns -1, so entry1 comes first.
			// Long.compare also avoids the overflow that subtracting the times could cause.
			return Long.compare(entry2.getLastExecutionTime(), entry1.getLastExecutionTime());
		}
	}

	private static class QueryHistoryFilterator implements TextFilterator<KsqlQueryHistory.Entry>
	{
		@Override
		public void getFilterStrings(List<String> baseList, KsqlQueryHistory.Entry entry)
		{
			baseList.add(entry.getKsqlDBName());
			// The count and time are turned into text so the filter can match them. The time uses
			// the same DateUtils format as its column, so the user can search for exactly what is
			// displayed.
			baseList.add(Long.toString(entry.getTimesExecuted()));
			baseList.add(DateUtils.dateString(entry.getLastExecutionTime()));
			baseList.add(entry.getStatement());
		}
	}

	private static class QueryHistoryTableFormat implements TableFormat<KsqlQueryHistory.Entry>
	{
		private static final int CONNECTION_COL = 0;
		private static final int TIMES_EXECUTED_COL = 1;
		private static final int LAST_EXECUTION_TIME_COL = 2;
		private static final int STATEMENT_COL = 3;

		public int getColumnCount()
		{
			return 4;
		}

		public String getColumnName(int column)
		{
			switch(column)
			{
				case CONNECTION_COL:
					return I18NHelper.getUIString("ksqlqueryhistorydialog_connection");
				case TIMES_EXECUTED_COL:
					return I18NHelper.getUIString("ksqlqueryhistorydialog_times_executed");
				case LAST_EXECUTION_TIME_COL:
					return I18NHelper.getUIString("ksqlqueryhistorydialog_last_execution_time");
				case STATEMENT_COL:
					return I18NHelper.getUIString("ksqlqueryhistorydialog_statement");
			}
			// An unknown column index gives an empty header.
			return "";
		}

		public Object getColumnValue(KsqlQueryHistory.Entry entry, int column)
		{
			switch(column)
			{
				case CONNECTION_COL:
					return entry.getKsqlDBName();
				case TIMES_EXECUTED_COL:
					return entry.getTimesExecuted();
				case LAST_EXECUTION_TIME_COL:
					return DateUtils.dateString(entry.getLastExecutionTime());
				case STATEMENT_COL:
					return entry.getStatement();
			}
			// An unknown column index gives an empty cell value.
			return "";
		}
	}

	public KsqlQueryHistoryTable(List<KsqlQueryHistory.Entry> entries)
	{
		super(new QueryHistoryTableFormat(), 0, true,
				new QueryHistoryFilterator(), new QueryHistoryComparator());
		// Entries are added after the format, filterator and comparator are in place.
		addAll(entries);
		// Widths are set by the same column index constants the format uses, so they stay aligned
		// if columns are renumbered there.
		setColumnWidth(QueryHistoryTableFormat.CONNECTION_COL, 160);
		setColumnWidth(QueryHistoryTableFormat.TIMES_EXECUTED_COL, 100);
		setColumnWidth(QueryHistoryTableFormat.LAST_EXECUTION_TIME_COL, 150);
		setColumnWidth(QueryHistoryTableFormat.STATEMENT_COL, 500);
	}
}
