package com.talribex.ui.settings;

import com.talribex.common.Environment;
import com.talribex.common.UserSettings;

import javax.swing.JPanel;

/**
 * Base for one page of the settings dialog; each subclass edits the shared user settings taken
 * from the environment when it is built.
 */
public abstract class  SettingsPanel extends JPanel {

	/**
	 * Card names for the dialog's CardLayout; tree items and the tree renderer use the same keys,
	 * so each key must stay unique.
	 */
	public static final String PANELKEY_GENERAL = "1";
	public static final String PANELKEY_TOPIC = "2";
	public static final String PANELKEY_CONSUMER = "3";
	public static final String PANELKEY_LOGGING = "4";
	public static final String PANELKEY_VISUALIZATION = "5";
	public static final String PANELKEY_SCHEMA = "6";
	public static final String PANELKEY_JSON = "7";
	public static final String PANELKEY_XML = "8";

	protected UserSettings settings = Environment.getEnv().getUserSettings();

	/**
	 * Checks whether all settings are set correctly. If not, exception is thrown.
	 */
	public abstract void check() throws Exception;
	
	/**
	 * Saves the user's settings in the dialog.
	 */
	public abstract void save() throws Exception;
}
