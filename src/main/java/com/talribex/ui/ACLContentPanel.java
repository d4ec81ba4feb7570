/*
 * Swaps between two cards, a message label and the ACL list, in one CardLayout. A caller hands
 * over the connection with setServerConnection, then calls load, which passes it to the list only
 * when it reports connected; an exception on that path puts the error text on the label instead.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.model.ServerConnection;

import java.awt.CardLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ACL tab of a server: the ACL list while the server is connected, a message otherwise.
 */
public class ACLContentPanel extends JPanel {
    private static final Logger LOG = LoggerFactory.getLogger(ACLContentPanel.class);

    protected static final String PANEL_ERROR = "Error";
    protected static final String PANEL_ACLS = "ACLs";

    protected ACLListPanel aclListPanel;
    protected ServerConnection serverConnection;
    protected CardLayout card;
    protected JLabel errorLabel;

    public ACLContentPanel(BrowserPanel browserPanel) {
        aclListPanel = new ACLListPanel(browserPanel, IconHelper.getRefresh(), IconHelper.getPrint(),
                IconHelper.getAdd(), IconHelper.getDelete());

        errorLabel = new JLabel(I18NHelper.getUIString("commonui_not_connected"), JLabel.CENTER);

        card = new CardLayout(0, 0);
        setLayout(card);
        // The first card added is the one CardLayout shows at first, so the not-connected label is
        // visible until load runs.
        add(PANEL_ERROR, errorLabel);
        add(PANEL_ACLS, aclListPanel);
    }

    public void setServerConnection(ServerConnection serverConnection) {
        this.serverConnection = serverConnection;
    }

    public void load() {
        try {
            // Reset on each load so an error text left by an earlier failed load does not stay on
            // the label.
            errorLabel.setText(I18NHelper.getUIString("commonui_not_connected"));

            if (null != serverConnection && serverConnection.isConnected()) {
                aclListPanel.setServerConnection(serverConnection);
                card.show(this, PANEL_ACLS);
            } else {
                card.show(this, PANEL_ERROR);
            }
        } catch (Exception ex) {
            // The message is appended only when StringUtils.allWhitespace returns false for it;
            // otherwise the label shows the error word alone.
            if (!StringUtils.allWhitespace(ex.getMessage())) {
                errorLabel.setText(I18NHelper.getUIString("commonui_error") + ": " + ex.getMessage());
            } else {
                errorLabel.setText(I18NHelper.getUIString("commonui_error"));
            }
            card.show(this, PANEL_ERROR);

            LOG.error("Error loading ACLs", ex);
        }
    }
}
