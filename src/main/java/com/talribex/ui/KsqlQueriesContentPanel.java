/*
 * Shows either a centered "not connected" or error label, or the list of queries for the current
 * ksqlDB connection. A CardLayout holds both cards. setKsqlDB and load each choose a card from
 * whether a connection is present and connected, then hand that connection to the list panel. Any
 * exception during that hand-off switches back to the error card and is logged. load also resets
 * the label text first and, on failure, puts the exception message into it.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.common.KsqlDB;

import java.awt.CardLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Panel with a list of ksqlDB queries
 */
public class KsqlQueriesContentPanel extends JPanel
{
	private static final Logger LOG = LoggerFactory.getLogger(KsqlQueriesContentPanel.class);	
	
	protected static final String PANEL_ERROR = "Error";
	protected static final String PANEL_QUERIES = "Queries";
		
	protected KsqlQueriesListPanel queriesListPanel;
	
	protected KsqlDB ksqlDB;
	protected CardLayout card;
	protected JLabel errorLabel;

	
	/**
	 * The error card is added first, so CardLayout shows it until setKsqlDB or load selects the
	 * queries card.
	 */
	public KsqlQueriesContentPanel(BrowserPanel browserPanel)
	{
		ImageIcon refreshIcon = IconHelper.getRefresh();
		ImageIcon printIcon = IconHelper.getPrint();
		queriesListPanel = new KsqlQueriesListPanel(browserPanel, refreshIcon,printIcon);
		
		errorLabel = new JLabel(I18NHelper.getUIString("commonui_not_connected"),JLabel.CENTER);
		
		card = new CardLayout(0,0);
		setLayout(card);
		add(PANEL_ERROR,errorLabel);
		add(PANEL_QUERIES,queriesListPanel);		
	}

	public void setKsqlDB(KsqlDB ksqlDB)
	{
		this.ksqlDB = ksqlDB;
		
		// The card is chosen before the list is filled; if filling throws, the catch below
		// switches to the error card.
		if(null != ksqlDB && ksqlDB.isConnected())
			card.show(this, PANEL_QUERIES);
		else
			card.show(this, PANEL_ERROR);
		
		try
		{
			// The connection check is repeated so that a null or disconnected connection is never
			// passed to the list panel.
			if(null != ksqlDB && ksqlDB.isConnected())
				queriesListPanel.setKsqlDB(ksqlDB);
		}
		catch(Exception ex) 
		{
			card.show(this, PANEL_ERROR);
			LOG.error("Error setting ksqlDB on queries panel",ex);			
		}
	}
	
	public void load()
	{
		try
		{
			// Restores the default text, so a message from an earlier failed load does not remain
			// when the connection is simply absent.
			errorLabel.setText(I18NHelper.getUIString("commonui_not_connected"));
			
			if(null != ksqlDB && ksqlDB.isConnected())
			{
				queriesListPanel.setKsqlDB(ksqlDB);
				card.show(this, PANEL_QUERIES);
			}
			else
			{
				card.show(this, PANEL_ERROR);				
			}
		}		
		catch(Exception ex) 
		{
			// A null or blank message gives only the generic error text, without a trailing ": ".
			if(null != ex.getMessage() && !ex.getMessage().trim().isEmpty())
				errorLabel.setText(I18NHelper.getUIString("commonui_error")+": "+ex.getMessage());
			else
				errorLabel.setText(I18NHelper.getUIString("commonui_error"));
			
			card.show(this, PANEL_ERROR);
			LOG.error("Error loading ksqlDB queries panel",ex);
		}
	}
}
