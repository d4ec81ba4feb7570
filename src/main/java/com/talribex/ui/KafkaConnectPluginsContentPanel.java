/*
 * Shows either the Kafka Connect plugin list or a centred status label in the same space,
 * switching between them with a CardLayout. A connection given to setKafkaConnect, or stored
 * earlier and used again by load, decides which card is shown. A connected instance shows the
 * plugin list and is passed to the list panel. Null, a disconnected instance or an exception from
 * the list panel shows the label instead, and load also writes the exception message into the
 * label.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.common.KafkaConnect;

import java.awt.CardLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class KafkaConnectPluginsContentPanel extends JPanel {

	protected static final String PANEL_ERROR = "Error";
	protected static final String PANEL_PLUGINS = "Plugins";
	
	protected KafkaConnectPluginsListPanel pluginsListPanel;
	protected KafkaConnect kafkaConnect;

	protected CardLayout card;

	protected JLabel errorLabel;

	public KafkaConnectPluginsContentPanel(BrowserPanel browserPanel) {

		ImageIcon refreshIcon = IconHelper.getRefresh();
		ImageIcon printIcon = IconHelper.getPrint();

		pluginsListPanel = new KafkaConnectPluginsListPanel(browserPanel, refreshIcon, printIcon);

		errorLabel = new JLabel(I18NHelper.getUIString("commonui_not_connected"), JLabel.CENTER);
		
		card = new CardLayout(0, 0);
		this.setLayout(card);

		// The error card is added first, so CardLayout shows it until setKafkaConnect or load
		// picks a card.
		add(PANEL_ERROR, errorLabel);
		add(PANEL_PLUGINS, pluginsListPanel);
	}

	public void setKafkaConnect(KafkaConnect kafkaConnect) {
		this.kafkaConnect = kafkaConnect;
		if (null != kafkaConnect && kafkaConnect.isConnected()) {
			card.show(this, PANEL_PLUGINS);
		} else {
			card.show(this, PANEL_ERROR);
		}
		
		try {
			// The card is chosen before the list is filled, so a failing fill switches back to the
			// error card; unlike load, the label keeps its earlier text here.
			if (null != kafkaConnect && kafkaConnect.isConnected()) {
				pluginsListPanel.setKafkaConnect(kafkaConnect);
			}
			
		} catch (Exception ex) {
			card.show(this, PANEL_ERROR);
			ex.printStackTrace();
		}
	}
	
	public void load() {

		try {

			// The label is reset first, so a message from an earlier failure does not stay on
			// screen after a later successful load.
			errorLabel.setText(I18NHelper.getUIString("commonui_not_connected"));

			if (null != kafkaConnect && kafkaConnect.isConnected()) {
				pluginsListPanel.setKafkaConnect(kafkaConnect);
				card.show(this, PANEL_PLUGINS);
			} else {
				card.show(this, PANEL_ERROR);
			}
		} catch (Exception ex) {

			// A null, empty or whitespace-only message gives only the generic error text, with no
			// trailing colon.
			if (null != ex.getMessage() && !ex.getMessage().trim().isEmpty()) {
				errorLabel.setText(I18NHelper.getUIString("commonui_error") + ": " + ex.getMessage());
			} else {
				errorLabel.setText(I18NHelper.getUIString("commonui_error"));
			}
			
			card.show(this, PANEL_ERROR);
			ex.printStackTrace();
		}
	}
}
