/*
 * Edits the mode and compatibility level of one schema registry. A card layout switches between an
 * error label and the config form. setSchemaRegistry picks the card based on whether a registry is
 * set and connected. load fills both combo boxes from that registry or shows the error message.
 * The update button writes the chosen values back and reports the result in a dialog. load and the
 * update action act only on the registry most recently passed to setSchemaRegistry.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.common.SchemaRegistry;
import com.talribex.common.StringUtils;
import com.talribex.enums.SchemaRegistryCompatibilityLevel;
import com.talribex.enums.SchemaRegistryMode;
import com.talribex.ui.common.SoloComboBox;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class SchemaRegistryConfigPanel extends JPanel
{
	/**
	 * Card names; they only need to match between the add calls and card.show.
	 */
	protected static final String PANEL_ERROR = "Error";
	protected static final String PANEL_CONFIG = "Config";
	
	protected SchemaRegistry schemaRegistry;
	protected CardLayout card;
	protected JLabel errorLabel;
	protected SoloComboBox<SchemaRegistryMode> modeField;
	protected SoloComboBox<SchemaRegistryCompatibilityLevel> compatibilityField;
	protected JButton updateButton;

	public SchemaRegistryConfigPanel()
	{
		GridBagConstraints gbc;
		JPanel configPanel;
		JPanel configFieldsPanel;
		JPanel buttonPanel;
			
		// Default error text; load resets the label to it before each attempt, so an earlier error
		// message does not linger.
		errorLabel = new JLabel(I18NHelper.getUIString("commonui_not_connected"),SwingConstants.CENTER);
		
		configPanel = new JPanel(new BorderLayout());
		
		configFieldsPanel = new JPanel(new GridBagLayout());
		configFieldsPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_general")));
		
		gbc = new GridBagConstraints();
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(2, 2,2,2);
		
		// Each row is a label in one cell followed by a field using REMAINDER, which ends the row.
		gbc.gridwidth = 1;		
		configFieldsPanel.add(new JLabel(I18NHelper.getUIString("commonui_mode")), gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		modeField = this.createComboBox(SchemaRegistryMode.values());
		configFieldsPanel.add(modeField, gbc);
		
		gbc.gridwidth = 1;		
		configFieldsPanel.add(new JLabel(I18NHelper.getUIString("commonui_compatibility")), gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		compatibilityField = this.createComboBox(SchemaRegistryCompatibilityLevel.values());
		configFieldsPanel.add(compatibilityField, gbc);
		
				
		// An empty filler row with weighty 1 takes the spare vertical space, keeping the fields at
		// the top.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weighty = 1;
		configFieldsPanel.add(new JLabel(" "), gbc);
		
		buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
		updateButton = new JButton(I18NHelper.getUIString("servercontentpanel_updatebutton"));
		updateButton.addActionListener(e -> updateConfig());
		buttonPanel.add(updateButton);
		
		configPanel.add(configFieldsPanel, BorderLayout.NORTH);
		configPanel.add(buttonPanel, BorderLayout.SOUTH);
		
		// The error card is added first, so CardLayout shows it until a card is chosen explicitly.
		card = new CardLayout(0, 0);
		this.setLayout(card);
		
		this.add(PANEL_ERROR, errorLabel);
		this.add(PANEL_CONFIG, configPanel);

			
	}
	
	/**
	 * Adds every value in array order, e.g. all constants of an enum.
	 */
	private <T> SoloComboBox<T> createComboBox(T[] values)
	{
		SoloComboBox<T> combo;

		combo = new SoloComboBox<T>();
		
		for (T val : values)
		{
			combo.addItem(val);
		}
		
		return combo;
	}
	
	public void setSchemaRegistry(SchemaRegistry schemaRegistry)
	{
		this.schemaRegistry = schemaRegistry;
		
		// Setting a registry does not read its values, so the fields keep earlier selections until
		// load runs; a null or disconnected registry clears them instead.
		if (this.schemaRegistry != null && this.schemaRegistry.isConnected())
		{
			updateButton.setEnabled(true);
			card.show(this, PANEL_CONFIG);
		}
		else
		{
			clearFields();
			updateButton.setEnabled(false);
			card.show(this, PANEL_ERROR);
		}
	}
	
	public void load()
	{
		errorLabel.setText(I18NHelper.getUIString("commonui_not_connected"));
		
		if (this.schemaRegistry != null && this.schemaRegistry.isConnected())
		{
			try
			{

				// Reading the mode or level may throw; the catch then switches to the error card
				// and shows the message.
				modeField.setSelectedItem(this.schemaRegistry.getMode());
				compatibilityField.setSelectedItem(this.schemaRegistry.getCompatibilityLevel());

				
				updateButton.setEnabled(true);
				card.show(this, PANEL_CONFIG);
			}
			catch(Exception ex)
			{
				
				// The message is appended after a colon only when it has non-whitespace text;
				// otherwise the label shows just the localized error word.
				if (StringUtils.allWhitespace(ex.getMessage()) == false)
				{
					errorLabel.setText(I18NHelper.getUIString("commonui_error") +":" +ex.getMessage());
				}
				else
				{
					errorLabel.setText(I18NHelper.getUIString("commonui_error"));
				}				
				
				card.show(this, PANEL_ERROR);
				
				ex.printStackTrace();
			}
		}
		else
		{
			clearFields();
			card.show(this, PANEL_ERROR);
		}
	}
	
	private void updateConfig()
	{
		// Does nothing unless a connected registry is set, matching the state in which
		// setSchemaRegistry enables the button.
		if (schemaRegistry != null && schemaRegistry.isConnected())
		{
			try
			{				
				// Sends both current selections in one call; on failure the form keeps its values
				// and the exception is shown in a dialog.
				this.schemaRegistry.updateConfig((SchemaRegistryMode) modeField.getSelectedItem(),
						(SchemaRegistryCompatibilityLevel) compatibilityField.getSelectedItem());

				MessageDialog.showMessageDialog(this,
						"schemaregistrycontentpanel_server_updated", "schemaregistrycontentpanel_server_updated_title");
			}
			catch(Exception ex)
			{

				MessageDialog.showExceptionDialog(this, ex, "commonui_error");
				
				ex.printStackTrace();
			}
		}	
	}
	
	private void clearFields()
	{
		// A null selection leaves both combos blank, so a disconnected registry shows no stale
		// values.
		modeField.setSelectedItem(null);
		compatibilityField.setSelectedItem(null);
	}
}
