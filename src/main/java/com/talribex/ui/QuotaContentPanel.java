/*
 * Switches between a message label and a quota list with a CardLayout. setServerConnection only
 * stores the connection; load must be called afterwards to pass it to the list panel and choose
 * the card. A missing or disconnected connection shows the not-connected label. If loading throws,
 * the label shows the localized quota error text and the error card is shown.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.model.ServerConnection;
import com.talribex.ui.common.UIUtils;

import java.awt.CardLayout;
import java.util.Collections;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuotaContentPanel extends JPanel {
    private static final Logger LOG = LoggerFactory.getLogger(QuotaContentPanel.class);

    // Card names
    protected static final String PANEL_ERROR = "Error";
    protected static final String PANEL_QUOTAS = "Quotas";

    protected QuotaListPanel quotaListPanel;
    protected ServerConnection serverConnection;
    protected CardLayout card;
    protected JLabel errorLabel;
    
    public QuotaContentPanel(BrowserPanel browserPanel) {
        ImageIcon refreshIcon = IconHelper.getRefresh();
        ImageIcon printIcon = IconHelper.getPrint();
        ImageIcon createIcon = IconHelper.getAdd();
        ImageIcon deleteIcon = IconHelper.getDelete();
        // Passed as the only extra button; QuotaListPanel takes the first entry of this list as
        // its edit button.
        JButton editButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getEdit()));
        
        quotaListPanel = new QuotaListPanel(browserPanel, refreshIcon, printIcon, createIcon, deleteIcon,
                Collections.singletonList(editButton));

        errorLabel = new JLabel(I18NHelper.getUIString("commonui_not_connected"), JLabel.CENTER);

        // CardLayout shows the first card added, so the error label is visible until load picks a
        // card.
        card = new CardLayout(0, 0);
        setLayout(card);
        add(PANEL_ERROR, errorLabel);
        add(PANEL_QUOTAS, quotaListPanel);
    }

    /**
     * Set the server connection
     */
    public void setServerConnection(ServerConnection serverConnection) {
        this.serverConnection = serverConnection;
    }
    
    public void load() {
        try {
            // Reset on every load so text from an earlier failure does not remain.
            errorLabel.setText(I18NHelper.getUIString("commonui_not_connected"));
            
            if (null != serverConnection && serverConnection.isConnected()) {
                quotaListPanel.setServerConnection(serverConnection);
                card.show(this, PANEL_QUOTAS);
            } else {
                card.show(this, PANEL_ERROR);
            }
        } catch (Exception ex) {
            // When the exception message has non-whitespace content it is appended after a colon,
            // for example "timeout" gives the error text followed by ":timeout"; otherwise only
            // the error text is shown.
            if (!StringUtils.allWhitespace(ex.getMessage())) {
                errorLabel.setText(I18NHelper.getUIString("commonui_error_getting_quotas") + ":" + ex.getMessage());
            } else {
                errorLabel.setText(I18NHelper.getUIString("commonui_error_getting_quotas"));
            }
            card.show(this, PANEL_ERROR);

            LOG.error("Error loading quotas", ex);
        }
    }
}
