/*
 * Shows a modal summary after records were deleted from a topic: a read-only header with the
 * connection, the topic and the total count, above a table with one row per partition result. The
 * constructor stores its inputs, then init builds the panels and fills the table from
 * getSuccessRows, which matches each DeleteRecordsResult with the two per-partition maps by its
 * partition. Dialog settings are loaded under dialogKey during construction and saved under the
 * same key by close. The OK button, Escape and the window's close box all go through close.
 */
package com.talribex.ui;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.model.DeleteRecordsResult;
import com.talribex.model.Partition;
import com.talribex.model.Topic;
import com.talribex.ui.common.SoloTable;
import com.talribex.ui.common.SoloTableFormat;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class DeleteRecordsSuccessDialog extends JDialog {
  private static final String dialogKey = "delete_records_success";

  private final Topic topic;
  private final long totalRecordsDeleted;
  private final List<DeleteRecordsResult> results;
  private final Map<Partition, Long> recordsDeleted;
  private final Map<Partition, Long> oldStartOffsets;

  public DeleteRecordsSuccessDialog (
      final Frame parent,
      final Topic topic,
      final long totalRecordsDeleted,
      final List<DeleteRecordsResult> results,
      final Map<Partition, Long> recordsDeleted,
      final Map<Partition, Long> oldStartOffsets) {
        
    // Modal, so a setVisible(true) call on this dialog blocks until close disposes it.
    super(parent, I18NHelper.getUIString("commonui_success"), true);

    this.topic = topic;
    this.totalRecordsDeleted = totalRecordsDeleted;
    this.results = results;
    this.recordsDeleted = recordsDeleted;
    this.oldStartOffsets = oldStartOffsets;

    // init has to run before pack, because pack sizes the dialog from the components that init
    // adds.
    init();
    pack();

    // Settings stored under dialogKey are applied after pack. The .7 factor and the 780 x 460
    // dimension are handed to the settings code unchanged.
    Environment.getEnv().getUserSettings().loadDialog(
      this, dialogKey, .7, parent, new Dimension(780, 460));

    // The close box is routed through close as well, so settings are saved whichever way the
    // dialog is dismissed.
    addWindowListener(new WindowAdapter() { public void windowClosing(WindowEvent ev) { close(); } });
  }

  private void init () {
    setLayout(new BorderLayout());

    final JPanel generalPanel = new JPanel(new GridBagLayout());
    generalPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_general")));
    final GridBagConstraints constraints = createConstraints();

    addLabeledField(generalPanel, constraints, I18NHelper.getUIString("commonui_connection"),
      createReadOnlyField(topic.getServerConnection().getName()));
    addLabeledField(generalPanel, constraints, I18NHelper.getUIString("commonui_topic"),
      createReadOnlyField(topic.getName()));
    // The total is shown as the caller passed it, not summed from the recordsDeleted map.
    addLabeledField(generalPanel, constraints, I18NHelper.getUIString("deleterecordsdialog_records_deleted"),
      createReadOnlyField("" + totalRecordsDeleted));

    final JPanel offsetsPanel = new JPanel(new BorderLayout());
    offsetsPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("deleterecordsdialog_partition_offsets")));

    // SuccessTableFormat supplies the four columns, and SuccessRowComparator orders rows by
    // partition id.
    final SoloTable<SuccessRow> resultTable = new SoloTable<SuccessRow>(new SuccessTableFormat(), true, null, new SuccessRowComparator());
    resultTable.setFillsViewportHeight(true);
    resultTable.addAll(getSuccessRows());
    final JScrollPane scrollPane = new JScrollPane(resultTable);
    scrollPane.setPreferredSize(new Dimension(600, 180));
    offsetsPanel.add(scrollPane, BorderLayout.CENTER);

    final JButton okButton = new JButton(I18NHelper.getUIString("commonui_ok"));
    okButton.addActionListener(e -> close());

    final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
    buttonPanel.add(okButton);

    // Fires on key release while any component in the window has focus.
    getRootPane().registerKeyboardAction(e -> close(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);

    add(generalPanel, BorderLayout.NORTH);
    add(offsetsPanel, BorderLayout.CENTER);
    add(buttonPanel, BorderLayout.SOUTH);
  }

  private static GridBagConstraints createConstraints() {
    final GridBagConstraints constraints = new GridBagConstraints();
    // Each field stretches across its cell, and the small vertical weight keeps rows packed toward
    // the top.
    constraints.weightx = 1;
    constraints.weighty = .01;
    constraints.anchor = GridBagConstraints.NORTH;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets = new Insets(2, 2, 2, 2);
    constraints.gridwidth = 1;
    return constraints;
  }

  private static JTextField createReadOnlyField(final String value) {
    final JTextField field = new JTextField(value);
    field.setEditable(false);
    return field;
  }

  private static void addLabeledField(final JPanel panel, 
      final GridBagConstraints constraints,
      final String label, 
      final JTextField field) {
    // The label takes one cell and REMAINDER ends the row, so each call adds exactly one
    // label-and-field row. GridBagLayout copies the constraints on add, so changing gridwidth
    // again does not alter rows already added.
    constraints.gridwidth = 1;
    panel.add(new JLabel(label), constraints);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    panel.add(field, constraints);
  }

  private List<SuccessRow> getSuccessRows() {
    final List<SuccessRow> successRows = new ArrayList<SuccessRow>();
    
    for (final DeleteRecordsResult result : results) {
      // A partition missing from either map shows 0. For example, a result for partition 3 with no
      // recordsDeleted entry gives a row with 0 records deleted but keeps its real low watermark.
      final Long recordCount = recordsDeleted.get(result.getPartition());
      final Long oldStartOffset = oldStartOffsets.get(result.getPartition());
      
      successRows.add(new SuccessRow(result.getPartition(), 
          oldStartOffset == null ? 0 : oldStartOffset.longValue(),
          recordCount == null ? 0 : recordCount.longValue(), 
          result.getLowWatermark()));
    }

    return successRows;
  }

  /**
   * Saves settings before dispose, so the stored geometry reflects the dialog as it was when
   * closed.
   */
  private void close () {
    Environment.getEnv().getUserSettings().saveDialog(dialogKey, this);
    dispose();
  }

  /**
   * Holds the values for one table row. The low watermark taken from the result is what the table
   * labels as the new start offset.
   */
  private static class SuccessRow {
    private Partition partition;	
    private long oldStartOffset;
    private long recordsDeleted;
    private long lowWatermark;

    private SuccessRow (final Partition partition, 
        final long oldStartOffset, 
        final long recordsDeleted, 
        final long lowWatermark) {
      this.partition = partition;
      this.oldStartOffset = oldStartOffset;
      this.recordsDeleted = recordsDeleted;
      this.lowWatermark = lowWatermark;
    }
  }

  private static class SuccessTableFormat implements SoloTableFormat {
    public int getColumnCount () { return 4; }

    /**
     * Columns 0 to 3 map to partition id, old start offset, records deleted and low watermark. Any
     * other index yields an empty string.
     */
    public Object getColumnValue (final Object baseObject, final int column) {
      SuccessRow row = (SuccessRow)baseObject;
      switch (column) {
        case 0: return row.partition.getId();
        case 1: return row.oldStartOffset;
        case 2: return row.recordsDeleted;
        case 3: return row.lowWatermark;
      }
      return "";
    }
    
    public String getColumnName (final int column) {
      switch (column) {
        case 0: return I18NHelper.getUIString("commonui_partition");
        case 1: return I18NHelper.getUIString("deleterecordsdialog_old_start_offset");
        case 2: return I18NHelper.getUIString("deleterecordsdialog_records_deleted");
        case 3: return I18NHelper.getUIString("deleterecordsdialog_new_start_offset");
      }
      return "";
    }
  }

  private static class SuccessRowComparator implements Comparator<SuccessRow> {
    public int compare (final SuccessRow row1, final SuccessRow row2) {
      if (row1 == row2) return 0;
      // Null rows compare before non-null ones. Otherwise rows compare by partition id, so ids 2,
      // 0, 1 order as 0, 1, 2.
      if (row1 == null) return -1;
      if (row2 == null) return 1;
      
      return row1.partition.getId().compareTo(row2.partition.getId());
    }
  }
}
