/*
 * Formats DataRow messages as table columns that include the partition id: an optional counter,
 * partition, offset, decoded key and value, timestamp and optional headers. The key and value
 * decoders come from the DecoderProvider, and each call gets the partition, offset and header map
 * as well as the bytes. Timestamp and header text come from BaseDataRowFormat. The visible column
 * index is shifted by one when the counter is hidden, so getColumnValue and getColumnName both
 * read the same constants.
 */
package com.talribex.ui;

import ca.odell.glazedlists.gui.TableFormat;

import com.talribex.common.DataRow;
import com.talribex.common.I18NHelper;

public class KeyDataTableFormatPartition extends BaseDataRowFormat implements TableFormat<DataRow> {

	static final int COUNTER_COL = 0;
	static final int PARTITION_COL = COUNTER_COL + 1;
	static final int OFFSET_COL = PARTITION_COL + 1;
	static final int KEY_COL = OFFSET_COL + 1;
	static final int VALUE_COL = KEY_COL + 1;
	static final int TIMESTAMP_COL = VALUE_COL + 1;	
	static final int HEADERS_COL = TIMESTAMP_COL + 1;
		
	private boolean showCounter;
	private DecoderProvider decoderProvider;
	private boolean showHeaders;
	
	public KeyDataTableFormatPartition(boolean showCounter, DecoderProvider decoderProvider) {
		this.showCounter = showCounter;
		this.decoderProvider = decoderProvider;
		this.showHeaders = false;
	}

	public KeyDataTableFormatPartition(boolean showCounter, DecoderProvider decoderProvider, boolean showHeaders) {
		this.showCounter = showCounter;
		this.decoderProvider = decoderProvider;
		this.showHeaders = showHeaders;
	}
	
	@Override
	public int getColumnCount() {
		// Example: counter hidden and headers on gives 5 + 1 = 6 columns, which map to
		// PARTITION_COL through HEADERS_COL after the shift.
		return (showCounter ? 6 : 5) + (showHeaders ? 1 : 0);
	}

	@Override
	public Object getColumnValue(DataRow temp, int column) {

		// With the counter hidden, visible column 0 becomes PARTITION_COL (1) and visible column 5
		// becomes HEADERS_COL (6).
		if (!showCounter) column++;

		switch (column) {
		case COUNTER_COL:
			// Blank text fills the counter cell; getColumnName has no case for it and returns an
			// empty header.
			return "    ";
		case PARTITION_COL:
			return temp.getPartition().getId();
		case OFFSET_COL:
			return temp.getOffset();
		case KEY_COL:
			return decoderProvider.getKeyDecoder().decode(temp.getPartition(), temp.getOffset(), temp.getKey().getMessage(), temp.getHeadersMap());
		case VALUE_COL:
			return decoderProvider.getMessageDecoder().decode(temp.getPartition(), temp.getOffset(), temp.getMessage().getMessage(), temp.getHeadersMap());
		case TIMESTAMP_COL:
			// The inherited format receives the row's topic along with the date.
			return format(temp.getPartition().getTopic(), temp.getTimestampAsDate());
		case HEADERS_COL:
			return formatHeaders(temp);
		}
		
		return "";
	}

	@Override
	public String getColumnName(int column) {

		// Shifted like getColumnValue, so headers and cells stay lined up whether or not the
		// counter is shown.
		if (!showCounter) column++;
		
		switch (column) {
		case PARTITION_COL:
			return I18NHelper.getUIString("commonui_partition");
		case OFFSET_COL:
			return I18NHelper.getUIString("commonui_offset");
		case KEY_COL:
			return I18NHelper.getUIString("commonui_key");
		case VALUE_COL:
			return I18NHelper.getUIString("commonui_value");
		case TIMESTAMP_COL:
			return I18NHelper.getUIString("commonui_timestamp");
		case HEADERS_COL:
			return I18NHelper.getUIString("commonui_headers");
		}
		
		return "";
	}
}
