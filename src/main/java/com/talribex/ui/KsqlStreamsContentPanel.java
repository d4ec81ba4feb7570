/*
 * Hosts the streams list for one KsqlDB instance behind a card layout that shows either the list
 * or a centered message label. setKsqlDB and load show the list only when an instance is present
 * and connected, and they hand that instance to the list panel. They fall back to the message card
 * when the instance is missing or disconnected, or when the list panel throws. Only load rewrites
 * the label, and on failure it puts the exception message into it.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.common.KsqlDB;

import java.awt.CardLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KsqlStreamsContentPanel extends JPanel {

    private final static Logger LOG = LoggerFactory.getLogger(KsqlStreamsContentPanel.class);

    protected KsqlStreamsListPanel streamsListPanel;
    protected KsqlDB ksqlDB;
    protected CardLayout card;
    protected JLabel errorLabel;
    
    protected final static String PANEL_ERROR = "Error";
    protected final static String PANEL_STREAMS = "Streams";
    
    public KsqlStreamsContentPanel(BrowserPanel browserPanel) {     
        ImageIcon refreshIcon = IconHelper.getRefresh();
        ImageIcon printIcon = IconHelper.getPrint();

        streamsListPanel = new KsqlStreamsListPanel(browserPanel, refreshIcon, printIcon);
        errorLabel = new JLabel(I18NHelper.getUIString("commonui_not_connected"),
                SwingConstants.CENTER);
        card = new CardLayout(0, 0);
        setLayout(card);

        add(PANEL_ERROR, errorLabel);
        add(PANEL_STREAMS, streamsListPanel);
    }

    public void setKsqlDB(KsqlDB ksqlDB) {
        this.ksqlDB = ksqlDB;
        // The card is chosen before loading, so a failure below can still switch it back to the
        // message card.
        if(null != ksqlDB && ksqlDB.isConnected()) {
            card.show(this, PANEL_STREAMS);
        } else {
            card.show(this, PANEL_ERROR);
        }
        
        try {
            if(null != ksqlDB && ksqlDB.isConnected()) {
                // The list panel skips reloading when it is given the same instance it already
                // holds.
                streamsListPanel.setKsqlDB(ksqlDB);
            }
        } catch (Exception ex) {
            card.show(this, PANEL_ERROR);
            LOG.error("Error setting ksqlDB on streams panel", ex);
        }
    }
    
    public void load() {
        try {
            // Resets the label first so an earlier error message does not linger after a
            // successful load.
            errorLabel.setText(I18NHelper.getUIString("commonui_not_connected"));
            if(null != ksqlDB && ksqlDB.isConnected()) {
                streamsListPanel.setKsqlDB(ksqlDB);
                card.show(this, PANEL_STREAMS);
            } else {
                card.show(this, PANEL_ERROR);
            }
        } catch (Exception ex) {
            // A null or blank exception message shows only the localized error word, with no
            // trailing colon.
            if (ex.getMessage() != null && !ex.getMessage().trim().isEmpty()) {
                errorLabel.setText(I18NHelper.getUIString("commonui_error")
                        + ": " + ex.getMessage());
            } else {
                errorLabel.setText(I18NHelper.getUIString("commonui_error"));
            }
            card.show(this, PANEL_ERROR);
            LOG.error("Error loading ksqlDB streams panel", ex);
        }
    }
}
