/*
 * Switches between a "not connected" message and the connectors list using a CardLayout.
 * setKafkaConnect stores the connection and shows the list only when it is connected; load does
 * the same for the stored connection and also puts the exception message in the label when loading
 * fails.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.common.KafkaConnect;

import java.awt.CardLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class KafkaConnectConnectorsContentPanel extends JPanel {

    /**
     * Card names used by both add and show; they are keys for the layout, not text shown to the
     * user.
     */
    protected static final String PANEL_ERROR = "Error";
    protected static final String PANEL_CONNECTORS = "Connectors";

    protected KafkaConnectConnectorsListPanel connectorsListPanel;
    protected KafkaConnect kafkaConnect;
    protected CardLayout card;
    protected JLabel errorLabel;

    public KafkaConnectConnectorsContentPanel(BrowserPanel browserPanel) {

        ImageIcon refreshIcon = IconHelper.getRefresh();
        ImageIcon printIcon = IconHelper.getPrint();
        ImageIcon createIcon = IconHelper.getAdd();
        ImageIcon deleteIcon = IconHelper.getDelete();

        connectorsListPanel = new KafkaConnectConnectorsListPanel(browserPanel, refreshIcon, printIcon, createIcon,
                deleteIcon);
        errorLabel = new JLabel(I18NHelper.getUIString("commonui_not_connected"), SwingConstants.CENTER);

        // The error card is added first, so it is the card shown until a connected instance is
        // set.
        card = new CardLayout(0, 0);
        setLayout(card);
        add(PANEL_ERROR, errorLabel);
        add(PANEL_CONNECTORS, connectorsListPanel);
    }

    public void setKafkaConnect(KafkaConnect kafkaConnect) {
        this.kafkaConnect = kafkaConnect;
        // The card is chosen before the list is updated; if the update throws, the error card is
        // shown again, the label text is left unchanged and the stack trace is printed.
        if (null != kafkaConnect && kafkaConnect.isConnected()) {
            card.show(this, PANEL_CONNECTORS);
        } else {
            card.show(this, PANEL_ERROR);
        }
        try {
            if (null != kafkaConnect && kafkaConnect.isConnected()) {
                connectorsListPanel.setKafkaConnect(kafkaConnect);
            }
        } catch (Exception ex) {
            card.show(this, PANEL_ERROR);
            ex.printStackTrace();
        }
    }

    public void load() {
        try {
            // The label is reset at the start of each load, so an error message from an earlier
            // failed load does not remain.
            errorLabel.setText(I18NHelper.getUIString("commonui_not_connected"));
            if (null != kafkaConnect && kafkaConnect.isConnected()) {
                connectorsListPanel.setKafkaConnect(kafkaConnect);
                card.show(this, PANEL_CONNECTORS);
            } else {
                card.show(this, PANEL_ERROR);
            }
        } catch (Exception ex) {
            // A blank or null message shows only the localized error word; a message such as
            // "timeout" is appended after a colon.
            if (ex.getMessage() != null && !ex.getMessage().trim().isEmpty()) {
                errorLabel.setText(I18NHelper.getUIString("commonui_error") + ": " + ex.getMessage());
            } else {
                errorLabel.setText(I18NHelper.getUIString("commonui_error"));
            }
            card.show(this, PANEL_ERROR);
            ex.printStackTrace();
        }
    }
}
