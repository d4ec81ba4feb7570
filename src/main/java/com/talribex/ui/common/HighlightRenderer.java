/*
 * Renders a table cell with the default renderer and then, when the row has key or value
 * highlights, replaces the cell text with HTML in which those ranges are marked. The provider is
 * called with the row index Swing passes in, and a null result or an empty list leaves the plain
 * text unchanged.
 */
package com.talribex.ui.common;

import java.awt.Component;
import java.util.List;
import java.util.function.IntFunction;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class HighlightRenderer extends DefaultTableCellRenderer {

    /**
     * TARGET_KEY selects key highlights; any other value, not just TARGET_VALUE, selects value
     * highlights.
     */
    private final int target;
    private final IntFunction<MessageHighlights> highlightProvider;

    public HighlightRenderer(int target, IntFunction<MessageHighlights> highlightProvider) {
        this.target = target;
        this.highlightProvider = highlightProvider;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int column) {
        Component ret = super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
            row, column);
        
        MessageHighlights highlights = this.highlightProvider.apply(row);
        if (highlights != null) {
            List<MessageHighlight> targetHighlights = (this.target == MessageHighlight.TARGET_KEY) ? 
                highlights.getKeyHighlights() : highlights.getValueHighlights();
            if (!targetHighlights.isEmpty()) {
                // A null cell value is treated as an empty string, so every range clamps away and
                // the text stays plain.
                setText(MessageHighlightUtils.toHtml(value == null ? "" : value.toString(), targetHighlights));
            }
        }
        
        return ret;
    }
}
