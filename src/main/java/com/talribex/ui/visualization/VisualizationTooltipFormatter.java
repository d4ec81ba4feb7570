/*
 * Builds tooltip text for chart points and time ranges using the chart's SimpleDateFormat. A point
 * shows its time and y value on one line when the dataset has a single series, and as HTML lines
 * headed by the series key otherwise. A range prints both ends in full, unless both ends fall on
 * the same calendar day in the format's time zone. In that case the end is printed with only the
 * time part of the pattern.
 */
package com.talribex.ui.visualization;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.jfree.data.xy.XYDataset;

class VisualizationTooltipFormatter {

    static String format(SimpleDateFormat timestampFormat, XYDataset source, int series, int item) {
        // The x value is taken as epoch milliseconds.
        String timestamp = timestampFormat.format(new Date(source.getX(series, item).longValue()));
        String value = source.getY(series, item).toString();

        if (source.getSeriesCount() == 1) {
            return timestamp + "  " + value;
        }

        // With several series the key is needed to tell points apart, and the <br> tags break the
        // lines in a Swing tooltip.
        return "<html>" + source.getSeriesKey(series) + "<br>"
                + timestamp + "<br>"
                + value + "</html>";
    }

    // On the same day the end of the range is shown with the time part of the pattern only
    static String formatRange(SimpleDateFormat timestampFormat, long startTimestamp, long endTimestamp) {
        Date start = new Date(startTimestamp);
        Date end = new Date(endTimestamp);

        if (!sameDay(timestampFormat, start, end)) {
            return timestampFormat.format(start) + " - " + timestampFormat.format(end);
        }

        // E.g. "yyyy-MM-dd HH:mm:ss" yields "HH:mm:ss", so a same-day range prints the full start,
        // a dash, and then only the end's time.
        String timePattern = getTimePattern(timestampFormat.toPattern());

        // A pattern with no time letters, or one that starts with a time letter, gives no date
        // part to drop, so both ends are printed in full.
        if (timePattern == null) {
            return timestampFormat.format(start) + " - " + timestampFormat.format(end);
        }

        SimpleDateFormat timeFormat = new SimpleDateFormat(timePattern);
        // The shortened format must use the same zone as the full one, or the end time would
        // shift.
        timeFormat.setTimeZone(timestampFormat.getTimeZone());
        return timestampFormat.format(start) + " - " + timeFormat.format(end);
    }

    private static boolean sameDay(DateFormat format, Date start, Date end) {
        Calendar startCalendar = Calendar.getInstance(format.getTimeZone());
        Calendar endCalendar = Calendar.getInstance(format.getTimeZone());

        startCalendar.setTime(start);
        endCalendar.setTime(end);

        // Comparing YEAR and DAY_OF_YEAR in the format's zone matches the calendar day the user
        // sees printed.
        return (startCalendar.get(Calendar.YEAR) == endCalendar.get(Calendar.YEAR))
                && (startCalendar.get(Calendar.DAY_OF_YEAR) == endCalendar.get(Calendar.DAY_OF_YEAR));
    }

    private static String getTimePattern(String pattern) {
        int timeIndex = firstTimePatternIndex(pattern);

        // An index of 0 means the pattern has nothing before its time part.
        if (timeIndex < 1) {
            return null;
        }

        return pattern.substring(timeIndex).trim();
    }

    private static int firstTimePatternIndex(String pattern) {
        boolean quoted = false;

        for (int i = 0; i < pattern.length(); i++) {
            char ch = pattern.charAt(i);

            // A doubled quote toggles twice here, so it leaves the quoting state unchanged.
            if (ch == '\'') {
                quoted = !quoted;
            } else if (!quoted && isTimePatternChar(ch)) {
                return i;
            }
        }

        return -1;
    }

    private static boolean isTimePatternChar(char ch) {
        // The am/pm marker 'a' counts as part of the time, while day letters such as d and E do
        // not.
        return (ch == 'H') || (ch == 'h') || (ch == 'K') || (ch == 'k')
                || (ch == 'm') || (ch == 's') || (ch == 'S') || (ch == 'a');
    }

    private VisualizationTooltipFormatter() {
    }
}
