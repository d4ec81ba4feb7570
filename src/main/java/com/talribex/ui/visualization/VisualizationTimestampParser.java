/*
 * Converts a text value into epoch milliseconds. NUMBER values are read as a long, and other data
 * types are parsed as a local date-time using the given pattern. The result is then placed in the
 * system time zone. Parse failures become a VisualizationException that carries the offending
 * text.
 */
package com.talribex.ui.visualization;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;

class VisualizationTimestampParser {

    static long parse(String value, VisualizationDataType dataType, String format) throws Exception {
        if (dataType == VisualizationDataType.NUMBER) {
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                throw new VisualizationException("visualization_error_value_not_long", value);
            }
        } else {
            try {
                // LocalDateTime.parse needs both date and time fields, so a pattern with only time
                // letters fails here and reports the value as not a date.
                LocalDateTime localDate = LocalDateTime.parse(value, createFormatter(format));
                // The pattern carries no zone, so the system default zone decides the instant; the
                // same text gives different epoch values on machines set to different zones.
                return localDate.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            } catch (DateTimeParseException e) {
                throw new VisualizationException("visualization_error_value_not_date", value);
            }
        }
    }

    // Replaces the fraction-of-second run in the pattern with a fraction that accepts 1 up to the given number of digits
    private static DateTimeFormatter createFormatter(String format) {
        // E.g. "HH:mm:ss.SSS" keeps "HH:mm:ss." and replaces "SSS" with a fraction of 1 to 3
        // digits, so ".5", ".50" and ".500" all parse. Only the first unquoted run of S is widened
        // this way.
        int fractionStart = findUnquotedFractionStart(format);

        if (fractionStart < 0) {
            return DateTimeFormatter.ofPattern(format);
        }

        int fractionEnd = fractionStart;

        while ((fractionEnd < format.length()) && (format.charAt(fractionEnd) == 'S')) {
            fractionEnd++;
        }

        // The decimal-point flag is false because the pattern's own literal '.' still precedes the
        // fraction.
        return new DateTimeFormatterBuilder()
                .appendPattern(format.substring(0, fractionStart))
                .appendFraction(ChronoField.NANO_OF_SECOND, 1, fractionEnd - fractionStart, false)
                .appendPattern(format.substring(fractionEnd))
                .toFormatter();
    }

    private static int findUnquotedFractionStart(String format) {
        boolean quoted = false;

        for (int i = 0; i < format.length(); i++) {
            char ch = format.charAt(i);

            // Two quotes in a row are an escaped literal quote and do not toggle quoting, so an S
            // inside quoted text is never taken as a fraction letter.
            if (ch == '\'') {
                if (((i + 1) < format.length()) && (format.charAt(i + 1) == '\'')) {
                    i++;
                } else {
                    quoted = !quoted;
                }
            } else if (!quoted && (ch == 'S')) {
                return i;
            }
        }

        return -1;
    }

    private VisualizationTimestampParser() {
    }
}
