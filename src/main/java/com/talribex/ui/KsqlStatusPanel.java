/*
 * Displays ksqlDB server status as a column of read-only label and field rows. A card layout
 * switches between a centered "not connected" message and the filled-in form. setStatus drives the
 * switch: null shows the message card, while a status object fills the five fields and shows the
 * form card. The panel starts on the message card until the first non-null status arrives.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.KsqlStatus;
import com.talribex.ui.common.StringValidator;
import com.talribex.ui.common.ValidatingField;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class KsqlStatusPanel extends JPanel {

    protected JPanel statusPanel;
    protected CardLayout card;
    
    protected final static String PANEL_ERROR = "Error";
    protected final static String PANEL_STATUS = "Status";
    
    protected JLabel errorLabel;

    protected ValidatingField versionField;
    protected ValidatingField kafkaClusterIdField;
    protected ValidatingField ksqlServiceIdField;
    protected ValidatingField serverStatusField;
    protected ValidatingField serverStateField;

    public KsqlStatusPanel() {
        init();
    }

    protected void init() {
        
        GridBagConstraints constraints = new GridBagConstraints();
        JPanel generalPanel = new JPanel(new GridBagLayout());

        errorLabel = new JLabel(I18NHelper.getUIString("commonui_not_connected"), SwingConstants.CENTER);

        constraints.weightx = 1;
        // Each row gets a small vertical weight and the final filler gets weight 1. This keeps the
        // rows packed at the top while the filler takes the spare height.
        constraints.weighty = 0.01;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2, 2, 2, 2);

        versionField = addStatusField(generalPanel, constraints, "commonui_version");
        kafkaClusterIdField = addStatusField(generalPanel, constraints, "ksqldbcontentpanel_kafka_cluster_id");
        ksqlServiceIdField = addStatusField(generalPanel, constraints, "ksqldbcontentpanel_ksql_service_id");
        serverStatusField = addStatusField(generalPanel, constraints, "ksqldbcontentpanel_server_status");
        serverStateField = addStatusField(generalPanel, constraints, "ksqldbcontentpanel_server_state");

        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weighty = 1;

        generalPanel.add(new JLabel(" "), constraints);

        statusPanel = new JPanel(new BorderLayout());
        statusPanel.add(generalPanel, BorderLayout.CENTER);

        card = new CardLayout(0, 0);
        setLayout(card);
        add(PANEL_ERROR, errorLabel);
        add(PANEL_STATUS, statusPanel);
        card.show(this, PANEL_ERROR);
    }

    /**
     * Adds one row: a label in its own cell, then the field taking the rest of the row. Because
     * the field ends the row, the next call starts a new one. The method changes the shared
     * constraints' gridwidth and leaves it at REMAINDER when it returns.
     */
    private ValidatingField addStatusField(JPanel panel, GridBagConstraints constraints, String labelKey) {
        ValidatingField field = new ValidatingField(new StringValidator(0, 4096, true));
        // The field is disabled so the user can only read the value.
        field.setEnabled(false);
        constraints.gridwidth = 1;
        panel.add(new JLabel(I18NHelper.getUIString(labelKey)), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(field, constraints);
        return field;
    }

    public void setStatus(KsqlStatus status) {
        if(status == null) {
            // Resets the message to the not-connected text each time before showing it.
            errorLabel.setText(I18NHelper.getUIString("commonui_not_connected"));
            card.show(this, PANEL_ERROR);
            return;
        }
        
        versionField.setText(status.getVersion());
        kafkaClusterIdField.setText(status.getKafkaClusterId());
        ksqlServiceIdField.setText(status.getKsqlServiceId());
        serverStatusField.setText(status.getServerStatus());
        serverStateField.setText(status.getServerState());
        
        card.show(this, PANEL_STATUS);
        // Revalidate and repaint let the newly shown card pick up the updated field contents and
        // sizes.
        revalidate();
        repaint();
    }
}
