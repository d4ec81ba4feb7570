package com.talribex.ui;

import com.talribex.common.Column;
import com.talribex.common.DataRow;
import com.talribex.common.I18NHelper;
import com.talribex.model.Partition;
import com.talribex.ui.common.MessageHighlights;
import com.talribex.ui.common.SoloTabbedPane;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * Shows the details of a message.
 * <br>
 * Depending on whether we're showing a string value or not, depicts it as either
 * a string or a byte array.
 */
public class MessageDetailPanel extends JPanel {

    /**
     * Panel for results
     */
    protected final static String PANEL_RESULTS = "Results";

    /**
     * Panel for summary
     */
    protected final static String PANEL_SUMMARY = "Summary";

    /**
     * Layout
     */
    protected CardLayout card = new CardLayout(0, 0);

    /**
     * Results
     */
    private SoloTabbedPane tabbedPane;

    /**
     * Panel shown when nothing is selected
     */
    private JPanel noDataPanel;

    /**
     * Selected row
     */
    private DataRow row = null;

    /**
     * Summary of the selection
     */
    private SelectionSummaryPanel summary;

    /**
     * Column count
     */
    private int shownColumnCount = -1;

    /**
     * Empty detail panel
     */
    public MessageDetailPanel() {
        summary = new SelectionSummaryPanel();
        tabbedPane = new SoloTabbedPane();

        noDataPanel = new JPanel(new BorderLayout());
        noDataPanel.add(new JLabel(I18NHelper.getUIString("messagedetailpanel_no_selection"), SwingConstants.CENTER),
                BorderLayout.CENTER);

        tabbedPane.setTabLayoutPolicy(SoloTabbedPane.SCROLL_TAB_LAYOUT);
        tabbedPane.add(I18NHelper.getUIString("messagedetailpanel_no_data"), noDataPanel);

        setLayout(card);
        add(PANEL_RESULTS, tabbedPane);
        add(PANEL_SUMMARY, new JScrollPane(summary));
    }

    /**
     * Update summary data
     *
     * @param rows
     * @param columns
     */
    public void setDataRows(List<DataRow> rows, List<Column> columns) {
        summary.setDataRows(rows, columns);
        card.show(this, PANEL_SUMMARY);
    }

    /**
     * Update row
     *
     * @param showPartition
     * @param row
     * @param selectedCol
     * @param forceChange
     * @param columns
     */
    public void setDataRow(boolean showPartition, DataRow row, Column selectedCol, boolean forceChange, List<Column> columns) {
        setDataRow(showPartition, row, selectedCol, forceChange, false, columns);
    }

    /**
     * Update row
     *
     * @param showPartition
     * @param row
     * @param selectedCol
     * @param forceChange
     * @param selectPartition
     * @param columns
     */
    public void setDataRow(boolean showPartition, DataRow row, Column selectedCol, boolean forceChange, boolean selectPartition, List<Column> columns) {
        setDataRow(showPartition, row, selectedCol, forceChange, selectPartition, columns, null);
    }

    /**
     * Update row
     *
     * @param showPartition
     * @param row
     * @param selectedCol
     * @param forceChange
     * @param selectPartition
     * @param columns
     * @param highlights
     */
    public void setDataRow(boolean showPartition, DataRow row, Column selectedCol, boolean forceChange, boolean selectPartition, List<Column> columns, MessageHighlights highlights) {
        setDataRow(showPartition, row, selectedCol, forceChange, selectPartition, columns, highlights, null, null, null, null);
    }

    /**
     * Update row
     *
     * @param showPartition
     * @param row
     * @param selectedCol
     * @param forceChange
     * @param selectPartition
     * @param columns
     * @param highlights
     * @param keyDecoder,     not null if changed.
     * @param valueDecoder,   not null if changed.
     * @param keyString,      is the decoder a StringDecoder
     * @param valueString,    is the decoder a StringDecoder
     */
    public void setDataRow(boolean showPartition, DataRow row, Column selectedCol, boolean forceChange, boolean selectPartition, List<Column> columns, MessageHighlights highlights, MessageDecoder keyDecoder, MessageDecoder valueDecoder, Boolean keyString, Boolean valueString) {
        card.show(this, PANEL_RESULTS);
        if (row == null) {
            tabbedPane.removeAll();
            tabbedPane.add(I18NHelper.getUIString("messagedetailpanel_no_data"), noDataPanel);
            this.row = row;
            return;
        }
        // With no column list the row's own columns set the count; a count change forces a rebuild
        // even for the same row.
        int newColumnCount = null == columns ? row.getColumns().size() : columns.size();

        // Tabs are rebuilt only for a different row, a forced change or a new column count, so
        // selecting another cell of the same row just switches tabs.
        if (this.row != row || forceChange || newColumnCount != shownColumnCount) {

            tabbedPane.removeAll();

            Partition partition = row.getPartition();
            if (null == columns) columns = row.getColumns();

            if (showPartition) {
                // The partition tab comes first, so index 0 is selected when selectPartition is
                // set.
                tabbedPane.add(I18NHelper.getUIString("commonui_partition"), new OffsetDetailPanel(true, row));
            }

            for (Column col : columns) {
                if (col.isValue() || col.isKey()) {
                    MessageDecoder decoder = getDecoder(partition, col, keyDecoder, valueDecoder, keyString, valueString);
                    boolean string = isString(partition, col, keyString, valueString);
                    if (string) {
                        byte[] bytes = row.getValue(col);
                        // A string column without a decoder falls back to a plain string decoder.
                        if (decoder == null) decoder = new StringDecoder();
                        StringDetailPanel temp;
                        if (col.isKey()) {
                            temp = new StringDetailPanel(partition, row.getOffset(), bytes, decoder, row.getHeadersMap(), highlights == null ? null : highlights.getKeyHighlights());
                        } else {
                            temp = new StringDetailPanel(partition, row.getOffset(), bytes, decoder, row.getHeadersMap(), highlights == null ? null : highlights.getValueHighlights());
                        }
                        tabbedPane.add(col.toString(), temp);
                    } else {
                        byte[] bytes = row.getValue(col);
                        // Non string values are shown as hex; this needs a partition, since its
                        // topic is read.
                        HexDetailPanel temp = new HexDetailPanel(partition.getTopic(), bytes, highlights == null ? null : col.isKey() ? highlights.getKeyHighlights() : highlights.getValueHighlights());
                        tabbedPane.add(col.toString(), temp);
                    }
                } else if (col.isOffset()) {
                    tabbedPane.add(col.toString(), new OffsetDetailPanel(false, row));
                } else if (col.isTimestamp()) {
                    tabbedPane.add(I18NHelper.getUIString("commonui_timestamp"), new TimestampDetailPanel(row));
                }
            }

            // The headers tab is always last, after the column tabs.
            tabbedPane.add(I18NHelper.getUIString("commonui_headers"), new HeadersDetailPanel(partition, row, highlights == null ? null : highlights.getHeaderHighlights()));
        }

        this.row = row;
        if (selectedCol != null) {
            int selIndex = findColumnIndex(selectedCol);
            // Tabs are found by title; if none matches, the current tab stays selected.
            if (selIndex != -1 && tabbedPane != null && selIndex < tabbedPane.getTabCount()) {
                tabbedPane.setSelectedIndex(selIndex);
            }
        } else if (selectPartition && showPartition) {
            tabbedPane.setSelectedIndex(0);
        }

        shownColumnCount = newColumnCount;
    }

    /**
     * Get decoder
     *
     * @param partition
     * @param col
     * @param keyDecoder
     * @param valueDecoder
     * @param keyString
     * @param valueString
     * @return
     */
    private MessageDecoder getDecoder(Partition partition, Column col, MessageDecoder keyDecoder, MessageDecoder valueDecoder, Boolean keyString, Boolean valueString) {
        if (col.isKey()) {
            // A non null keyString means the caller chose the decoder, so keyDecoder is returned
            // even when null.
            if (keyString != null) return keyDecoder;
            return keyDecoder == null ? partition.getKeyDecoder() : keyDecoder;
        } else if (col.isValue()) {
            // Same rule for the value: a given valueString makes valueDecoder final, null
            // included.
            if (valueString != null) return valueDecoder;
            return valueDecoder == null ? partition.getMessageDecoder() : valueDecoder;
        }
        return null;
    }

    /**
     * Is it a string?
     *
     * @param partition
     * @param col
     * @param keyString
     * @param valueString
     * @return
     */
    private boolean isString(Partition partition, Column col, Boolean keyString, Boolean valueString) {
        if (col.isKey()) {
            // Without an override the partition's decoder decides; this needs a non null
            // partition.
            return keyString == null ? partition.getKeyDecoder().isString() : keyString;
        } else if (col.isValue()) {
            return valueString == null ? partition.getMessageDecoder().isString() : valueString;
        }
        return false;
    }

    /**
     * Find index where the currently selected column is in the list.
     *
     * @param selectedCol
     * @return
     */
    private int findColumnIndex(Column selectedCol) {
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            // Titles are matched ignoring case, by the column name or, for standard columns, by
            // their display text.
            if (tabbedPane.getTitleAt(i).equalsIgnoreCase(selectedCol.getName()) ||
                    (isStandardColumn(selectedCol) && tabbedPane.getTitleAt(i).equalsIgnoreCase(selectedCol.toString()))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Is this a standard column?
     *
     * @param selectedCol
     * @return
     */
    private boolean isStandardColumn(Column selectedCol) {
        return selectedCol.isKey() ||
                selectedCol.isValue() ||
                selectedCol.isOffset() ||
                selectedCol.isTimestamp() ||
                selectedCol.isHeaders();
    }
}
