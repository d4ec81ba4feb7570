/*
 * Settings panel with one check box for the "show_inactive_in_browser" setting. The constructor
 * builds the layout and loads the current value. save writes the tick state back as the setting's
 * new value, and check has nothing to validate.
 */
package com.talribex.ui.settings;

import com.talribex.common.I18NHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsumerSettingsPanel extends SettingsPanel 
{
	// ----------------- PRIVATE -----------------------
	
	private static final Logger LOG	= LoggerFactory.getLogger(ConsumerSettingsPanel.class);
	
	protected JCheckBox showInactiveCheck;
	
	public ConsumerSettingsPanel()
	{
		super();
		
		// An init failure is only logged, so the panel is still created and may be left partly
		// built.
		try 
		{
			init();
		} 
		catch (Exception ex) 
		{
			LOG.error("Error initializing consumer settings panel", ex);
		}
	}

	private void init()
	{		
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.weightx	= 1.0;
		constraints.weighty	= 0.01d;
		constraints.anchor	= GridBagConstraints.FIRST_LINE_START; 
		constraints.fill	= GridBagConstraints.BOTH;
		constraints.gridwidth	= 1;
		constraints.insets	= new Insets(2, 2, 2, 2); 
		
		JPanel inactivePanel = new JPanel(new GridBagLayout());
		inactivePanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("settingspanel_consumers_border")));

		showInactiveCheck = new JCheckBox(I18NHelper.getUIString("settingspanel_consumers_show_inactive"));
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		inactivePanel.add(showInactiveCheck, constraints);

		this.setLayout(new GridBagLayout());

		// REMAINDER puts the bordered panel on its own row.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		this.add(inactivePanel, constraints);
		// The blank label gets all spare height, which pushes the options panel to the top.
		constraints.weighty = 1.0;
	    this.add(new JLabel("  "), constraints);
        
	    load();
	}
	
	private void load()
	{
		// Reads the current value from the settings object inherited from SettingsPanel.
		showInactiveCheck.setSelected(this.settings.getBooleanSetting("show_inactive_in_browser"));
	}
	
	@Override
	public void check() throws Exception
	{
		// Nothing to check
	}
	
	@Override
	public void save() throws Exception
	{
		settings.getSetting("show_inactive_in_browser").setNewValue(this.showInactiveCheck.isSelected());
	}
}
