/*
 * Modal Swing dialog where the user picks, for each partition of a topic or for one given
 * partition, an offset before which records are removed, and then carries out the removal. The
 * constructor loads each partition's offset range into Row objects, builds the panels, and
 * restores the saved window geometry. Table edits, the all-existing mode, timestamp resolution and
 * setDeleteBeforeOffset all write Row.targetOffset and then rebuild the table from the rows list.
 * Deleting re-resolves the timestamp when that mode is on, validates every row, builds a
 * DeletePlan from the rows that have records to remove, asks for confirmation, calls the topic,
 * and then shows a success dialog and closes. isDeleted reports whether that call returned without
 * an exception.
 */
package com.talribex.ui;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.model.DeleteRecordsResult;
import com.talribex.model.OffsetInfo;
import com.talribex.model.Partition;
import com.talribex.model.Topic;
import com.talribex.ui.common.QuickHelpButton;
import com.talribex.ui.common.SoloTable;
import com.talribex.ui.common.SoloWritableTableFormat;
import com.talribex.ui.common.TimestampPickerPanel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteRecordsDialog extends JDialog {

    private static final Logger LOG = LoggerFactory.getLogger(DeleteRecordsDialog.class);

    /**
     * Key under which the window geometry is loaded in the constructor and saved again in
     * wantToExit; both places must use the same key for the size and position to be remembered.
     */
    private static final String dialogKey = "delete_records";

    /**
     * Column indexes used by DeleteRecordsTableFormat, so the five values here must match its
     * column count of 5.
     */
    private static final int PARTITION_COL = 0;
    private static final int START_COL = 1;
    private static final int END_COL = 2;
    private static final int TARGET_COL = 3;
    private static final int COUNT_COL = 4;

    private final Frame parentFrame;
    private final Topic topic;
    private final Partition partition;
    /**
     * One Row per partition shown, filled once by loadRows; every later change edits these objects
     * in place, and the table is refilled from this list.
     */
    private final List<Row> rows = new ArrayList<>();

    private JTextField connectionField;
    private JTextField topicField;
    private JRadioButton allModeButton;
    private JRadioButton timestampModeButton;
    private JTextField timestampField;
    private JButton timestampPickerButton;
    private JButton resolveTimestampButton;
    private SoloTable<Row> table;

    /**
     * Set only after topic.deleteRecordsBefore returns, so callers can tell through isDeleted
     * whether the topic was changed.
     */
    private boolean deleted = false;

    public DeleteRecordsDialog(Frame parent, Topic topic) {
        this(parent, topic, null);
    }

    public DeleteRecordsDialog(Frame parent, Partition partition) {
        this(parent, partition.getTopic(), partition);
    }

    /**
     * The two public constructors both lead here; a null partition means every partition of the
     * topic is listed. Any failure while loading offsets or building the UI is logged and shown in
     * an error dialog instead of being thrown, so the constructor still returns a dialog object.
     */
    private DeleteRecordsDialog(Frame parent, Topic topic, Partition partition) {
        super(parent, I18NHelper.getUIString("deleterecordsdialog_title"), true);

        this.parentFrame = parent;
        this.topic = topic;
        this.partition = partition;

        try {
            loadRows();
            init();

            pack();

            // Must come after pack() so the saved size and position override the packed size
            // rather than being replaced by it.
            Environment.getEnv().getUserSettings().loadDialog(this, dialogKey, 0.7, parent);

            // Closing through the window frame goes through wantToExit too, so the geometry is
            // saved no matter which way the dialog is closed.
            addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent ev) {
                    wantToExit();
                }

            });

        } catch (Exception ex) {
            LOG.error("Error initializing delete records dialog for topic " + topic, ex);
            MessageDialog.showExceptionDialog(parent, ex, "commonui_error");
        }
    }

    /**
     * Each row starts with its target equal to the partition's first offset, which gives a count
     * of zero until a mode or edit changes it.
     */
    private void loadRows() throws Exception {
        List<Partition> partitions = new ArrayList<>();
        if (partition == null) {
            partitions.addAll(topic.getPartitions(false));
        } else {
            partitions.add(partition);
        }

        for (Partition temp: partitions) {
            OffsetInfo offsetInfo = temp.getOffsetInfo(true);
            rows.add(new Row(temp, offsetInfo, offsetInfo.getFirst()));
        }
    }

    private void init() {
        setLayout(new BorderLayout());

        JPanel propertiesPanel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = createConstraints();
        propertiesPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_properties")));

        connectionField = createReadOnlyField(topic.getServerConnection().getName());
        topicField = createReadOnlyField(topic.getName());
        addLabeledField(propertiesPanel, constraints, I18NHelper.getUIString("commonui_connection"), connectionField);
        addLabeledField(propertiesPanel, constraints, I18NHelper.getUIString("commonui_topic"), topicField);

        JPanel modePanel = new JPanel(new GridBagLayout());
        modePanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("deleterecordsdialog_mode")));

        allModeButton = new JRadioButton(I18NHelper.getUIString("deleterecordsdialog_mode_all_existing"));
        timestampModeButton = new JRadioButton(I18NHelper.getUIString("deleterecordsdialog_mode_timestamp"));
        ButtonGroup group = new ButtonGroup();
        group.add(allModeButton);
        group.add(timestampModeButton);
        allModeButton.setSelected(true);

        // The field starts at the current time, formatted the way the topic's display settings
        // expect, so parsing it later with parseTimestampInput works without user input.
        timestampField = new JTextField(TopicDisplaySettings.formatTimestampInput(topic, new Date()));
        resolveTimestampButton = new JButton(I18NHelper.getUIString("deleterecordsdialog_resolve_timestamp"));
        timestampPickerButton = createTimestampPickerButton();
        makeSmallButton(resolveTimestampButton);

        // Mode panel layout: the all-existing button fills its own row, then the timestamp button,
        // text field and picker button sit side by side, and the resolve button ends that row
        // because its constraints use REMAINDER.
        constraints = createConstraints();
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        modePanel.add(allModeButton, constraints);

        constraints.gridwidth = 1;
        modePanel.add(timestampModeButton, constraints);

        constraints.gridwidth = 1;
        modePanel.add(timestampField, constraints);
        modePanel.add(timestampPickerButton, createIconButtonConstraints());
        modePanel.add(resolveTimestampButton, createButtonConstraints());

        JPanel offsetsPanel = new JPanel(new BorderLayout());
        offsetsPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("deleterecordsdialog_partition_offsets")));

        // setValueAt is overridden so that after every cell edit the table refreshes, because the
        // records-to-delete column is computed from the edited target and is not stored on its
        // own.
        table = new SoloTable<Row>(new DeleteRecordsTableFormat(), true, null, new RowComparator()) {
            @Override
            public void setValueAt(Object value, int row, int column) {
                super.setValueAt(value, row, column);
                refreshData();
            }
        };
        table.setFillsViewportHeight(true);
        table.setCellSelectionEnabled(true);
        offsetsPanel.add(new JScrollPane(table), BorderLayout.CENTER);

        JPanel offsetsHelpPanel = new JPanel(new GridBagLayout());
        offsetsHelpPanel.add(new QuickHelpButton(this, "quickhelp_deleterecordsdialog_offsets"));
        offsetsPanel.add(offsetsHelpPanel, BorderLayout.EAST);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
        JButton deleteButton = new JButton(I18NHelper.getUIString("deleterecordsdialog_delete_button"));
        JButton cancelButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_cancelbutton"));

        buttonPanel.add(deleteButton);
        buttonPanel.add(cancelButton);

        allModeButton.addActionListener((e) -> {
            modeChanged();
        });

        timestampModeButton.addActionListener((e) -> {
            modeChanged();
        });

        resolveTimestampButton.addActionListener((e) -> {
            resolveTimestamp();
        });

        deleteButton.addActionListener((e) -> {
            deleteRecords();
        });

        cancelButton.addActionListener((e) -> {
            wantToExit();
        });

        // Escape is bound on the root pane for the whole focused window, so it closes the dialog
        // from any field, the table included.
        getRootPane().registerKeyboardAction((e) -> wantToExit(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true),
            JComponent.WHEN_IN_FOCUSED_WINDOW);

        add(propertiesPanel, BorderLayout.NORTH);

        JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.add(modePanel, BorderLayout.NORTH);
        centerPanel.add(offsetsPanel, BorderLayout.CENTER);
        add(centerPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

        // refreshTable fills the table first; modeChanged then sets the enabled state of the
        // timestamp controls and, since the all-existing mode is preselected, moves every target
        // to the partition's last offset.
        refreshTable();
        modeChanged();
    }

    /**
     * Shared constraints for fields and labels: they stretch horizontally, while the small weighty
     * keeps rows pinned to the top instead of spreading them down the panel.
     */
    private static GridBagConstraints createConstraints() {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.weightx = 1;
        constraints.weighty = .01;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridwidth = 1;

        return constraints;
    }

    /**
     * Buttons keep their own size and end the current grid row; createIconButtonConstraints resets
     * gridwidth to 1 so the picker button can be followed by the resolve button on the same row.
     */
    private static GridBagConstraints createButtonConstraints() {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.weightx = 0;
        constraints.weighty = .01;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridwidth = GridBagConstraints.REMAINDER;

        return constraints;
    }

    private static GridBagConstraints createIconButtonConstraints() {
        GridBagConstraints constraints = createButtonConstraints();
        constraints.gridwidth = 1;

        return constraints;
    }

    private static JTextField createReadOnlyField(String value) {
        JTextField field = new JTextField(value);
        field.setEditable(false);
        return field;
    }

    /**
     * Each call puts a label and field on one row: the label takes one cell and the field takes
     * the rest through REMAINDER. The passed constraints object is changed and left with gridwidth
     * REMAINDER.
     */
    private static void addLabeledField(JPanel panel, GridBagConstraints constraints,
            String label, JTextField field) {

        constraints.gridwidth = 1;
        panel.add(new JLabel(label), constraints);

        constraints.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(field, constraints);
    }

    /**
     * The preferred size is read after the margin shrinks and then fixed, so the button keeps that
     * smaller size.
     */
    private static void makeSmallButton(JButton button) {
        button.setMargin(new Insets(1, 4, 1, 4));
        Dimension size = button.getPreferredSize();
        button.setPreferredSize(new Dimension(size.width, size.height));
    }

    /**
     * Switching to timestamp mode leaves the targets as they were until Resolve is pressed or
     * deletion starts; switching back to all-existing overwrites any edited or resolved targets.
     */
    private void modeChanged() {
        boolean timestampMode = timestampModeButton.isSelected();
        timestampField.setEnabled(timestampMode);
        timestampPickerButton.setEnabled(timestampMode);
        resolveTimestampButton.setEnabled(timestampMode);

        if (allModeButton.isSelected()) {
            applyAllExisting();
        }
    }

    /**
     * Sets each target to the last offset; with first 100 and last 250 the target becomes 250 and
     * getRecordsToDelete gives 250 - 100 = 150.
     */
    private void applyAllExisting() {
        for (Row row: rows) {
            row.targetOffset = row.offsetInfo.getLast();
        }

        refreshTable();
    }

    /**
     * Public entry point to preset one offset for all rows; each row clamps it into its own range.
     */
    public void setDeleteBeforeOffset(long offset) {
        for (Row row: rows) {
            row.targetOffset = clampOffset(row, offset);
        }

        refreshTable();
    }

    /**
     * Clamps offset into [first, last]; with first 100 and last 250, 400 becomes 250, 50 becomes
     * 100 and 180 stays 180.
     */
    private static long clampOffset(Row row, long offset) {
        return Math.max(row.offsetInfo.getFirst(), Math.min(offset, row.offsetInfo.getLast()));
    }

    private JButton createTimestampPickerButton() {
        Icon icon = IconHelper.getCalendar();
        JButton ret = new JButton(icon);
        ret.setBorderPainted(false);
        ret.setToolTipText(I18NHelper.getUIString("deleterecordsdialog_timestamp_picker_tooltip"));
        ret.addActionListener((evt) -> {
            showTimestampPicker();
        });

        // IconHelper may return null; the button is only resized to the icon plus one pixel when
        // there is an icon.
        if (icon != null) {
            ret.setPreferredSize(new Dimension(icon.getIconWidth() + 1, icon.getIconHeight() + 1));
        }

        return ret;
    }

    /**
     * The picker opens at the timestamp currently typed, and the field is only overwritten when
     * the user confirms with OK.
     */
    private void showTimestampPicker() {
        TimestampPickerPanel pickerPanel = new TimestampPickerPanel(getTimestampDateTime());
        int ret = JOptionPane.showConfirmDialog(this, pickerPanel,
                I18NHelper.getUIString("finddialog_start_timestamp"),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (ret != JOptionPane.OK_OPTION) {
            return;
        }

        timestampField.setText(pickerPanel.getSelectedTimestamp());
    }

    /**
     * Converts the typed text into a local date-time in the topic's configured zone; text that
     * fails to parse falls back to the current time in that zone, so the picker always has a start
     * value.
     */
    private LocalDateTime getTimestampDateTime() {
        try {
            Date date = TopicDisplaySettings.parseTimestampInput(topic, timestampField.getText());
            return LocalDateTime.ofInstant(date.toInstant(), TopicDisplaySettings.getTimestampZoneId(topic));

        } catch (Exception ex) {
            LOG.debug("Unable to parse delete records timestamp, using current time", ex);
            return LocalDateTime.now(TopicDisplaySettings.getTimestampZoneId(topic));
        }
    }

    private void resolveTimestamp() {
        try {
            resolveTimestampInternal();

        } catch (Exception ex) {
            LOG.error("Error resolving delete records timestamp offsets for topic " + topic, ex);
            MessageDialog.showExceptionDialog(this, ex, "commonui_error");
        }
    }

    /**
     * Sends all listed partitions in one lookup. Rows whose partition is missing from the returned
     * map keep their previous target, and the returned offsets are stored without clamping, so
     * validateRows can later reject them. The wait cursor is reset in finally even when parsing or
     * the lookup throws.
     */
    private void resolveTimestampInternal() throws Exception {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            long timestamp = TopicDisplaySettings.parseTimestampInput(topic, timestampField.getText()).getTime();
            List<Partition> partitions = new ArrayList<>();
            for (Row row: rows) {
                partitions.add(row.partition);
            }

            Map<Partition, Long> offsets = topic.getOffsetsForTimestamp(partitions, timestamp);
            for (Row row: rows) {
                Long offset = offsets.get(row.partition);
                if (offset != null) {
                    row.targetOffset = offset;
                }
            }

            refreshTable();

        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * The table holds the same Row objects, so clearing and refilling it is how changed targets
     * and counts show up in the view.
     */
    private void refreshTable() {
        table.clear();
        table.addAll(rows);
    }

    /**
     * Count for a row: 0 when the target is below the first offset, the full size when above the
     * last, otherwise target - first; with first 100 and target 180 that is 80.
     */
    private static long getRecordsToDelete(Row row) {
        if (row.targetOffset < row.offsetInfo.getFirst()) {
            return 0;
        }

        if (row.targetOffset > row.offsetInfo.getLast()) {
            return row.offsetInfo.getSize();
        }

        return row.targetOffset - row.offsetInfo.getFirst();
    }

    /**
     * The error dialog covers failures from parsing, resolving, validation and the delete call
     * alike; if the delete call throws, deleted stays false and the dialog stays open so the user
     * can try again.
     */
    private void deleteRecords() {
        try {
            // In timestamp mode the offsets are resolved again here, so a timestamp typed after
            // the last Resolve click still decides what is deleted.
            if (timestampModeButton.isSelected()) {
                resolveTimestampInternal();
            }
            validateRows();

            DeletePlan deletePlan = createDeletePlan();
            // A plan with no records stops here before any confirmation or call to the topic is
            // made.
            if (deletePlan.totalRecordsToDelete == 0) {
                MessageDialog.showErrorDialog(this,
                    I18NHelper.getUIString("deleterecordsdialog_no_records"),
                    "commonui_error");
                return;
            }

            if (!confirmDelete(deletePlan.totalRecordsToDelete)) {
                return;
            }

            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            List<DeleteRecordsResult> results = topic.deleteRecordsBefore(deletePlan.offsets);
            // Set before the success dialog is shown, so even if showing it fails the caller still
            // learns that the records were removed.
            deleted = true;
            showSuccess(deletePlan, results);
            wantToExit();

        } catch (Exception ex) {
            LOG.error("Error deleting records from topic " + topic, ex);
            MessageDialog.showExceptionDialog(this, ex, "deleterecordsdialog_error");

        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Only rows with a positive count enter the plan, so partitions where nothing would be removed
     * are never sent to deleteRecordsBefore and do not appear in the success dialog.
     */
    private DeletePlan createDeletePlan() {
        DeletePlan deletePlan = new DeletePlan();
        for (Row row: rows) {
            long recordsToDelete = getRecordsToDelete(row);
            if (recordsToDelete > 0) {
                deletePlan.offsets.put(row.partition, row.targetOffset);
                deletePlan.recordsDeleted.put(row.partition, recordsToDelete);
                deletePlan.oldStartOffsets.put(row.partition, row.offsetInfo.getFirst());
                deletePlan.totalRecordsToDelete += recordsToDelete;
            }
        }
        return deletePlan;
    }

    /**
     * Fails on the first row whose target lies outside [first, last], naming the partition and its
     * range in the message; table edits are clamped, so in practice this catches offsets stored by
     * timestamp resolution.
     */
    private void validateRows() throws Exception {
        for (Row row: rows) {
            if (row.targetOffset < row.offsetInfo.getFirst() || row.targetOffset > row.offsetInfo.getLast()) {
                throw new Exception(I18NHelper.getUIString("deleterecordsdialog_offset_out_of_range",
                    row.partition.getId(),
                    row.offsetInfo.getFirst(),
                    row.offsetInfo.getLast()));
            }
        }
    }

    /**
     * Only an explicit Yes continues; No, closing the box, or any other result returns false.
     */
    private boolean confirmDelete(long totalRecordsToDelete) {
        String message = I18NHelper.getUIString(
            "deleterecordsdialog_confirm_message", totalRecordsToDelete, topic.getName());
        String title = I18NHelper.getUIString("deleterecordsdialog_confirm_title");
        int ret = JOptionPane.showConfirmDialog(
            this, new JLabel(message), title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

        if (ret != JOptionPane.YES_OPTION) {
            return false;
        }

        return true;
    }

    /**
     * Data collected by createDeletePlan: offsets is what gets sent to the topic, while
     * recordsDeleted and oldStartOffsets are only passed on to the success dialog, and the total
     * drives the empty check and the confirmation text.
     */
    private static class DeletePlan {
        private Map<Partition, Long> offsets = new HashMap<Partition, Long>();
        private Map<Partition, Long> recordsDeleted = new HashMap<Partition, Long>();
        private Map<Partition, Long> oldStartOffsets = new HashMap<Partition, Long>();
        private long totalRecordsToDelete;
    }

    /**
     * The success dialog gets the parent frame rather than this dialog as owner, since wantToExit
     * disposes this dialog right after it returns.
     */
    private void showSuccess(DeletePlan deletePlan, List<DeleteRecordsResult> results) {
        DeleteRecordsSuccessDialog dialog = new DeleteRecordsSuccessDialog(
            parentFrame, topic, deletePlan.totalRecordsToDelete, results,
            deletePlan.recordsDeleted, deletePlan.oldStartOffsets);
        dialog.setVisible(true);
    }

    /**
     * Every way out of the dialog (Cancel, Escape, window close, and a successful delete) comes
     * here, so the geometry is always saved before dispose.
     */
    private void wantToExit() {
        if (!StringUtils.allWhitespace(dialogKey)) {
            Environment.getEnv().getUserSettings().saveDialog(dialogKey, this);
        }

        dispose();
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Adapter between Row objects and the table; only the target column can be edited, and the
     * other columns are read from the row or computed.
     */
    private class DeleteRecordsTableFormat implements SoloWritableTableFormat {

        @Override
        public int getColumnCount() {
            return 5;
        }

        @Override
        public boolean isEditable(Object baseObject, int column) {
            return column == TARGET_COL;
        }

        @Override
        public Object setColumnValue(Object baseObject, Object newValue, int column) {
            Row row = (Row)baseObject;
            switch (column) {
                case TARGET_COL:
                    try {
                        // Typed values are trimmed and clamped into the partition's range, so the
                        // table never holds an out-of-range target. Unparsable input keeps the
                        // previous target.
                        long targetOffset = Long.parseLong(newValue.toString().trim());
                        row.targetOffset = clampOffset(row, targetOffset);
                    } catch (Exception ex) {
                        LOG.warn("Invalid delete records offset value: " + newValue, ex);
                    }

                    break;

            }

            return row;
        }

        @Override
        public Object getColumnValue(Object baseObject, int column) {
            Row row = (Row)baseObject;
            switch (column) {
                case PARTITION_COL:
                    return row.partition.getId();

                case START_COL:
                    return row.offsetInfo.getFirst();

                case END_COL:
                    return row.offsetInfo.getLast();

                case TARGET_COL:
                    return row.targetOffset;

                case COUNT_COL:
                    // Computed each time the cell is drawn, which is why edits of the target must
                    // trigger a table refresh.
                    return getRecordsToDelete(row);

            }

            // Returned for any column index outside the five known ones.
            return "";
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case PARTITION_COL:
                    return I18NHelper.getUIString("commonui_partition");

                case START_COL:
                    return I18NHelper.getUIString("commonui_start");

                case END_COL:
                    return I18NHelper.getUIString("commonui_end");

                case TARGET_COL:
                    return I18NHelper.getUIString("deleterecordsdialog_delete_before_offset");

                case COUNT_COL:
                    return I18NHelper.getUIString("deleterecordsdialog_records_to_delete");

            }

            return "";
        }
    }

    /**
     * Holds one partition, its offset range as loaded when the dialog opened, and the mutable
     * target that every mode and edit writes.
     */
    private static class Row {

        private Partition partition;
        private OffsetInfo offsetInfo;
        private long targetOffset;

        private Row(Partition partition, OffsetInfo offsetInfo, long targetOffset) {
            this.partition = partition;
            this.offsetInfo = offsetInfo;
            this.targetOffset = targetOffset;
        }

    }

    /**
     * Orders rows by partition id using the id's own compareTo, with null rows sorted before any
     * non-null row; the same object compares as equal.
     */
    private static class RowComparator implements Comparator<Row> {

        @Override
        public int compare(Row row1, Row row2) {
            if (row1 == row2) {
                return 0;
            }

            if (row1 == null) {
                return -1;
            }

            if (row2 == null) {
                return 1;
            }

            return row1.partition.getId().compareTo(row2.partition.getId());
        }

    }

}
