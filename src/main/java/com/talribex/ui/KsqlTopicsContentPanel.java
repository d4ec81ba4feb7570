/*
 * Uses a CardLayout to show either a centred error label or the list of ksqlDB topics, depending
 * on whether the stored KsqlDB is present and connected. setKsqlDB keeps the connection and passes
 * it to the KsqlTopicsListPanel to fetch the topics. load performs the same handoff and, when it
 * throws, puts the localized error word and the exception message into the label. Every failure is
 * logged and ends on the error card.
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

public class KsqlTopicsContentPanel extends JPanel {
	
	private static final Logger LOG = LoggerFactory.getLogger(KsqlTopicsContentPanel.class);
	
	protected static final String PANEL_ERROR = "Error";
	protected static final String PANEL_TOPICS = "Topics";
	
	protected KsqlTopicsListPanel topicsListPanel;
	protected KsqlDB ksqlDB;
	protected CardLayout card;
    protected JLabel errorLabel;
	
	/**
	 * Create a new KsqlTopicsContentPanel.
	 * @param browserPanel the owning browser panel
	 */
	public KsqlTopicsContentPanel(BrowserPanel browserPanel) {
		ImageIcon refreshIcon = IconHelper.getRefresh();
		ImageIcon printIcon = IconHelper.getPrint();
		this.topicsListPanel =  new KsqlTopicsListPanel(browserPanel, refreshIcon, printIcon);
		
        this.errorLabel = new JLabel(I18NHelper.getUIString("commonui_not_connected"), SwingConstants.CENTER);
        // Because the error label is added first, CardLayout shows it until a connected KsqlDB
        // switches the view.
        this.card = new CardLayout(0,0);
        this.setLayout(card);
        this.add(PANEL_ERROR, this.errorLabel);
        this.add(PANEL_TOPICS, this.topicsListPanel);
	}
	
	public void setKsqlDB(KsqlDB ksqlDB) {
		
		this.ksqlDB = ksqlDB;
		
		// The topics card is selected before the list fetches; a fetch failure flips back to the
		// error card without changing the label text.
		if ((null != ksqlDB) && ksqlDB.isConnected()) {
			card.show(this, PANEL_TOPICS);
		} else {
			card.show(this, PANEL_ERROR);
		}
		
		try {
			if ((null != ksqlDB) && ksqlDB.isConnected()) {
				topicsListPanel.setKsqlDB(ksqlDB);
			}
		} catch (Exception ex) {
			card.show(this, PANEL_ERROR);
			LOG.error("Error setting ksqlDB on topics panel", ex);
		}

	}
	
	public void load() {
		try {
            // Restoring the default text ensures an old error message does not stay visible after
            // a successful reload.
            this.errorLabel.setText(I18NHelper.getUIString("commonui_not_connected"));

	        if ((null != ksqlDB) && ksqlDB.isConnected()) {
	        	// A repeat of the same KsqlDB is a no-op in the list panel, so this fetches only
	        	// when the object changed or an earlier failure cleared it there.
	        	topicsListPanel.setKsqlDB(ksqlDB);
	            this.card.show(this, PANEL_TOPICS);
	        } else {
	            this.card.show(this, PANEL_ERROR);
	        }
		} catch (Exception ex) {
			
            String errorMessage;
            // With a message "refused", the label reads the localized error word, then ":
            // refused"; a null or blank message leaves just the error word.
            if ((ex.getMessage() != null) && !ex.getMessage().trim().isEmpty()) {
                errorMessage = I18NHelper.getUIString("commonui_error") + ": " + ex.getMessage();
            } else {
                errorMessage = I18NHelper.getUIString("commonui_error");
            }

            this.errorLabel.setText(errorMessage);
            card.show(this, PANEL_ERROR);
			
			LOG.error("Error loading ksqlDB topics panel", ex);
		}
	}
}
