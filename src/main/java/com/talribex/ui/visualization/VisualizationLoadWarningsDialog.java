/*
 * Modal dialog that lists the sampled invalid rows in a table, with a details pane below and a
 * summary of scanned, invalid and valid counts. Each finished selection change rebuilds the
 * details text from all selected rows. The first row is selected on open, so details show at once.
 * Geometry is restored from user settings under DIALOG_KEY when the dialog opens and saved when it
 * closes. Window closing is routed through close() so the save always runs. The title notes when
 * only a sample of the invalid rows is listed.
 */
package com.talribex.ui.visualization;

import ca.odell.glazedlists.gui.TableFormat;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.ui.common.SoloTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Shows invalid rows that were skipped while preparing the visualization.
 */
class VisualizationLoadWarningsDialog extends JDialog {
  /**
   * The key under which the dialog's geometry is loaded and saved.
   */
  private static final String DIALOG_KEY = "topic_visualization_load_warnings";

  private final VisualizationLoadState loadState;
  private final SoloTable<VisualizationInvalidRow> table;
  private final JTextArea details;

  VisualizationLoadWarningsDialog(Frame parent, VisualizationLoadState loadState) {
    // The title comes from a static helper because the super call must come first, before any
    // instance field is set.
    super(parent, getDialogTitle(loadState), true);

    this.loadState = loadState;
    this.table = new SoloTable<VisualizationInvalidRow>(new InvalidRowsTableFormat(), SwingConstants.LEFT, true, null, null);
    this.details = new JTextArea();

    // init lays out and packs the dialog before loadDialog applies stored geometry, with 1200x650
    // passed as a dimension.
    init();

    Environment.getEnv().getUserSettings().loadDialog(this, DIALOG_KEY, 0.60, parent, new Dimension(1200, 650));
  }

  private void init() {
    JLabel summary = new JLabel(getSummaryText());
    JPanel mainPanel = new JPanel(new BorderLayout());
    JPanel buttonsPanel = new JPanel(new BorderLayout());
    JPanel closeButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JButton closeButton = new JButton(I18NHelper.getUIString("commonui_close"));
    JPanel errorPanel = new JPanel(new BorderLayout());
    JPanel detailsPanel = new JPanel(new BorderLayout());

    table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    // Adjusting events are skipped so the details text is rebuilt once per completed selection
    // change, not on every drag step.
    table.getSelectionModel().addListSelectionListener(evt -> {
      if (!evt.getValueIsAdjusting())
        updateDetails();
    });
    // The preferred widths are applied to the column model before any rows are added.
    setColumnWidths();
    // Only the kept samples are listed, not every invalid row that was counted.
    table.addAll(loadState.invalidRowSamples);

    details.setEditable(false);
    details.setLineWrap(true);
    details.setWrapStyleWord(true);

    closeButton.addActionListener(evt -> close());

    buttonsPanel.setBorder(new EmptyBorder(0, 5, 0, 5));
    buttonsPanel.add(summary, BorderLayout.WEST);
    closeButtonPanel.add(closeButton);
    buttonsPanel.add(closeButtonPanel, BorderLayout.EAST);

    errorPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("visualization_errors")));
    errorPanel.add(new JScrollPane(table), BorderLayout.CENTER);

    detailsPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_details")));
    detailsPanel.add(new JScrollPane(details), BorderLayout.CENTER);

    JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, errorPanel, detailsPanel);
    splitPane.setResizeWeight(0.5);
    splitPane.setDividerSize(5);
    mainPanel.add(splitPane, BorderLayout.CENTER);
    add(mainPanel, BorderLayout.CENTER);
    add(buttonsPanel, BorderLayout.SOUTH);
    setPreferredSize(new Dimension(1200, 650));
    pack();
    // A proportional divider location needs the split pane to have a real size, so it is set after
    // pack.
    splitPane.setDividerLocation(0.5);

    // DO_NOTHING_ON_CLOSE hands the window close to windowClosing, which goes through close() so
    // geometry is saved before dispose.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        close();
      }
    });

    // Selecting row 0 fires the selection listener and fills the details pane; with an empty table
    // the pane stays blank.
    if (table.getRowCount() > 0)
      table.getSelectionModel().setSelectionInterval(0, 0);
  }

  private void close() {
    // Saved before dispose while the window still has its final bounds.
    Environment.getEnv().getUserSettings().saveDialog(DIALOG_KEY, this);
    dispose();
  }

  private static String getDialogTitle(VisualizationLoadState loadState) {
    String ret = I18NHelper.getUIString("visualization_processing_failures");

    // For example, 250 invalid rows with 100 samples adds a suffix noting that 100 are shown.
    if (loadState.invalidRows > loadState.invalidRowSamples.size())
      ret += " [" + I18NHelper.getUIString("visualization_warning_sample_note", I18NHelper.formatLong(loadState.invalidRowSamples.size())) + "]";

    return ret;
  }

  private String getSummaryText() {
    return I18NHelper.getUIString("visualization_warning_summary", I18NHelper.formatLong(loadState.scannedRows), I18NHelper.formatLong(loadState.invalidRows), I18NHelper.formatLong(loadState.validRows));
  }

  private void setColumnWidths() {
    // Widths follow the column order from partition through reason; the loop bound guards against
    // a model with fewer columns.
    int[] widths = { 70, 90, 150, 80, 120, 140, 260 };

    for (int i = 0; i < widths.length && i < table.getColumnModel().getColumnCount(); i++)
      table.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
  }

  private void updateDetails() {
    int[] rows = table.getSelectedRows();
    // With nothing selected, the pane is cleared rather than left showing an earlier row.
    if (rows.length < 1) {
      details.setText("");
      return;
    }

    StringBuilder text = new StringBuilder();

    // Every selected row gets its own record, so a multi-row selection shows all of them in order.
    for (int i = 0; i < rows.length; i++) {
      VisualizationInvalidRow invalidRow = table.getObjectOnRow(rows[i]);
      if (invalidRow != null) {
        // A blank line separates records; appendDetail adds a single newline between fields within
        // a record.
        if (text.length() > 0)
          text.append("\n\n");

        appendDetail(text, "commonui_partition", invalidRow.partition);
        // The offset is a primitive long, so it always has a value and is turned into text here.
        appendDetail(text, "commonui_offset", invalidRow.offset + "");
        appendDetail(text, "commonui_timestamp", invalidRow.timestamp);
        appendDetail(text, "visualization_diagnostic_error_source", invalidRow.source);
        appendDetail(text, "visualization_diagnostic_data_source", invalidRow.dataSource);
        appendDetail(text, "visualization_diagnostic_field", invalidRow.field);
        appendDetail(text, "visualization_diagnostic_reason", invalidRow.reason);
        appendDetail(text, "visualization_diagnostic_value_preview", invalidRow.valuePreview);
      }
    }

    details.setText(text.toString());
    details.setCaretPosition(0);
  }

  private void appendDetail(StringBuilder text, String labelKey, String value) {
    // Null or empty values are skipped, so no bare labels appear.
    if (value == null || value.length() < 1)
      return;

    if (text.length() > 0)
      text.append("\n");
    text.append(I18NHelper.getUIString(labelKey)).append(": ").append(value);
  }

  /**
   * Seven columns, partition through reason; the value preview is not a column and shows only in
   * the details pane.
   */
  private static class InvalidRowsTableFormat implements TableFormat<VisualizationInvalidRow> {
    private static final int PARTITION_COL = 0;
    private static final int OFFSET_COL = 1;
    private static final int TIMESTAMP_COL = 2;
    private static final int SOURCE_COL = 3;
    private static final int DATA_SOURCE_COL = 4;
    private static final int FIELD_COL = 5;
    private static final int REASON_COL = 6;

    @Override
    public int getColumnCount() {
      // Has to equal the number of column constants above, or getColumnName and getColumnValue
      // fall to their empty default.
      return 7;
    }

    @Override
    public String getColumnName(int column) {
      switch (column) {
        case PARTITION_COL:
          return I18NHelper.getUIString("commonui_partition");
        case OFFSET_COL:
          return I18NHelper.getUIString("commonui_offset");
        case TIMESTAMP_COL:
          return I18NHelper.getUIString("commonui_timestamp");
        case SOURCE_COL:
          return I18NHelper.getUIString("visualization_diagnostic_error_source");
        case DATA_SOURCE_COL:
          return I18NHelper.getUIString("visualization_diagnostic_data_source");
        case FIELD_COL:
          return I18NHelper.getUIString("visualization_diagnostic_field");
        case REASON_COL:
          return I18NHelper.getUIString("visualization_diagnostic_reason");
        default:
          return "";
      }
    }

    @Override
    public Object getColumnValue(VisualizationInvalidRow row, int column) {
      switch (column) {
        case PARTITION_COL:
          return row.partition;
        case OFFSET_COL:
          // The primitive offset is returned boxed as a Long.
          return row.offset;
        case TIMESTAMP_COL:
          return row.timestamp;
        case SOURCE_COL:
          return row.source;
        case DATA_SOURCE_COL:
          return row.dataSource;
        case FIELD_COL:
          // A null or blank field shows the localized not-available text instead of an empty cell.
          return row.field == null || row.field.trim().length() < 1 ? I18NHelper.getUIString("commonui_not_available") : row.field;
        case REASON_COL:
          return row.reason;
        default:
          return "";
      }
    }
  }
}
