/*
 * Formats message rows (DataRow) as table columns without a partition column: an optional counter,
 * offset, decoded key, decoded value, timestamp and optional headers. Key and value bytes go
 * through the decoders from the DecoderProvider, while timestamp and header text come from
 * BaseDataRowFormat. getColumnValue and getColumnName both map the visible column index onto the
 * fixed constants, shifting it by one when the counter is hidden.
 */
package com.talribex.ui;

import ca.odell.glazedlists.gui.TableFormat;

import com.talribex.common.DataRow;
import com.talribex.common.I18NHelper;

public class KeyDataTableFormat extends BaseDataRowFormat implements TableFormat<DataRow> {

	static final int COUNTER_COL = 0;
	static final int OFFSET_COL = COUNTER_COL + 1;
	static final int KEY_COL = OFFSET_COL + 1;
	static final int VALUE_COL = KEY_COL + 1;
	static final int TIMESTAMP_COL = VALUE_COL + 1;
	static final int HEADERS_COL = TIMESTAMP_COL + 1;
	
	private boolean showCounter;
	private DecoderProvider decoderProvider;
	private boolean showHeaders;
	
	public KeyDataTableFormat(boolean showCounter, DecoderProvider decoderProvider) {
		this.showCounter = showCounter;
		this.decoderProvider = decoderProvider;
		this.showHeaders = false;
	}

	public KeyDataTableFormat(boolean showCounter, DecoderProvider decoderProvider, boolean showHeaders) {
		this.showCounter = showCounter;
		this.decoderProvider = decoderProvider;
		this.showHeaders = showHeaders;
	}
	
	@Override
	public int getColumnCount() {
		// Example: counter shown and headers on gives 5 + 1 = 6 columns; counter hidden and
		// headers off gives 4 + 0 = 4.
		return (showCounter ? 5 : 4) + (showHeaders ? 1 : 0);
	}

	@Override
	public Object getColumnValue(DataRow temp, int column) {

		// With the counter hidden, visible column 0 becomes OFFSET_COL (1); headers come last, so
		// when they are off they simply fall outside the column count.
		if (!showCounter) column++;

		switch (column) {
		case COUNTER_COL:
			// The counter cell is blank padding, and getColumnName has no case for it, so its
			// header is the default empty string.
			return "    ";
		case OFFSET_COL:
			return temp.getOffset();
		case KEY_COL:
			// Each decoder gets the partition, offset and header map along with the raw bytes, so
			// decoding can depend on where the message came from.
			return decoderProvider.getKeyDecoder().decode(temp.getPartition(), temp.getOffset(), temp.getKey().getMessage(), temp.getHeadersMap());
		case VALUE_COL:
			return decoderProvider.getMessageDecoder().decode(temp.getPartition(), temp.getOffset(), temp.getMessage().getMessage(), temp.getHeadersMap());
		case TIMESTAMP_COL:
			return format(temp.getPartition().getTopic(), temp.getTimestampAsDate());
		case HEADERS_COL:
			return formatHeaders(temp);
		}
		
		return "";
	}

	@Override
	public String getColumnName(int column) {

		// Same shift as in getColumnValue, so each header stays above its own cells.
		if (!showCounter) column++;
		
		switch (column) {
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
