/*
 * Settings panel for timeouts, maximum message size, the exit confirmation, the UI language and
 * the font. init lays out bordered groups of label and field pairs, then load fills them from the
 * settings. check must pass before save writes each value as the setting's new value. The font
 * controls are tied together, so the size list is disabled while the default font is chosen.
 */
package com.talribex.ui.settings;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.ui.common.IntegerValidator;
import com.talribex.ui.common.SoloComboBox;
import com.talribex.ui.common.ValidatingField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class GeneralSettingsPanel extends SettingsPanel 
{
	// ----------------- PRIVATE -----------------------
	
	private static final Logger LOG	= LoggerFactory.getLogger(GeneralSettingsPanel.class);
	
	protected ValidatingField 		timeoutField;
	protected ValidatingField 		brokerTimeoutField;
	protected ValidatingField 		messageSizeField;
	protected JCheckBox				confirmExitCheck;
	protected JCheckBox 			fontCheck;	
	protected SoloComboBox<Integer> fontCombo;
	protected LanguageComboBox 		languageCombo;
	
	public GeneralSettingsPanel()
	{
		super();
		
		try 
		{
			init();
		} 
		catch (Exception ex) 
		{
			LOG.error("Error initializing general settings panel", ex);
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
		
		JPanel timeoutsPanel = new JPanel(new GridBagLayout());
		timeoutsPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("settingspanel_general_timeouts")));

		// Accepts integers from 1000 to 1000000. The read timeout used for ZooKeeper below allows
		// values from 100.
		brokerTimeoutField = new ValidatingField(new IntegerValidator(1000, 1000000, false));
		constraints.gridwidth = 1;
		timeoutsPanel.add(new JLabel(I18NHelper.getUIString("settingspanel_general_broker_read_timeout")), constraints);
		// A gridwidth of 1 for the label and REMAINDER for the field ends the row, so each label
		// sits beside its field.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		timeoutsPanel.add(brokerTimeoutField, constraints);
		
		timeoutField = new ValidatingField(new IntegerValidator(100, 1000000, false));
		constraints.gridwidth = 1;
		timeoutsPanel.add(new JLabel(I18NHelper.getUIString("settingspanel_general_zookeeper_timeout")), constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		timeoutsPanel.add(timeoutField, constraints);
		
		JPanel messagePanel = new JPanel(new GridBagLayout());
		messagePanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("settingspanel_general_message")));
		// Minimum 1000, with no upper bound beyond int range.
		messageSizeField = new ValidatingField(new IntegerValidator(1000, Integer.MAX_VALUE, false));
		constraints.gridwidth = 1;
		messagePanel.add(new JLabel(I18NHelper.getUIString("settingspanel_general_message_size")), constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		messagePanel.add(messageSizeField, constraints);
	
		JPanel confirmPanel = new JPanel(new GridBagLayout());
		confirmPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("settingspanel_general_confirmations")));
		confirmExitCheck = new JCheckBox(I18NHelper.getUIString("settingspanel_general_ask_before_closing"));
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		confirmPanel.add(confirmExitCheck, constraints);
	
		JPanel languagePanel = new JPanel(new GridBagLayout());
		languagePanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("settingspanel_general_language")));
		languageCombo = new LanguageComboBox();
		constraints.gridwidth = 1;
		languagePanel.add(new JLabel(I18NHelper.getUIString("settingspanel_general_ui_language")), constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		languagePanel.add(languageCombo, constraints);
		
		constraints.weightx = 1.0d;
		constraints.fill = GridBagConstraints.BOTH;
		languagePanel.add(new JLabel(I18NHelper.getUIString("settingspanel_general_font_explanation")), constraints);

		JPanel fontPanel = new JPanel(new GridBagLayout());
		fontPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("settingspanel_general_font_panel")));

		fontCheck = new JCheckBox(I18NHelper.getUIString("settingspanel_font_use_default"));
		constraints.gridwidth = 1;
		fontPanel.add(fontCheck, constraints);
		fontPanel.add(new JLabel("  "), constraints);
		
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = .2;
		fontPanel.add(new JLabel(I18NHelper.getUIString("settingspanel_font_size")), constraints);
		fontCombo = new SoloComboBox<Integer>();

		// Offers the sizes 10 to 32, which makes 23 entries.
		for (int i = 10; i <= 32; i++)
			fontCombo.addItem(i);
		
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		fontPanel.add(fontCombo, constraints);
		
		constraints.weightx = 1.0d;
		constraints.fill = GridBagConstraints.BOTH;
		fontPanel.add(new JLabel(I18NHelper.getUIString("settingspanel_general_font_explanation")), constraints);
		
		this.setLayout(new GridBagLayout());

		constraints.gridwidth = GridBagConstraints.REMAINDER;
		this.add(timeoutsPanel, constraints);
		this.add(messagePanel, constraints);
		this.add(confirmPanel, constraints);
		this.add(languagePanel, constraints);
		
		// The font panel is not shown on Mac
		if (!Environment.getEnv().isMAC())
			this.add(fontPanel, constraints);
		
		// The blank label takes the remaining height, so the groups stay packed at the top.
		constraints.weighty = 1.0;
	    this.add(new JLabel("  "), constraints);
        
	    load();
	    // Sets the enabled state once for the loaded value, since the listener added next only
	    // fires on later changes.
	    setButtons();
	    
	    this.fontCheck.addChangeListener( e -> { setButtons(); });
	}
	
	private void setButtons()
	{
		// While the default font is ticked, the size cannot be picked.
		this.fontCombo.setEnabled(!this.fontCheck.isSelected());
	}
	
	private void load()
	{
		// Text fields are filled from the setting's new value. The check boxes, font size and
		// language use the typed getters.
		timeoutField.setText("" + settings.getSetting("zookeeper_timeout").getNewValue());
		brokerTimeoutField.setText("" + settings.getSetting("broker_read_timeout").getNewValue());
		messageSizeField.setText("" + settings.getSetting("max.messages.bytes").getNewValue());
		confirmExitCheck.setSelected(settings.getBooleanSetting("confirm_exit"));
		fontCheck.setSelected(settings.getBooleanSetting("font_use_default"));
		// If the stored size isn't in the 10 to 32 list, the combo keeps its current selection.
		fontCombo.setSelectedItem(settings.getIntSetting("font_size"));
		languageCombo.setSelectedCode(settings.getStringSetting("ui_language"));
	}
	
	@Override
	public void check() throws Exception
	{
		String selectedCode = this.languageCombo.getSelectedCode();
		
		// Any language other than "en" requires paid features; it is checked before the numeric
		// fields.
		if (!Environment.getEnv().paidFeaturesAvailable() && !selectedCode.equals("en"))
			throw I18NHelper.createException("settingspanel_language_subscription");
		
		if (!timeoutField.isValid())
			throw new Exception(I18NHelper.getUIString("settingspanel_zookeeper_timeout_invalid"));
		
		if (!brokerTimeoutField.isValid())
			throw new Exception(I18NHelper.getUIString("settingspanel_broker_read_timeout_invalid"));
		
		if (!messageSizeField.isValid())
			throw new Exception(I18NHelper.getUIString("settingspanel_max_message_size_invalid"));
	}
	
	@Override
	public void save() throws Exception
	{
		// Relies on check having passed, because the native values come from the validated fields.
		settings.getSetting("zookeeper_timeout").setNewValue(timeoutField.getNativeValue());
		settings.getSetting("broker_read_timeout").setNewValue(brokerTimeoutField.getNativeValue());
		settings.getSetting("max.messages.bytes").setNewValue(messageSizeField.getNativeValue());
		settings.getSetting("confirm_exit").setNewValue(confirmExitCheck.isSelected());
		settings.getSetting("font_use_default").setNewValue(fontCheck.isSelected());
		settings.getSetting("font_size").setNewValue(fontCombo.getSelectedItem());

		String selectedCode = this.languageCombo.getSelectedCode();
		
		settings.getSetting("ui_language").setNewValue(selectedCode);
	}
}
