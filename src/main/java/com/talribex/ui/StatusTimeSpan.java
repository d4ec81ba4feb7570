/*
 * Tracks the earliest and latest of a series of millisecond timestamps and formats the gap between
 * them for a status line and a tooltip. Nothing is shown unless at least two timestamps were added
 * and they differ. Call clear before reusing the object for a new series.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;

import java.util.function.LongFunction;

public class StatusTimeSpan {
	private static final long MILLIS_PER_SECOND = 1000L;
	private static final long MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;
	private static final long MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;
	private static final long MILLIS_PER_DAY = 24 * MILLIS_PER_HOUR;

	private long firstTimestamp;
	private long lastTimestamp;
	private int timestampCount;
	/**
	 * Marks that at least one timestamp has been seen, so the first one seeds both bounds whatever
	 * its value, even zero or a negative number.
	 */
	private boolean hasTimeSpan;

	public void clear() {
		firstTimestamp = 0;
		lastTimestamp = 0;
		timestampCount = 0;
		hasTimeSpan = false;
	}

	public void addTimestamp(long timestamp) {
		if (!hasTimeSpan || timestamp < firstTimestamp) {
			firstTimestamp = timestamp;
		}

		if (!hasTimeSpan || timestamp > lastTimestamp) {
			lastTimestamp = timestamp;
		}

		timestampCount++;
		hasTimeSpan = true;
	}

	public boolean hasTimeSpan() {
		// A single timestamp, or several that are all equal, gives no span: adding 5, 5 and 5
		// leaves first and last both at 5.
		return hasTimeSpan && timestampCount > 1 && lastTimestamp > firstTimestamp;
	}

	public String getStatusText() {
		if (!hasTimeSpan()) {
			return "";
		}

		return "[" + I18NHelper.getUIString("visualization_time_span") + " " + formatTimeSpan(lastTimestamp - firstTimestamp) + "]";
	}

	public String getToolTipText(LongFunction<String> timestampFormatter) {
		if (!hasTimeSpan()) {
			return null;
		}

		// Timestamps are formatted by the caller and escaped, so any <, > or & in them cannot
		// break the HTML tooltip.
		return "<html>" + I18NHelper.getUIString("commonui_start") + ": " + htmlEscape(timestampFormatter.apply(firstTimestamp)) + "<br>" 
				+ I18NHelper.getUIString("commonui_end") + ": " + htmlEscape(timestampFormatter.apply(lastTimestamp)) + "</html>";
	}

	private String formatTimeSpan(long timeSpanMillis) {
		// Splits the span into units from days down to milliseconds. Once a larger unit is
		// printed, every smaller unit is printed too, even when zero. For example, 65000 ms gives
		// "1m 5s 0ms", and 90061001 ms gives "1d 1h 1m 1s 1ms". The numbers go through formatLong,
		// so they may also carry locale grouping.
		long remaining = Math.max(0, timeSpanMillis);
		long days = remaining / MILLIS_PER_DAY;
		StringBuilder ret = new StringBuilder();

		remaining %= MILLIS_PER_DAY;
		long hours = remaining / MILLIS_PER_HOUR;
		remaining %= MILLIS_PER_HOUR;
		long minutes = remaining / MILLIS_PER_MINUTE;
		remaining %= MILLIS_PER_MINUTE;
		long seconds = remaining / MILLIS_PER_SECOND;
		long millis = remaining % MILLIS_PER_SECOND;

		if (days > 0) {
			appendTimeSpanComponent(ret, days, "d");
		}

		if (ret.length() > 0 || hours > 0) {
			appendTimeSpanComponent(ret, hours, "h");
		}

		if (ret.length() > 0 || minutes > 0) {
			appendTimeSpanComponent(ret, minutes, "m");
		}

		if (ret.length() > 0 || seconds > 0) {
			appendTimeSpanComponent(ret, seconds, "s");
		}

		// Milliseconds are always printed, so a span under one second still shows something, for
		// example "250ms".
		appendTimeSpanComponent(ret, millis, "ms");

		return ret.toString();
	}

	private void appendTimeSpanComponent(StringBuilder ret, long value, String unit) {
		if (ret.length() > 0) {
			ret.append(" ");
		}

		ret.append(I18NHelper.formatLong(value)).append(unit);
	}

	private String htmlEscape(String value) {
		if (value == null) {
			return "";
		}

		// The ampersand is replaced first; done later, it would also turn the ampersands of the
		// inserted entities into &amp;.
		return value.replace("&", "&amp;")
			.replace("<", "&lt;")
			.replace(">", "&gt;");
	}
}
