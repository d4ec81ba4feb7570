/*
 * Shows one stream's details read-only: six labelled fields in a titled general group at the top,
 * and the stream's statement in a scrollable monospace area that fills the rest. The constructor
 * builds every component through init, so setDetail and clear can only work after construction has
 * finished. setDetail always blanks the panel first, so a null detail leaves it empty and no value
 * from a previously shown stream survives.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.KsqlStreamDetail;
import com.talribex.ui.common.UIUtils;
import com.talribex.ui.common.ValidatingField;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class StreamPropertiesPanel extends KsqlPropertiesPanel {

    protected ValidatingField nameField;
    protected ValidatingField topicField;
    protected ValidatingField keyFormatField;
    protected ValidatingField valueFormatField;
    protected ValidatingField partitionsField;
    protected ValidatingField replicationField;
    protected JTextArea statementArea;

    public StreamPropertiesPanel() {
        super();
        init();
    }

    /**
     * Builds the general group and the statement group, then places them in this panel. The single
     * constraints object c is passed unchanged to each addField call, so any setting that addField
     * does not override applies to every row.
     */
    protected void init() {
        GridBagConstraints c = new GridBagConstraints();

        JPanel generalPanel = new JPanel(new GridBagLayout());
        generalPanel.setBorder(BorderFactory.createTitledBorder(
                I18NHelper.getUIString("commonui_general")));

        c.weightx = 1.0;
        c.weighty = 0.01;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(2, 2, 2, 2);

        nameField = addField(generalPanel, c, "commonui_name");
        topicField = addField(generalPanel, c, "commonui_topic");
        keyFormatField = addField(generalPanel, c, "ksqldbstreamspanel_key_format");
        valueFormatField = addField(generalPanel, c, "ksqldbstreamspanel_value_format");
        partitionsField = addField(generalPanel, c, "commonui_partitions");
        replicationField = addField(generalPanel, c, "streamcontentpanel_replication");

        // The statement is for display only, so editing is disabled; the monospace font keeps the
        // statement's layout readable.
        statementArea = new JTextArea();
        statementArea.setEditable(false);
        UIUtils.setMonospaceFont(statementArea);

        JPanel statementPanel = new JPanel(new BorderLayout());
        statementPanel.setBorder(BorderFactory.createTitledBorder(
                I18NHelper.getUIString("streamcontentpanel_statement")));
        statementPanel.add(new JScrollPane(statementArea), BorderLayout.CENTER);

        // BorderLayout gives the NORTH general group only its preferred height, and the CENTER
        // statement group takes all remaining space when the panel is resized.
        this.setLayout(new BorderLayout());
        this.add(generalPanel, BorderLayout.NORTH);
        this.add(statementPanel, BorderLayout.CENTER);
    }

    /**
     * Always clears first, so a null detail returns with every field already empty.
     */
    public void setDetail(KsqlStreamDetail detail) {
        clear();
        if (detail == null) {
            return;
        }
        nameField.setText(detail.getName());
        topicField.setText(detail.getTopic());
        keyFormatField.setText(detail.getKeyFormat());
        valueFormatField.setText(detail.getValueFormat());
        // Partitions and replication are turned into text with String.valueOf; for example, a
        // partition count of 3 is shown as "3".
        partitionsField.setText(String.valueOf(detail.getPartitions()));
        replicationField.setText(String.valueOf(detail.getReplication()));
        statementArea.setText(detail.getStatement());
    }

    /**
     * Resets all seven components to empty text, and setDetail relies on this before it fills them
     * in.
     */
    public void clear() {
        nameField.setText("");
        topicField.setText("");
        keyFormatField.setText("");
        valueFormatField.setText("");
        partitionsField.setText("");
        replicationField.setText("");
        statementArea.setText("");
    }
}
