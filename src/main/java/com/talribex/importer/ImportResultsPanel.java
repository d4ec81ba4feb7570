/*
 * Shows an ImportResults read-only: a titled summary grid with start date, time taken and total
 * messages sits above a PartitionResultsPanel that lists the per-partition results. The
 * constructor builds the layout once. setResults fills the fields and can be called again to
 * replace their contents.
 */
package com.talribex.importer;

import com.talribex.common.I18NHelper;
import com.talribex.export.PartitionResultsPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ImportResultsPanel extends JPanel {
    
    protected JDialog parentDialog;
    protected ImportSettings settings;
    protected JTextField startField;
    protected JTextField timeTakenField;
    protected JTextField messagesField;
    protected PartitionResultsPanel partitionsPanel;

    public ImportResultsPanel(JDialog parentDialog, ImportSettings settings) {
        this.parentDialog = parentDialog;
        this.settings = settings;
        
        JPanel resultsPanel = new JPanel(new GridBagLayout());
        GridBagConstraints g = new GridBagConstraints();
        
        resultsPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_summary")));
        g.insets = new Insets(2,2,2,2);
        g.weightx = 0.1;
        g.fill = GridBagConstraints.BOTH;
        // Each summary row is a label with gridwidth 1 followed by a field with REMAINDER, which
        // ends the row, so gridwidth has to be reset to 1 before every label.
        g.gridwidth = 1;
        g.weightx = 1;
        
        resultsPanel.add(new JLabel(I18NHelper.getUIString("importdialog_start_date")), g);
        startField = new JTextField();
        // The fields are display-only; they are filled by setResults.
        startField.setEditable(false);
        g.gridwidth = GridBagConstraints.REMAINDER;
        resultsPanel.add(startField, g);
        
        g.gridwidth = 1;
        resultsPanel.add(new JLabel(I18NHelper.getUIString("importdialog_time_taken")), g);
        timeTakenField = new JTextField();
        timeTakenField.setEditable(false);
        g.gridwidth = GridBagConstraints.REMAINDER;
        resultsPanel.add(timeTakenField, g);
        
        g.gridwidth = 1;
        resultsPanel.add(new JLabel(I18NHelper.getUIString("commonui_total_messages")), g);
        messagesField = new JTextField();
        messagesField.setEditable(false);
        g.gridwidth = GridBagConstraints.REMAINDER;
        resultsPanel.add(messagesField, g);
        
        partitionsPanel = new PartitionResultsPanel();

        setLayout(new GridBagLayout());
        
        // The summary stretches only horizontally and gets little spare height (weighty 0.01),
        // leaving most vertical space to the partition list added below with weighty 1.
        g.fill = GridBagConstraints.HORIZONTAL;
        g.weighty = 0.01;
        g.gridwidth = GridBagConstraints.REMAINDER;
        this.add(resultsPanel, g);
        
        g.weighty = 1;
        g.fill = GridBagConstraints.BOTH;
        this.add(partitionsPanel, g);
    }
    
    public void setResults(ImportResults importResults) {
        
        // getStart must not be null here; the date is shown with Date.toString, unformatted.
        startField.setText(importResults.getStart().toString());
        // Time taken is shown as the raw number of milliseconds, for example 1500 rather than
        // seconds.
        timeTakenField.setText("" + importResults.getTimeTaken());
        messagesField.setText("" + importResults.getTotalMessages());
        // The partition panel receives the results' own list object rather than a snapshot.
        partitionsPanel.setPartitionResults(importResults.getPartitionResults());
        
        
    }
}
