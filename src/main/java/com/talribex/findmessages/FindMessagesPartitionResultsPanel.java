/*
 * Shows the matches merged from several per-partition search results in a single-selection table,
 * above a detail panel for the selected match, inside a vertical split. The split's divider
 * position is loaded from and saved to user settings under one shared name. setPartitionResults
 * merges the matches and their highlight maps, installs a table format with or without a key
 * column, and selects the first row. Row and column selection changes then run selectionChanged,
 * which hands the chosen row, column, highlights and decoders to the detail panel. The key-column
 * flag and the highlight map are shared by result loading, the cell renderers and selection
 * handling.
 */
package com.talribex.findmessages;

import com.talribex.common.Column;
import com.talribex.common.DataRow;
import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.model.Topic;
import com.talribex.ui.MessageDecoder;
import com.talribex.ui.MessageDetailPanel;
import com.talribex.ui.TopicDisplaySettings;
import com.talribex.ui.common.HighlightRenderer;
import com.talribex.ui.common.MessageHighlights;
import com.talribex.ui.common.SoloSplitPane;
import com.talribex.ui.common.SoloTable;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

/**
 * A panel that displays the matches of a Find Messages operation together with the details of the selected match.
 */
public class FindMessagesPartitionResultsPanel extends JPanel
{
    /**
     * Starts with a keyed format that shows key and value as hex; setPartitionResults replaces the
     * format each time results are loaded.
     */
    private SoloTable<DataRow> table;
    private FindMessagesSettings settings;
    protected MessageDetailPanel detailPanel;
    protected JSplitPane splitPane;
    /**
     * Decides which table format is installed and which column list selectionChanged maps view
     * columns onto, so the two stay in step; it is only reassigned in setPartitionResults.
     */
    protected boolean showKeyColumn = false;
    /**
     * Keyed by the DataRow objects themselves, so lookups depend on DataRow equality. It is
     * rebuilt on every setPartitionResults and read both by the cell renderers, through
     * getHighlights, and by selectionChanged.
     */
    protected Map<DataRow, MessageHighlights> matchHighlights = new HashMap<>();

    public FindMessagesPartitionResultsPanel(FindMessagesSettings settings)
    {
        this.settings = settings;
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_matches")));

        table = new SoloTable<>(new FindMessagesResultTableFormat(false, false), false, null, null);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        detailPanel = new MessageDetailPanel();
        splitPane = new SoloSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPane.setDividerSize(3);
        splitPane.setLeftComponent(new JScrollPane(table));
        splitPane.setRightComponent(detailPanel);
        // Uses the same "findmessages" name as saveDivider, so a position saved there is the one
        // restored here.
        Environment.getEnv().getUserSettings().loadDivider("findmessages", splitPane, 300);
        add(splitPane, BorderLayout.CENTER);

        // Only columnSelectionChanged reacts, so clicking another cell in the same row still
        // refreshes the detail panel with the new column selected; the other callbacks exist only
        // to satisfy the interface.
        table.getColumnModel().addColumnModelListener(new TableColumnModelListener()
        {
            @Override
            public void columnAdded(TableColumnModelEvent e)
            {
            }

            @Override
            public void columnRemoved(TableColumnModelEvent e)
            {
            }

            @Override
            public void columnMoved(TableColumnModelEvent e)
            {
            }

            @Override
            public void columnMarginChanged(ChangeEvent e)
            {
            }

            @Override
            public void columnSelectionChanged(ListSelectionEvent e)
            {
                selectionChanged();
            }
        });
        table.getSelectionModel().addListSelectionListener(event -> {
            // Adjusting events are skipped so that the detail panel is rebuilt once for the final
            // selection rather than for every intermediate step of a drag.
            if (!event.getValueIsAdjusting())
            {
                selectionChanged();
            }
        });
    }

    /**
     * Persists the divider under the name the constructor loaded it from.
     */
    void saveDivider()
    {
        Environment.getEnv().getUserSettings().saveDivider("findmessages", splitPane);
    }

    private void selectionChanged()
    {
        List<DataRow> selection = table.getSelection();
        if (selection.size() > 0)
        {
            DataRow row = selection.get(0);
            boolean showHeaders = TopicDisplaySettings.isShowHeadersInGrid(settings.getTopic());
            List<Column> columns = showKeyColumn ? row.getAllColumns(showHeaders) : row.getColumns(showHeaders);
            // View column 0 is treated as a partition selection, and view column n maps to
            // columns.get(n - 1); for example, anchor 3 picks columns.get(2). An anchor of -1 (no
            // column selected) or one past the list leaves selectedColumn null.
            int vColIndex = table.getColumnModel().getSelectionModel().getAnchorSelectionIndex();
            Column selectedColumn = vColIndex > 0 && ((vColIndex - 1) < columns.size()) ? columns.get(vColIndex - 1) : null;
            boolean selectPartition = vColIndex == 0;

            KeyValueMatcher keyMatcher = settings.getOutputKeyMatcher();
            KeyValueMatcher valueMatcher = settings.getOutputValueMatcher();
            // When the search has a key matcher, string or hex display follows the search type;
            // otherwise it falls back to the topic's own setting. The value flag works the same
            // way.
            boolean keyString = settings.searchKey() ? settings.keyString() : row.getPartition().getTopic().keyString();
            boolean valueString = settings.searchValue() ? settings.valueString() : row.getPartition().getTopic().valueString();

            // With no resolvable column and the partition column not chosen, the first column is
            // used, which relies on the row having at least one column.
            if ((null == selectedColumn) && !selectPartition)
            {
                selectedColumn = columns.get(0);
            }
            // A decoder is only computed for a part shown as a string; a part shown as hex gets
            // null.
            detailPanel.setDataRow(true, row, selectedColumn, true, selectPartition, columns,
                    matchHighlights.get(row),
                    keyString ? getOutputDecoder(keyMatcher, row.getPartition().getKeyDecoder()) : null,
                    valueString ? getOutputDecoder(valueMatcher, row.getPartition().getMessageDecoder()) : null,
                    keyString,
                    valueString);
        }
        else
        {
            // Empty selection, for example right after table.clear(), empties the detail panel.
            detailPanel.setDataRow(true, null, null, true, null);
        }
    }

    public void setPartitionResults(List<FindMessagesPartitionResult> partitionResults)
    {
        List<DataRow> matches = new ArrayList<>();
        Topic topic = settings.getTopic();
        boolean keyString = settings.searchKey() ? settings.keyString() : topic.keyString();
        boolean valueString = settings.searchValue() ? settings.valueString() : topic.valueString();
        boolean showHeaders = TopicDisplaySettings.isShowHeadersInGrid(topic);
        // Cleared before merging so highlights from an earlier search do not survive; with putAll,
        // a later result's entry replaces an earlier one for an equal row.
        matchHighlights.clear();

        for (FindMessagesPartitionResult partitionResult : partitionResults)
        {
            matches.addAll(partitionResult.getMatches());
            matchHighlights.putAll(partitionResult.getHighlights());
        }
        // The keyed layout is used if the search matched on keys or at least one match carries a
        // key; otherwise the narrower keyless format is installed.
        showKeyColumn = settings.searchKey() || rowsHaveKey(matches);

        table.clear();
        if (showKeyColumn)
        {
            // Renderers are attached by the column constants of the format just installed, because
            // the value column sits at index 3 in the keyed format and at index 2 in the keyless
            // one.
            table.setTableFormat(new FindMessagesResultTableFormat(settings.getOutputKeyMatcher(), settings.getOutputValueMatcher(), keyString, valueString, showHeaders));
            table.setRenderer(FindMessagesResultTableFormat.KEY_COL, new HighlightRenderer(1, this::getHighlights));
            table.setRenderer(FindMessagesResultTableFormat.VALUE_COL, new HighlightRenderer(2, this::getHighlights));
        }
        else
        {
            table.setTableFormat(new FindMessagesResultNoKeyTableFormat(settings.getOutputValueMatcher(), valueString, showHeaders));
            table.setRenderer(FindMessagesResultNoKeyTableFormat.VALUE_COL, new HighlightRenderer(2, this::getHighlights));
        }

        table.addAll(matches);
        table.selectFirstRow();
    }

    /**
     * The row index comes from the renderer; the result is null when that row has no recorded
     * highlights.
     */
    private MessageHighlights getHighlights(int row)
    {
        DataRow dataRow = table.getObjectOnRow(row);
        return matchHighlights.get(dataRow);
    }

    /**
     * Returns on the first row with a key; an empty list gives false.
     */
    private boolean rowsHaveKey(List<DataRow> rows)
    {
        for (DataRow row : rows)
        {
            if (row.hasKey())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes whatever FindMessagesMatcher.getDecoder picks. If that is null and there is no matcher
     * at all, the configured decoder is used if it is a string decoder; otherwise null. The table
     * formats repeat the same precedence, so keep them consistent.
     */
    private MessageDecoder getOutputDecoder(KeyValueMatcher matcher, MessageDecoder configuredDecoder)
    {
        MessageDecoder decoder = FindMessagesMatcher.getDecoder(matcher, configuredDecoder);
        if (decoder != null)
        {
            return decoder;
        }
        if ((matcher == null) && (configuredDecoder != null) && configuredDecoder.isString())
        {
            return configuredDecoder;
        }
        return null;
    }
}
