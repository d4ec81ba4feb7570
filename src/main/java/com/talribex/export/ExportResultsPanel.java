/*
 * Shows the outcome of an export as a titled summary (read-only start date, time taken and total
 * message count) stacked above a PartitionResultsPanel table. The constructor builds both parts
 * once, reusing one GridBagConstraints for the inner and the outer layout. setResults copies an
 * ExportResults into the fields and hands its partition list to the table, so calling it again
 * replaces the earlier results.
 */
package com.talribex.export;

import com.talribex.common.I18NHelper;
import com.talribex.ui.common.UIUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Read-only summary view of an ExportResults: start date, time taken and total message count
 * above a per-partition results table.
 */
public class ExportResultsPanel extends JPanel {

    protected JDialog parentDialog;
    protected ExportSettings settings;
    protected JTextField startField;
    protected JTextField timeTakenField;
    protected JTextField messagesField;
    protected PartitionResultsPanel partitionsPanel;

    public ExportResultsPanel(JDialog parentDialog, ExportSettings settings) {
        this.parentDialog = parentDialog;
        this.settings = settings;

        JPanel resultsPanel = new JPanel(new GridBagLayout());
        GridBagConstraints g = new GridBagConstraints();
        resultsPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_summary")));
        // These insets and the weightx of 1 carry over to the outer layout too, because the same
        // constraints object is reused below.
        g.insets = new Insets(2,2,2,2);
        g.weightx = 1;
        g.fill = GridBagConstraints.BOTH;

        startField = UIUtils.addReadOnlyField(resultsPanel, g, "importdialog_start_date");
        timeTakenField = UIUtils.addReadOnlyField(resultsPanel, g, "importdialog_time_taken");
        messagesField = UIUtils.addReadOnlyField(resultsPanel, g, "commonui_total_messages");

        partitionsPanel = new PartitionResultsPanel();

        setLayout(new GridBagLayout());
        // REMAINDER ends the row after each component, so the summary sits above the table instead
        // of beside it.
        g.gridwidth = GridBagConstraints.REMAINDER;
        g.fill = GridBagConstraints.HORIZONTAL;
        // With weighty 0.01 here and 1 for the table, nearly all spare height goes to the table:
        // 101 extra pixels split about 1 to the summary and 100 to the table.
        g.weighty = 0.01;
        this.add(resultsPanel, g);

        g.weighty = 1;
        g.fill = GridBagConstraints.BOTH;
        this.add(partitionsPanel, g);
    }

    public void setResults(ExportResults exportResults) {
        // getStart() is dereferenced, so a results object without a start date throws
        // NullPointerException here, before any field is filled.
        startField.setText(exportResults.getStart().toString());
        // Concatenating with "" turns the numbers into plain text with no unit or formatting.
        timeTakenField.setText("" + exportResults.getTimeTaken());
        messagesField.setText("" + exportResults.getTotalMessages());
        partitionsPanel.setPartitionResults(exportResults.getPartitionResults());
    }
}
