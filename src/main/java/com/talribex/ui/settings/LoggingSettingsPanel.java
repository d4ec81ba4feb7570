/*
 * Builds a panel with one combo box for the log level, preselected from the stored "log_level"
 * setting. On save it applies the chosen level to the Log4j root logger at once, then records it
 * as the setting's new value. Errors during setup are logged, not thrown, so the panel may end up
 * incomplete.
 */
package com.talribex.ui.settings;

import com.talribex.common.I18NHelper;
import com.talribex.ui.common.SoloComboBox;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LoggingSettingsPanel extends SettingsPanel {

	private static final Logger LOG = LoggerFactory.getLogger(LoggingSettingsPanel.class);

	/**
	 * Lowercase names shown in the combo; save upper-cases them before Level.toLevel parses them.
	 */
	private static final String[] LOG_LEVELS = new String[] {"trace", "debug", "info", "warn", "error", "fatal", "off"};

	protected SoloComboBox<String> logLevelCombo;

	public LoggingSettingsPanel() {

		try {
			init();
		} catch (Exception ex) {
			LOG.error("Error initializing logging settings panel", ex);
		}
	}

	private void init() {

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.weightx = 1.0d;
		constraints.weighty = 0.01d;
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(2, 2, 2, 2);

		// Outer Panel
		JPanel loggingPanel = new JPanel(new GridBagLayout());
		loggingPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("settingspanel_general_logging")));

		logLevelCombo = new SoloComboBox<>();
		for (String level : LOG_LEVELS) {
			logLevelCombo.addItem(level);
		}

		loggingPanel.add(new JLabel(I18NHelper.getUIString("settingspanel_logging_log_level")), constraints);
		// REMAINDER ends the row after the combo, and the same constraints are reused below so the
		// outer panel and the filler each take a full row.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		loggingPanel.add(logLevelCombo, constraints);

		setLayout(new GridBagLayout());
		add(loggingPanel, constraints);

		// The blank filler takes nearly all extra height (1.0 against 0.01), pushing the logging
		// box to the top.
		constraints.weighty = 1.0d;
		add(new JLabel("  "), constraints);

		load();
	}

	private void load() {

		String logLevel = super.settings.getStringSetting("log_level");
		// A stored value that is not one of LOG_LEVELS falls back to "info", so the combo always
		// shows a listed choice.
		if (!logLevelCombo.itemExists(logLevel)) {
			logLevel = "info";
		}
		logLevelCombo.setSelectedItem(logLevel);
	}

	@Override
	public void check() throws Exception {
	}

	@Override
	public void save() throws Exception {

		String selectedLevel = (String) logLevelCombo.getSelectedItem();
		// Example: "warn" becomes "WARN" and parses to Level.WARN; a name that cannot be parsed
		// yields Level.INFO.
		Configurator.setRootLevel(Level.toLevel(selectedLevel.toUpperCase(), Level.INFO));
		super.settings.getSetting("log_level").setNewValue(selectedLevel);
	}
}
