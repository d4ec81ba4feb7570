/*
 * Builds the find messages results page: a titled summary of start date, time taken, messages
 * searched and messages found, above a FindMessagesPartitionResultsPanel created from the search
 * settings. setResults fills every part from one FindResults, whose searched and found totals are
 * summed over its partition results on each call. saveDivider passes straight through to the
 * partitions panel.
 */
package com.talribex.findmessages;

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
 * Results page of the find messages dialog: a summary of the search above the matches.
 */
public class FindMessagesResultsPanel extends JPanel {

    protected JDialog parentDialog;
    protected JTextField startField;
    protected JTextField timeTakenField;
    protected JTextField searchedField;
    protected JTextField foundField;
    protected FindMessagesPartitionResultsPanel partitionsPanel;

    public FindMessagesResultsPanel(JDialog parentDialog, FindMessagesSettings settings) {
        this.parentDialog = parentDialog;

        JPanel summaryPanel = new JPanel(new GridBagLayout());
        GridBagConstraints g = new GridBagConstraints();
        summaryPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_summary")));
        g.insets = new Insets(2,2,2,2);
        g.weightx = 1;
        g.fill = GridBagConstraints.BOTH;

        startField = UIUtils.addReadOnlyField(summaryPanel, g, "importdialog_start_date");
        timeTakenField = UIUtils.addReadOnlyField(summaryPanel, g, "importdialog_time_taken");
        searchedField = UIUtils.addReadOnlyField(summaryPanel, g, "finddialog_progress_searched");
        foundField = UIUtils.addReadOnlyField(summaryPanel, g, "finddialog_progress_found");

        partitionsPanel = new FindMessagesPartitionResultsPanel(settings);

        setLayout(new GridBagLayout());
        // REMAINDER puts each added component on its own row, stacking the summary above the
        // matches.
        g.gridwidth = GridBagConstraints.REMAINDER;
        g.fill = GridBagConstraints.HORIZONTAL;
        // Gives the summary almost no spare height; the weighty of 1 below hands nearly all of it
        // to the matches panel.
        g.weighty = 0.01;
        add(summaryPanel, g);

        g.weighty = 1;
        g.fill = GridBagConstraints.BOTH;
        add(partitionsPanel, g);
    }

    public void setResults(FindResults results) {
        // A FindResults without a start date throws NullPointerException here, before any field is
        // set.
        startField.setText(results.getStart().toString());
        timeTakenField.setText("" + results.getTimeTaken());
        // Summed over partitions each time: partitions that read 10 and 5 messages show 15.
        searchedField.setText("" + results.getTotalMessagesSearched());
        // Counts list entries over partitions: 2 matches in one partition and none in another show
        // 2.
        foundField.setText("" + results.getTotalMessagesFound());
        partitionsPanel.setPartitionResults(results.getPartitionResults());
    }

    /**
     * Keeps the divider between matches and message details for the next search.
     */
    void saveDivider() {
        partitionsPanel.saveDivider();
    }
}
