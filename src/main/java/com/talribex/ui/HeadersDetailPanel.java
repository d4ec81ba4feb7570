/*
 * Panel listing a record's Kafka headers in a table, with a combo that shows values as hex or as
 * UTF-8 text. The chosen type is written to the Partition and the table reloads on each change.
 * The key and value columns use a renderer that wraps the cell text in highlight HTML when the
 * highlight list has entries for that header's key. The table format is built with this panel;
 * formatMessage turns value bytes into text using the combo's current type.
 */
package com.talribex.ui;

import com.talribex.common.DataRow;
import com.talribex.common.HexString;
import com.talribex.common.I18NHelper;
import com.talribex.enums.StringType;
import com.talribex.model.Partition;
import com.talribex.ui.common.MessageHighlight;
import com.talribex.ui.common.MessageHighlightUtils;
import com.talribex.ui.common.SoloComboBox;
import com.talribex.ui.common.SoloTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.kafka.common.header.Header;

public class HeadersDetailPanel extends JPanel {

    protected JComboBox<StringType> typeCombo;
    protected SoloTable<Header> table;
    protected Partition partition;
    protected List<MessageHighlight> highlights;

    public HeadersDetailPanel(Partition partition, DataRow dataRow) {
        this(partition, dataRow, null);
    }

    public HeadersDetailPanel(Partition partition, DataRow dataRow, List<MessageHighlight> highlights) {
        this.partition = partition;
        // A null list becomes empty, so the highlight loops need no null checks.
        this.highlights = highlights == null ? Collections.emptyList() : highlights;

        JPanel labelPanel;
        int i = 0;
        labelPanel = new JPanel(new GridBagLayout());
        typeCombo = new SoloComboBox<>();
        typeCombo.addItem(StringType.HEX);
        typeCombo.addItem(StringType.PLAIN);
        // An empty label with weightx 1.0 takes the spare width and pushes the caption and combo
        // to the right.
        labelPanel.add(new JLabel("    "), new GridBagConstraints(i++, 0, 1, 1, 1.0, 0.3, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        labelPanel.add(new JLabel(I18NHelper.getUIString("headerviewerpanel_viewdata")), new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        labelPanel.add(typeCombo, new GridBagConstraints(i, 0, 1, 1, 0.01, 0.3, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        table = new SoloTable<>(new HeaderTableFormat(this), false, null, null);
        table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        table.setRenderer(HeaderTableFormat.KEY_COL, new HeaderHighlightRenderer(true));
        table.setRenderer(HeaderTableFormat.VALUE_COL, new HeaderHighlightRenderer(false));
        table.addAll(dataRow.getHeaders());
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_headers")));
        add(labelPanel, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        // Restores the type last stored on the partition, defaulting to PLAIN. The partition is
        // dereferenced here, so it must not be null.
        StringType stringType = partition.getHeaderType();
        if (null == stringType)
            stringType = StringType.PLAIN;
        // Selection and the first reload happen before the listener is added, so the setup loads
        // the table once, not twice.
        typeCombo.setSelectedItem(stringType);
        changePanel();
        typeCombo.addActionListener(evt -> changePanel());
    }

    private void changePanel() {
        StringType stringType = (StringType)typeCombo.getSelectedItem();
        // Storing the choice on the partition means a later panel for the same partition opens in
        // the same mode.
        partition.setHeaderType(stringType);
        table.reloadData();
    }

    public String formatMessage(byte[] bytes) {
        // Null or empty bytes give "". Hex case and spacing follow the topic's display settings.
        if (null == bytes || 0 >= bytes.length)
            return "";
        else if (StringType.HEX.equals(typeCombo.getSelectedItem()))
            return HexString.bufferToHex(bytes, 0, bytes.length, TopicDisplaySettings.isHexDetailsUpperCase(partition == null ? null : partition.getTopic()), TopicDisplaySettings.isHexDetailsShowSpaces(partition == null ? null : partition.getTopic()));
        else
            return new String(bytes, StandardCharsets.UTF_8);
    }

    private List<MessageHighlight> getHeaderHighlights(String headerName) {
        // Matches highlights to the header by exact key equality.
        List<MessageHighlight> ret = new ArrayList<>();
        for (MessageHighlight highlight : highlights)
            if (headerName.equals(highlight.getHeaderName()))
                ret.add(highlight);
        return ret;
    }

    private class HeaderHighlightRenderer extends DefaultTableCellRenderer {

        private final boolean headerNameColumn;

        public HeaderHighlightRenderer(boolean headerNameColumn) {
            this.headerNameColumn = headerNameColumn;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component ret = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            // Cells of headers with no highlights keep the plain text set by the superclass.
            Header header = HeadersDetailPanel.this.table.getObjectOnRow(row);
            if (null != header) {
                String text = value == null ? "" : value.toString();
                List<MessageHighlight> headerHighlights = getHeaderHighlights(header.key());
                if (!headerHighlights.isEmpty())
                    if (headerNameColumn)
                        setText(MessageHighlightUtils.toHtml(text, Collections.singletonList(new MessageHighlight(3, header.key(), 0, text.length(), text, false))));
                    else if (StringType.HEX.equals(typeCombo.getSelectedItem()))
                        setText(MessageHighlightUtils.toHtml(text, binaryHighlights(headerHighlights)));
                    else
                        setText(MessageHighlightUtils.toHtml(text, textHighlights(headerHighlights)));
            }

            // DefaultTableCellRenderer returns itself, so the setText calls above apply to the
            // returned component.
            return ret;
        }

        private List<MessageHighlight> binaryHighlights(List<MessageHighlight> highlights) {
            List<MessageHighlight> ret = new ArrayList<>();
            for (MessageHighlight highlight : highlights)
                if (highlight.isBinary())
                    ret.add(highlight);
            return ret;
        }

        private List<MessageHighlight> textHighlights(List<MessageHighlight> highlights) {
            List<MessageHighlight> ret = new ArrayList<>();
            for (MessageHighlight highlight : highlights)
                if (false == highlight.isBinary())
                    ret.add(highlight);
            return ret;
        }
    }
}
