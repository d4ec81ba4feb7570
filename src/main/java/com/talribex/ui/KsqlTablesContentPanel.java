/*
 * Uses a CardLayout to switch between a centred error label and the ksqlDB tables list, depending
 * on whether the current KsqlDB exists and reports itself connected. setKsqlDB stores the
 * connection and hands it to the KsqlTablesListPanel, which fetches the tables. load repeats that
 * handoff and writes any exception message into the error label. Failures on either path are
 * logged and leave the error card showing.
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

public class KsqlTablesContentPanel extends JPanel {
	
	private static final Logger LOG = LoggerFactory.getLogger(KsqlTablesContentPanel.class);
	
	protected static final String PANEL_ERROR = "Error";
	protected static final String PANEL_TABLES = "Tables";
	
	protected KsqlTablesListPanel tablesListPanel;
	protected KsqlDB ksqlDB;
	protected CardLayout card;
    protected JLabel errorLabel;
	
	/**
	 * Create a new KsqlTablesContentPanel.
	 * @param browserPanel the owning browser panel
	 */
	public KsqlTablesContentPanel(BrowserPanel browserPanel) {
		ImageIcon refreshIcon = IconHelper.getRefresh();
		ImageIcon printIcon = IconHelper.getPrint();
		this.tablesListPanel =  new KsqlTablesListPanel(browserPanel, refreshIcon, printIcon);
		
        this.errorLabel = new JLabel(I18NHelper.getUIString("commonui_not_connected"), SwingConstants.CENTER);
        // The error label is added first, so it is the visible card until setKsqlDB or load shows
        // another.
        this.card = new CardLayout(0,0);
        this.setLayout(card);
        this.add(PANEL_ERROR, this.errorLabel);
        this.add(PANEL_TABLES, this.tablesListPanel);
	}

	public void setKsqlDB(KsqlDB ksqlDB) {
		
		this.ksqlDB = ksqlDB;
		
		// The tables card is shown before the list loads; if loading throws, the catch switches
		// back to the error card, but the label keeps whatever text it had.
		if ((null != ksqlDB) && ksqlDB.isConnected()) {
			card.show(this, PANEL_TABLES);
		} else {
			card.show(this, PANEL_ERROR);
		}
		
		try {
			if ((null != ksqlDB) && ksqlDB.isConnected()) {
				tablesListPanel.setKsqlDB(ksqlDB);
			}
		} catch (Exception ex) {
			card.show(this, PANEL_ERROR);
			LOG.error("Error setting ksqlDB on tables panel", ex);
		}

	}
	
	public void load() {
		try {
            // Resetting the text first stops a message from an earlier failure from lingering once
            // the state is checked again.
            this.errorLabel.setText(I18NHelper.getUIString("commonui_not_connected"));

	        if ((null != ksqlDB) && ksqlDB.isConnected()) {
	        	// The list panel ignores a KsqlDB it already holds. A fetch happens here only for
	        	// a new connection object, or after an earlier failed handoff reset the list
	        	// panel's connection to null.
	        	tablesListPanel.setKsqlDB(ksqlDB);
	            this.card.show(this, PANEL_TABLES);
	        } else {
	            this.card.show(this, PANEL_ERROR);
	        }
		} catch (Exception ex) {
			
            String errorMessage;
            // For example, a message "timed out" gives the localized error word followed by ":
            // timed out"; a null or whitespace-only message gives only the error word.
            if ((ex.getMessage() != null) && !ex.getMessage().trim().isEmpty()) {
                errorMessage = I18NHelper.getUIString("commonui_error") + ": " + ex.getMessage();
            } else {
                errorMessage = I18NHelper.getUIString("commonui_error");
            }

            this.errorLabel.setText(errorMessage);
            card.show(this, PANEL_ERROR);
			
			LOG.error("Error loading ksqlDB tables panel", ex);
		}
	}
}
