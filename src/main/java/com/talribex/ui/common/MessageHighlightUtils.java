package com.talribex.ui.common;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

/**
 * Turns MessageHighlight lists into visible marks, either as HTML strings for table cells or as
 * painter highlights on a JTextArea. Offsets are clamped, sorted and merged by normalizedRanges
 * before use. Text matching searches the area's own text, and binary highlights are translated
 * into positions of the formatted hex display.
 */
public class MessageHighlightUtils {

    /**
     * The same value appears as the span background in toHtml, so table cells and text areas share
     * one highlight colour.
     */
    private static final Color HIGHLIGHT_COLOR = new Color(0xFFF2A8);

    private static final Highlighter.HighlightPainter HIGHLIGHT_PAINTER =
        new DefaultHighlighter.DefaultHighlightPainter(HIGHLIGHT_COLOR);

    /**
     * Wraps each merged range in a span and escapes every piece of text. Both binary and
     * non-binary highlights are used. With no usable range, the original string is returned as is,
     * without an html wrapper or escaping.
     */
    public static String toHtml(String value, List<MessageHighlight> highlights) {
        value = value == null ? "" : value;
        List<Range> ranges = normalizedRanges(value.length(), highlights, null);
        if (ranges.isEmpty()) {
            return value;
        }

        StringBuilder ret = new StringBuilder("<html>");
        int index = 0;
        for (Range range : ranges) {
            ret.append(escapeHtml(value.substring(index, range.getStart())));
            ret.append("<span style=\"background:#fff2a8\">");
            ret.append(escapeHtml(value.substring(range.getStart(), range.getEnd())));
            ret.append("</span>");
            index = range.getEnd();
        }

        ret.append(escapeHtml(value.substring(index)));
        ret.append("</html>");
        return ret.toString();
    }

    public static void applyRanges(JTextArea textArea, List<MessageHighlight> highlights) {
        if ((textArea == null) || (highlights == null) || highlights.isEmpty()) {
            return;
        }

        // Only non-binary highlights apply here; their offsets are taken directly as positions in
        // the area's text.
        for (Range range : normalizedRanges(textArea.getText().length(), highlights, false)) {
            addHighlight(textArea, range.getStart(), range.getEnd());
        }
    }

    public static void applyTextMatches(JTextArea textArea, List<MessageHighlight> highlights) {
        if ((textArea == null) || (highlights == null) || highlights.isEmpty()) {
            return;
        }

        for (MessageHighlight highlight : highlights) {
            if (highlight.isBinary()) {
                continue;
            }
            addTextMatches(textArea, highlight.getText());
        }
    }

    public static void applyFormattedHexRanges(JTextArea textArea, String compactHex, List<MessageHighlight> highlights, boolean showSpaces) {
        if ((textArea == null) || (compactHex == null) || (highlights == null) || highlights.isEmpty()) {
            return;
        }

        // Highlight offsets count characters of the compact hex string. The map turns them into
        // positions in the spaced and wrapped text, and clamping to length-1 lets an end offset
        // equal to the compact length map to the final position.
        int[] indexMap = buildFormattedHexIndexMap(compactHex.length(), showSpaces);
        for (MessageHighlight highlight : highlights) {
            if (!highlight.isBinary()) {
                continue;
            }
            int start = Math.max(0, Math.min(indexMap.length - 1, highlight.getStart()));
            int end = Math.max(0, Math.min(indexMap.length - 1, highlight.getEnd()));
            if (start < end) {
                addHighlight(textArea, indexMap[start], indexMap[end]);
            }
        }
    }

    /**
     * Drops highlights of the other kind (null keeps both), clamps offsets to 0..maxLength,
     * discards empty ranges and merges overlapping or touching ones. Example with maxLength 11:
     * [5,8), [2,6) and [10,12) clamp and sort to [2,6), [5,8), [10,11) and merge to [2,8) and
     * [10,11).
     */
    private static List<Range> normalizedRanges(int maxLength, List<MessageHighlight> highlights, Boolean binary) {
        List<Range> ranges = new ArrayList<>();
        if (highlights == null) {
            return ranges;
        }

        for (MessageHighlight highlight : highlights) {
            if ((binary != null) && (highlight.isBinary() != binary.booleanValue())) {
                continue;
            }
            int start = Math.max(0, Math.min(maxLength, highlight.getStart()));
            int end = Math.max(0, Math.min(maxLength, highlight.getEnd()));
            if (start < end) {
                ranges.add(new Range(start, end));
            }
        }

        Collections.sort(ranges, Comparator.comparingInt(Range::getStart));
        List<Range> ret = new ArrayList<>();
        for (Range range : ranges) {
            if (!ret.isEmpty() && (range.getStart() <= ret.get(ret.size() - 1).getEnd())) {
                Range previous = ret.remove(ret.size() - 1);
                ret.add(new Range(previous.getStart(), Math.max(previous.getEnd(), range.getEnd())));
            } else {
                ret.add(range);
            }
        }

        return ret;
    }

    private static void addTextMatches(JTextArea textArea, String text) {
        if ((text == null) || (text.length() < 1)) {
            return;
        }

        // An exact-case search is tried first; only when it finds nothing are both strings
        // lowercased, and every later match is then searched case-insensitively. Each search
        // resumes after the previous match, so matches never overlap.
        String content = textArea.getText();
        int index = content.indexOf(text);
        if (index < 0) {
            content = content.toLowerCase();
            text = text.toLowerCase();
            index = content.indexOf(text);
        }

        while (index >= 0) {
            addHighlight(textArea, index, index + text.length());
            index = content.indexOf(text, index + Math.max(1, text.length()));
        }
    }

    private static void addHighlight(JTextArea textArea, int start, int end) {
        try {
            if (start < end) {
                textArea.getHighlighter().addHighlight(start, end, HIGHLIGHT_PAINTER);
            }
        } catch (Exception ex) {
            // Ignore highlight rendering failures.
        }
    }

    /**
     * With showSpaces, one extra position follows every second character, and one more follows
     * every sixtieth. Example for length 4 with spaces: positions 0, 1, 3, 4, and the end slot is
     * 6.
     */
    private static int[] buildFormattedHexIndexMap(int compactLength, boolean showSpaces) {
        int[] ret = new int[compactLength + 1];
        int formattedIndex = 0;
        for (int i = 0; i < compactLength; i++) {
            ret[i] = formattedIndex;
            formattedIndex++;

            if (showSpaces && (((i + 1) % 2) == 0)) {
                formattedIndex++;
            }

            if (((i + 1) % 60) == 0) {
                formattedIndex++;
            }
        }
        ret[compactLength] = formattedIndex;
        return ret;
    }

    private static String escapeHtml(String value) {
        return value
            .replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("\"", "&quot;");
    }

    /**
     * A half-open start to end span, immutable, so merging replaces it instead of changing it.
     */
    private static class Range {

        private final int start;
        private final int end;

        public Range(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public int getStart() {
            return this.start;
        }

        public int getEnd() {
            return this.end;
        }
    }
}
