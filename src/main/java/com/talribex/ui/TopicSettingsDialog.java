/*
 * Shows a modal dialog that edits one topic's display settings: timestamp timezone and millis,
 * header display and separators, hex case and spacing for the grid and detail views, and JSON HTML
 * escaping. Construction builds the sections. Then load fills each control from the topic's own
 * value or, when that value is null, from the global user settings. OK validates the two separator
 * fields, writes every control back into the topic, persists through the environment and sets the
 * flag that callers read with isSaved. Cancel only disposes.
 */
package com.talribex.ui;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.UserSettings;
import com.talribex.model.Topic;
import com.talribex.ui.settings.TopicsSettingsPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TopicSettingsDialog extends JDialog {
	private static final Logger LOG = LoggerFactory.getLogger(TopicSettingsDialog.class);
	/**
	 * Key under which UserSettings.loadDialog and saveDialog keep this dialog's stored state; it
	 * is saved only when OK succeeds.
	 */
	private static final String DIALOG_KEY = "topic_settings_dialog";

	private final Topic topic;
	private final UserSettings settings;
	/**
	 * Set only after saveAndClose has written and persisted everything; it stays false on Cancel,
	 * on closing the window, or when saving throws.
	 */
	private boolean saved;

	private JCheckBox htmlEscapeCheck;
	private JComboBox<TopicsSettingsPanel.HexCaseOption> hexGridCaseCombo;
	private JCheckBox hexGridShowSpacesCheck;
	private JComboBox<TopicsSettingsPanel.HexCaseOption> hexDetailsCaseCombo;
	private JCheckBox hexDetailsShowSpacesCheck;
	private JComboBox<TopicsSettingsPanel.TimezoneOption> timestampTimezoneCombo;
	private JCheckBox timestampMillisCheck;
	private JCheckBox showHeadersInGridCheck;
	private JTextField headerNameValueSeparatorField;
	private JTextField headerSeparatorField;

	public TopicSettingsDialog(Frame parent, Topic topic) {
		super(parent, I18NHelper.getUIString("settingstreeitem_topicwindow") + " " + I18NHelper.getUIString("settingsdialog_title"), true);

		this.topic = topic;
		this.settings = Environment.getEnv().getUserSettings();

		// Order matters: init creates every control and calls load, pack then computes the natural
		// size, and only after that does loadDialog apply the stored state for DIALOG_KEY, with
		// the parent as reference.
		init();
		pack();
		Environment.getEnv().getUserSettings().loadDialog(this, DIALOG_KEY, 0.35, parent);
	}

	private void init() {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.weightx = 1;
		gbc.weighty = 0.01;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(2, 2, 2, 2);
		// With gridwidth REMAINDER each section takes a whole row, so the sections stack top to
		// bottom; the small weighty keeps them from claiming extra height.
		gbc.gridwidth = GridBagConstraints.REMAINDER;

		panel.add(createTimestampPanel(), gbc);
		panel.add(createHeadersPanel(), gbc);
		panel.add(createHexGridPanel(), gbc);
		panel.add(createHexDetailsPanel(), gbc);
		panel.add(createJsonPanel(), gbc);
		// The blank label gets weighty 1 against the sections' 0.01, so it absorbs nearly all
		// spare vertical space and the sections stay packed at the top when the dialog is
		// enlarged.
		gbc.weighty = 1;
		panel.add(new JLabel("  "), gbc);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
		JButton okButton = new JButton(I18NHelper.getUIString("settingsdialog_okbutton"));
		JButton cancelButton = new JButton(I18NHelper.getUIString("settingsdialog_cancelbutton"));
		okButton.addActionListener(e -> saveAndClose());
		// Cancel disposes without touching the topic or the saved flag.
		cancelButton.addActionListener(e -> dispose());
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		add(panel, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);

		// load must run last, after every create*Panel call has assigned the control fields it
		// writes to.
		load();
	}

	private JPanel createHeadersPanel() {
		JPanel headersPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = fieldConstraints();
		headersPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_headers")));

		showHeadersInGridCheck = new JCheckBox();
		// Each row is a label with gridwidth 1 followed by a control with REMAINDER, which ends
		// the row; every section builder repeats this pattern.
		gbc.gridwidth = 1;
		headersPanel.add(new JLabel(I18NHelper.getUIString("topicssettingspanel_show_headers_grid")), gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		headersPanel.add(showHeadersInGridCheck, gbc);

		// Built by the TopicsSettingsPanel factory; saveAndClose later validates both separator
		// fields with its checkSeparator before anything is written.
		headerNameValueSeparatorField = TopicsSettingsPanel.createSeparatorField();
		gbc.gridwidth = 1;
		headersPanel.add(new JLabel(I18NHelper.getUIString("topicssettingspanel_header_name_value_separator")), gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		headersPanel.add(headerNameValueSeparatorField, gbc);

		headerSeparatorField = TopicsSettingsPanel.createSeparatorField();
		gbc.gridwidth = 1;
		headersPanel.add(new JLabel(I18NHelper.getUIString("topicssettingspanel_header_separator")), gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		headersPanel.add(headerSeparatorField, gbc);

		return headersPanel;
	}

	private JPanel createTimestampPanel() {
		JPanel timestampPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = fieldConstraints();
		timestampPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_timestamps")));

		timestampTimezoneCombo = createTimezoneCombo();
		gbc.gridwidth = 1;
		timestampPanel.add(new JLabel(I18NHelper.getUIString("topicssettingspanel_timezone")), gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		timestampPanel.add(timestampTimezoneCombo, gbc);

		timestampMillisCheck = new JCheckBox();
		gbc.gridwidth = 1;
		timestampPanel.add(new JLabel(I18NHelper.getUIString("settingspanel_general_message_timestamp_millis")), gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		timestampPanel.add(timestampMillisCheck, gbc);

		return timestampPanel;
	}

	private JPanel createJsonPanel() {
		JPanel jsonPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = fieldConstraints();
		jsonPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_json")));

		htmlEscapeCheck = new JCheckBox();
		gbc.gridwidth = 1;
		jsonPanel.add(new JLabel(I18NHelper.getUIString("settingspanel_html_espace_json")), gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		jsonPanel.add(htmlEscapeCheck, gbc);

		return jsonPanel;
	}

	private JPanel createHexGridPanel() {
		JPanel hexPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = fieldConstraints();
		hexPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("topicssettingspanel_hex_format_grid")));

		hexGridCaseCombo = createHexCaseCombo();
		gbc.gridwidth = 1;
		hexPanel.add(new JLabel(I18NHelper.getUIString("topicssettingspanel_hex_case")), gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		hexPanel.add(hexGridCaseCombo, gbc);

		hexGridShowSpacesCheck = new JCheckBox();
		gbc.gridwidth = 1;
		hexPanel.add(new JLabel(I18NHelper.getUIString("topicssettingspanel_hex_show_space")), gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		hexPanel.add(hexGridShowSpacesCheck, gbc);

		return hexPanel;
	}

	private JPanel createHexDetailsPanel() {
		JPanel hexPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = fieldConstraints();
		hexPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("topicssettingspanel_hex_format_detail")));

		// The detail section gets its own combo and checkbox instances, because a Swing component
		// can sit in only one container.
		hexDetailsCaseCombo = createHexCaseCombo();
		gbc.gridwidth = 1;
		hexPanel.add(new JLabel(I18NHelper.getUIString("topicssettingspanel_hex_case")), gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		hexPanel.add(hexDetailsCaseCombo, gbc);

		hexDetailsShowSpacesCheck = new JCheckBox();
		gbc.gridwidth = 1;
		hexPanel.add(new JLabel(I18NHelper.getUIString("topicssettingspanel_hex_show_space")), gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		hexPanel.add(hexDetailsShowSpacesCheck, gbc);

		return hexPanel;
	}

	/**
	 * Same base constraints as init but without gridwidth, which callers set per cell;
	 * GridBagLayout copies the constraints on each add, so one object can be changed between adds.
	 */
	private GridBagConstraints fieldConstraints() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.weightx = 1;
		gbc.weighty = 0.01;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(2, 2, 2, 2);
		return gbc;
	}

	/**
	 * Each line follows one rule: a non-null per-topic value wins, otherwise the matching global
	 * setting applies. Example: with topic.getHexGridCase() null and the global hex_grid_case set
	 * to LOWERCASE, the grid combo shows lowercase.
	 */
	private void load() {
		htmlEscapeCheck.setSelected(topic.getHtmlEscapeJson() == null ? settings.getBooleanSetting("html_escape_json") : topic.getHtmlEscapeJson());
		// setSelectedItem receives a newly built option; JComboBox selects the list entry equal to
		// it and, since the combo is not editable, keeps its previous selection if no entry is
		// equal.
		hexGridCaseCombo.setSelectedItem(getHexCaseOption(topic.getHexGridCase() == null ? settings.getStringSetting("hex_grid_case") : topic.getHexGridCase()));
		hexGridShowSpacesCheck.setSelected(topic.getHexGridShowSpaces() == null ? settings.getBooleanSetting("hex_grid_show_spaces") : topic.getHexGridShowSpaces());
		hexDetailsCaseCombo.setSelectedItem(getHexCaseOption(topic.getHexDetailsCase() == null ? settings.getStringSetting("hex_details_case") : topic.getHexDetailsCase()));
		hexDetailsShowSpacesCheck.setSelected(topic.getHexDetailsShowSpaces() == null ? settings.getBooleanSetting("hex_details_show_spaces") : topic.getHexDetailsShowSpaces());
		// Null or blank timezone values become SYSTEM_DEFAULT in getTimezoneOption.
		timestampTimezoneCombo.setSelectedItem(getTimezoneOption(topic.getTimestampTimezone() == null ? settings.getStringSetting("message_timestamp_timezone") : topic.getTimestampTimezone()));
		timestampMillisCheck.setSelected(topic.getShowTimestampMillis() == null ? settings.getBooleanSetting("show_timestamp_millis") : topic.getShowTimestampMillis());
		showHeadersInGridCheck.setSelected(topic.getShowHeadersInGrid() == null ? settings.getBooleanSetting("show_headers_in_grid") : topic.getShowHeadersInGrid());
		headerNameValueSeparatorField.setText(topic.getHeaderNameValueSeparator() == null ? settings.getStringSetting("header_name_value_separator") : topic.getHeaderNameValueSeparator());
		headerSeparatorField.setText(topic.getHeaderSeparator() == null ? settings.getStringSetting("header_separator") : topic.getHeaderSeparator());
	}

	private void saveAndClose() {
		try {
			// Both separators are checked before any setter runs, so a rejected value throws into
			// the catch below with the topic unchanged and the dialog still open.
			TopicsSettingsPanel.checkSeparator(headerNameValueSeparatorField);
			TopicsSettingsPanel.checkSeparator(headerSeparatorField);

			// Every control is written back, including ones still showing the inherited global
			// value, so the topic receives an explicit value for each of the ten settings.
			topic.setHtmlEscapeJson(htmlEscapeCheck.isSelected());
			topic.setHexGridCase(((TopicsSettingsPanel.HexCaseOption) hexGridCaseCombo.getSelectedItem()).getValue());
			topic.setHexGridShowSpaces(hexGridShowSpacesCheck.isSelected());
			topic.setHexDetailsCase(((TopicsSettingsPanel.HexCaseOption) hexDetailsCaseCombo.getSelectedItem()).getValue());
			topic.setHexDetailsShowSpaces(hexDetailsShowSpacesCheck.isSelected());
			topic.setTimestampTimezone(((TopicsSettingsPanel.TimezoneOption) timestampTimezoneCombo.getSelectedItem()).getValue());
			topic.setShowTimestampMillis(timestampMillisCheck.isSelected());
			topic.setShowHeadersInGrid(showHeadersInGridCheck.isSelected());
			// The second argument is the default handed to getSeparator: "=" between header name
			// and value, ";" between headers.
			topic.setHeaderNameValueSeparator(TopicsSettingsPanel.getSeparator(headerNameValueSeparatorField, "="));
			topic.setHeaderSeparator(TopicsSettingsPanel.getSeparator(headerSeparatorField, ";"));

			// Persisting goes through the environment's server-connection settings; if this
			// throws, the topic already holds the new values in memory while saved stays false.
			Environment.getEnv().saveServerConnectionSettings();
			Environment.getEnv().getUserSettings().saveDialog(DIALOG_KEY, this);
			saved = true;
			dispose();
		}
		catch(Exception ex) {
			LOG.error("Error saving topic settings", ex);
			MessageDialog.showExceptionDialog(this, ex, "settingsdialog_error_saving");
		}
	}

	/**
	 * Meaningful after the modal dialog has closed: true only if OK completed without an
	 * exception.
	 */
	public boolean isSaved() {
		return saved;
	}

	private JComboBox<TopicsSettingsPanel.HexCaseOption> createHexCaseCombo() {
		JComboBox<TopicsSettingsPanel.HexCaseOption> combo = new JComboBox<>();
		combo.addItem(new TopicsSettingsPanel.HexCaseOption("UPPERCASE", I18NHelper.getUIString("commonui_uppercase")));
		combo.addItem(new TopicsSettingsPanel.HexCaseOption("LOWERCASE", I18NHelper.getUIString("commonui_lowercase")));
		return combo;
	}

	private JComboBox<TopicsSettingsPanel.TimezoneOption> createTimezoneCombo() {
		JComboBox<TopicsSettingsPanel.TimezoneOption> combo = new JComboBox<>();
		// getAvailableZoneIds returns an unordered set, so it is copied into a list and sorted
		// alphabetically, e.g. Africa/Abidjan before Europe/Berlin.
		List<String> timezones = new ArrayList<>(ZoneId.getAvailableZoneIds());
		Collections.sort(timezones);

		// SYSTEM_DEFAULT is added first, so it heads the list and is the selection until load
		// runs.
		combo.addItem(new TopicsSettingsPanel.TimezoneOption("SYSTEM_DEFAULT", I18NHelper.getUIString("topicssettingspanel_system_default")));
		for(String timezone : timezones)
			combo.addItem(new TopicsSettingsPanel.TimezoneOption(timezone, timezone));
		return combo;
	}

	/**
	 * Any value other than exactly LOWERCASE, including null or "lowercase", maps to UPPERCASE.
	 */
	private TopicsSettingsPanel.HexCaseOption getHexCaseOption(String value) {
		if("LOWERCASE".equals(value))
			return new TopicsSettingsPanel.HexCaseOption("LOWERCASE", I18NHelper.getUIString("commonui_lowercase"));
		return new TopicsSettingsPanel.HexCaseOption("UPPERCASE", I18NHelper.getUIString("commonui_uppercase"));
	}

	private TopicsSettingsPanel.TimezoneOption getTimezoneOption(String value) {
		// Null, empty or whitespace-only values such as "  " fall back to SYSTEM_DEFAULT.
		if(value == null || value.trim().length() < 1)
			value = "SYSTEM_DEFAULT";
		if("SYSTEM_DEFAULT".equals(value))
			return new TopicsSettingsPanel.TimezoneOption("SYSTEM_DEFAULT", I18NHelper.getUIString("topicssettingspanel_system_default"));
		// Any other value serves as both value and label; whether the combo then selects it
		// depends on an equal entry existing among the listed zone IDs.
		return new TopicsSettingsPanel.TimezoneOption(value, value);
	}
}
