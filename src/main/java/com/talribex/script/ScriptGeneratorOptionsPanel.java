/*
 * Builds the Swing form for the script generator's options and turns what the user picks into the
 * values the generator and project settings use. init lays out two titled sections, general and
 * security, as grids of label and control rows. The getters read the live controls each time they
 * are called, matching combo items either by their localized display text or by their index. The
 * constructor applies platform defaults first, then stored user settings, then fixes whether the
 * shell-permission combo is enabled. saveSelections writes the choices back to user settings, and
 * applyProjectOptions loads them from a project.
 */
package com.talribex.script;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.Setting;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class ScriptGeneratorOptionsPanel extends JPanel {
	/**
	 * User-setting keys. Script type, output mode, command format and credentials are stored as
	 * combo index strings. Line ending and shell permission are stored as enum names, the
	 * checkboxes as booleans and the two text fields as raw text.
	 */
	private static final String KEY_SCRIPT_TYPE = "scriptgenerator_script_type_selection";
	private static final String KEY_OUTPUT_MODE = "scriptgenerator_output_mode_selection";
	private static final String KEY_KAFKA_BIN_PATH = "scriptgenerator_kafka_bin_path_selection";
	private static final String KEY_OUTPUT_FOLDER = "scriptgenerator_output_folder_selection";
	private static final String KEY_LINE_ENDING = "scriptgenerator_line_ending_selection";
	private static final String KEY_SH_EXECUTE_PERMISSION = "scriptgenerator_sh_execute_permission_selection";
	private static final String KEY_COMMAND_FORMAT = "scriptgenerator_command_format_selection";
	private static final String KEY_CREDENTIALS = "scriptgenerator_credentials_selection";
	private static final String KEY_INCLUDE_HEADER = "scriptgenerator_include_header_selection";
	private static final String KEY_COMMENT_DESTRUCTIVE = "scriptgenerator_comment_destructive_selection";
	private static final String KEY_PACKAGE_ZIP = "scriptgenerator_package_zip_selection";
	private static final String KEY_COPY_TRUSTSTORE = "scriptgenerator_copy_truststore_selection";
	private static final String KEY_COPY_KEYSTORE = "scriptgenerator_copy_keystore_selection";

	/**
	 * Item order matters: index 0 is sh, 1 is bat and 2 is both. setDefaultScriptType and
	 * setScriptType select by these indices, while getSelectedExtensions matches by display text.
	 */
	private final JComboBox<String> scriptTypeCombo = new JComboBox<String>(new String[] {
			I18NHelper.getUIString("scriptgenerator_script_sh"),
			I18NHelper.getUIString("scriptgenerator_script_bat"),
			I18NHelper.getUIString("scriptgenerator_script_both")
	});
	/**
	 * Indices 0, 1 and 2 (per command, per object, combined) are the ones setOutputMode selects.
	 */
	private final JComboBox<String> outputModeCombo = new JComboBox<String>(new String[] {
			I18NHelper.getUIString("scriptgenerator_output_per_command"),
			I18NHelper.getUIString("scriptgenerator_output_per_object"),
			I18NHelper.getUIString("scriptgenerator_output_combined")
	});
	/**
	 * The default is kept as literal text with the variable reference unexpanded; getKafkaBinPath
	 * only trims it.
	 */
	private final JTextField kafkaBinPathField = new JTextField("$KAFKA_HOME/bin");
	/**
	 * Starts at the user's home directory and is replaced by a stored or project value when one
	 * exists.
	 */
	private final JTextField outputFolderField = new JTextField(System.getProperty("user.home"));
	/**
	 * Index 0 is CRLF and index 1 is LF, as used by setDefaultLineEnding, setLineEnding and
	 * setLineEndingFromSetting.
	 */
	private final JComboBox<String> lineEndingCombo = new JComboBox<String>(new String[] {
			I18NHelper.getUIString("scriptgenerator_line_crlf"),
			I18NHelper.getUIString("scriptgenerator_line_lf")
	});
	/**
	 * Indices 0 to 3 map to NONE, USER, USER_GROUP and ALL in both getShellExecutePermission and
	 * setShellExecutePermission.
	 */
	private final JComboBox<String> shellExecuteCombo = new JComboBox<String>(new String[] {
			I18NHelper.getUIString("scriptgenerator_sh_execute_none"),
			I18NHelper.getUIString("scriptgenerator_sh_execute_user"),
			I18NHelper.getUIString("scriptgenerator_sh_execute_user_group"),
			I18NHelper.getUIString("scriptgenerator_sh_execute_all")
	});
	private final JComboBox<String> commandFormatCombo = new JComboBox<String>(new String[] {
			I18NHelper.getUIString("scriptgenerator_format_multiline"),
			I18NHelper.getUIString("scriptgenerator_format_singleline")
	});
	/**
	 * Indices 0 to 4 are reference, none, sanitized, full and env, matching setCredentialMode.
	 * getCredentialMode falls back to REFERENCE when no other text matches.
	 */
	private final JComboBox<String> credentialsCombo = new JComboBox<String>(new String[] {
			I18NHelper.getUIString("scriptgenerator_credentials_reference"),
			I18NHelper.getUIString("scriptgenerator_credentials_none"),
			I18NHelper.getUIString("scriptgenerator_credentials_sanitized"),
			I18NHelper.getUIString("scriptgenerator_credentials_full"),
			I18NHelper.getUIString("scriptgenerator_credentials_env")
	});
	/**
	 * The checkboxes carry no text of their own; addCheck puts a separate label in the column to
	 * their left.
	 */
	private final JCheckBox headerCheck = new JCheckBox("", true);
	private final JCheckBox commentDestructiveCheck = new JCheckBox("", true);
	private final JCheckBox rollbackCheck = new JCheckBox("", false);
	private final JCheckBox zipCheck = new JCheckBox("", false);
	private final JCheckBox copyTruststoreCheck = new JCheckBox("", false);
	private final JCheckBox copyKeystoreCheck = new JCheckBox("", false);

	/**
	 * Defaults are set before loadSelections so they remain whenever a setting is missing or
	 * unusable. The final update makes the shell combo's enabled state match the script type that
	 * ends up selected, and on Windows resets it to index 0.
	 */
	ScriptGeneratorOptionsPanel() {
		init();
		setDefaultScriptType();
		setDefaultLineEnding();
		setDefaultShellExecutePermission();
		loadSelections();
		updateShellExecuteComboEnabled();
	}

	private void init() {
		setLayout(new BorderLayout(8, 8));
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		rollbackCheck.setEnabled(false);

		JPanel form = new JPanel(new GridBagLayout());
		JPanel generalPanel = new JPanel(new GridBagLayout());
		generalPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_general")));
		JPanel securityPanel = new JPanel(new GridBagLayout());
		securityPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("scriptgenerator_security")));

		// Re-evaluates the shell-permission combo whenever the script type changes, because that
		// combo only matters when sh scripts are produced.
		scriptTypeCombo.addActionListener(Event -> updateShellExecuteComboEnabled());

		// The row counter is threaded through the helpers; each one places a row at the given
		// index and returns the next free index.
		int row = 0;
		row = addFormRow(generalPanel, row, "scriptgenerator_script_type", scriptTypeCombo);
		row = addFormRow(generalPanel, row, "scriptgenerator_output_mode", outputModeCombo);
		row = addFormRow(generalPanel, row, "scriptgenerator_kafka_bin_path", kafkaBinPathField);

		JButton browseButton = new JButton(I18NHelper.getUIString("commonui_browse"));
		browseButton.addActionListener(Event -> chooseOutputFolder());
		JPanel outputPanel = new JPanel(new BorderLayout(4, 0));
		outputPanel.add(outputFolderField, BorderLayout.CENTER);
		outputPanel.add(browseButton, BorderLayout.EAST);
		row = addFormRow(generalPanel, row, "scriptgenerator_output_folder", outputPanel);

		row = addFormRow(generalPanel, row, "scriptgenerator_line_endings", lineEndingCombo);
		row = addFormRow(generalPanel, row, "scriptgenerator_sh_execute_permission", shellExecuteCombo);
		row = addFormRow(generalPanel, row, "scriptgenerator_command_format", commandFormatCombo);
		row = addCheck(generalPanel, row, "scriptgenerator_include_header", headerCheck);
		// The return value is dropped because this is the last row of the general section.
		addCheck(generalPanel, row, "scriptgenerator_package_zip", zipCheck);

		// Restarts at 0 because the security section has its own grid.
		row = 0;
		// The 0.5/0.5 weights match the weights addCheck gives both columns, so this section's
		// label and control columns share extra width evenly. The default of 0/1 would give all of
		// it to the combo.
		row = addFormRow(securityPanel, row, "scriptgenerator_credentials", credentialsCombo, 0.5, 0.5);
		row = addCheck(securityPanel, row, "scriptgenerator_copy_truststore", copyTruststoreCheck);
		row = addCheck(securityPanel, row, "scriptgenerator_copy_keystore", copyKeystoreCheck);
		row = addCheck(securityPanel, row, "scriptgenerator_comment_destructive", commentDestructiveCheck);
		addCheck(securityPanel, row, "scriptgenerator_generate_rollback", rollbackCheck);

		// The outer form stacks the two sections vertically, one per row.
		row = 0;
		row = addSection(form, row, generalPanel);
		row = addSection(form, row, securityPanel);

		// The filler takes weighty 1.0 so any extra vertical space in the form goes below the
		// sections instead of spreading between them.
		GridBagConstraints filler = new GridBagConstraints();
		filler.gridx = 0;
		filler.gridy = row;
		filler.weightx = 1.0;
		filler.weighty = 1.0;
		form.add(new JPanel(), filler);

		// In the NORTH region the form keeps its preferred height and is only stretched in width.
		add(form, BorderLayout.NORTH);
	}

	/**
	 * Adds one section spanning the form's width at the given row, with a 4-pixel gap below it,
	 * and returns the next row.
	 */
	private int addSection(JPanel panel, int row, JPanel section) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 0, 4, 0);
		panel.add(section, c);
		return row + 1;
	}

	private int addFormRow(JPanel panel, int row, String labelKey, JComponent field) {
		return addFormRow(panel, row, labelKey, field, 0d, 1d);
	}

	/**
	 * Puts the localized label in column 0 and the control in column 1 of the same row. The
	 * weights split extra horizontal width: for example, 0 and 1 give all of it to the control.
	 */
	private int addFormRow(JPanel panel, int row, String labelKey, JComponent field, double labelWeight, double fieldWeight) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = row;
		c.weightx = labelWeight;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 3, 2, 6);
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(I18NHelper.getUIString(labelKey)), c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = row;
		c.weightx = fieldWeight;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 3, 2, 3);
		panel.add(field, c);
		return row + 1;
	}

	/**
	 * Same layout as addFormRow, but both columns are fixed at weight 0.5 and anchored west, so
	 * labels and checkboxes split extra width evenly.
	 */
	private int addCheck(JPanel panel, int row, String labelKey, JCheckBox checkBox) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 0.5;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 3, 2, 6);
		panel.add(new JLabel(I18NHelper.getUIString(labelKey)), c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = row;
		c.weightx = 0.5;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 3, 2, 3);
		panel.add(checkBox, c);
		return row + 1;
	}

	/**
	 * The chooser opens at whatever path the field holds and allows only directories. Cancelling
	 * or closing the dialog leaves the field unchanged; approving writes the absolute path.
	 */
	private void chooseOutputFolder() {
		JFileChooser chooser = new JFileChooser(outputFolderField.getText());
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setDialogTitle(I18NHelper.getUIString("scriptgenerator_output_folder"));
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			outputFolderField.setText(chooser.getSelectedFile().getAbsolutePath());
		}
	}

	/**
	 * Maps the selected display text to file extensions. The bat item gives [bat] and both gives
	 * [sh, bat], with sh first. Anything else, including the sh item and a null selection, gives
	 * [sh].
	 */
	List<String> getSelectedExtensions() {
		List<String> ret = new ArrayList<String>();
		String value = (String) scriptTypeCombo.getSelectedItem();
		if (I18NHelper.getUIString("scriptgenerator_script_bat").equals(value)) {
			ret.add("bat");
		} else if (I18NHelper.getUIString("scriptgenerator_script_both").equals(value)) {
			ret.add("sh");
			ret.add("bat");
		} else {
			ret.add("sh");
		}
		return ret;
	}

	/**
	 * These predicates compare with a fresh I18NHelper lookup, so they only match while the lookup
	 * returns the same text the combo items were built from.
	 */
	boolean isPerObjectOutput() {
		return I18NHelper.getUIString("scriptgenerator_output_per_object").equals(outputModeCombo.getSelectedItem());
	}

	boolean isCombinedOutput() {
		return I18NHelper.getUIString("scriptgenerator_output_combined").equals(outputModeCombo.getSelectedItem());
	}

	boolean isSingleLineFormat() {
		return I18NHelper.getUIString("scriptgenerator_format_singleline").equals(commandFormatCombo.getSelectedItem());
	}

	boolean credentialModeNone() {
		return I18NHelper.getUIString("scriptgenerator_credentials_none").equals(credentialsCombo.getSelectedItem());
	}

	boolean isFullCredentialMode() {
		return I18NHelper.getUIString("scriptgenerator_credentials_full").equals(credentialsCombo.getSelectedItem());
	}

	boolean credentialModeEnv() {
		return I18NHelper.getUIString("scriptgenerator_credentials_env").equals(credentialsCombo.getSelectedItem());
	}

	/**
	 * Takes a snapshot of the current controls. The output folder is passed as a File built from
	 * the untrimmed field text.
	 */
	ScriptGeneratorOptions getGeneratorOptions() {
		return new ScriptGeneratorOptions(getSelectedExtensions(), getOutputMode(), getKafkaBinPath(),
				getLineEnding(), isSingleLineFormat(), getCredentialMode(),
				includeHeader(), commentDestructive(), getOutputFolder(), packageZip(), copyTruststore(), copyKeystore(),
				getShellExecutePermission());
	}

	/**
	 * Mirrors getGeneratorOptions, but stores the output folder as raw field text rather than a
	 * File so it can be written back into the field later.
	 */
	ScriptGeneratorProjectSettings.ProjectOptions getProjectOptions() {
		ScriptGeneratorProjectSettings.ProjectOptions ret = new ScriptGeneratorProjectSettings.ProjectOptions();
		ret.extensions = getSelectedExtensions();
		ret.outputMode = getOutputMode();
		ret.kafkaBinPath = getKafkaBinPath();
		ret.lineEnding = getLineEnding();
		ret.shellExecutePermission = getShellExecutePermission();
		ret.singleLineFormat = isSingleLineFormat();
		ret.credentialMode = getCredentialMode();
		ret.includeHeader = includeHeader();
		ret.commentDestructive = commentDestructive();
		ret.outputFolder = outputFolderField.getText();
		ret.packageZip = packageZip();
		ret.copyTruststore = copyTruststore();
		ret.copyKeystore = copyKeystore();
		return ret;
	}

	/**
	 * Null options do nothing. Null or empty extensions, paths, output mode and credential mode
	 * leave those controls unchanged. A null line ending falls back to the platform default, and a
	 * null permission selects index 0. The boolean fields are applied directly. Both setScriptType
	 * and setShellExecutePermission re-run the enablement update, so the shell combo ends up
	 * consistent with the new script type.
	 */
	void applyProjectOptions(ScriptGeneratorProjectSettings.ProjectOptions options) {
		if (options == null) {
			return;
		}
		setScriptType(options.extensions);
		setOutputMode(options.outputMode);
		if (options.kafkaBinPath != null) {
			kafkaBinPathField.setText(options.kafkaBinPath);
		}
		if (options.outputFolder != null) {
			outputFolderField.setText(options.outputFolder);
		}
		setLineEnding(options.lineEnding);
		setShellExecutePermission(options.shellExecutePermission);
		// Index 1 is the single-line item and index 0 the multiline item.
		commandFormatCombo.setSelectedIndex(options.singleLineFormat ? 1 : 0);
		setCredentialMode(options.credentialMode);
		headerCheck.setSelected(options.includeHeader);
		commentDestructiveCheck.setSelected(options.commentDestructive);
		zipCheck.setSelected(options.packageZip);
		copyTruststoreCheck.setSelected(options.copyTruststore);
		copyKeystoreCheck.setSelected(options.copyKeystore);
	}

	/**
	 * Combined is checked first. Any selection that is neither combined nor per object yields
	 * PER_COMMAND.
	 */
	private ScriptGeneratorOutputMode getOutputMode() {
		if (isCombinedOutput()) {
			return ScriptGeneratorOutputMode.COMBINED;
		} else if (isPerObjectOutput()) {
			return ScriptGeneratorOutputMode.PER_OBJECT;
		}
		return ScriptGeneratorOutputMode.PER_COMMAND;
	}

	/**
	 * Only the CRLF item gives CRLF; any other selection, including none, gives LF.
	 */
	private ScriptGeneratorLineEnding getLineEnding() {
		String selected = (String) lineEndingCombo.getSelectedItem();
		if (I18NHelper.getUIString("scriptgenerator_line_crlf").equals(selected)) {
			return ScriptGeneratorLineEnding.CRLF;
		}
		return ScriptGeneratorLineEnding.LF;
	}

	/**
	 * A disabled combo reports NONE whatever it shows, so Windows or bat-only output never
	 * requests execute permission. An index outside 1 to 3, such as -1 for no selection, also
	 * gives NONE.
	 */
	private ScriptGeneratorShellExecutePermission getShellExecutePermission() {
		if (!shellExecuteCombo.isEnabled()) {
			return ScriptGeneratorShellExecutePermission.NONE;
		}
		int index = shellExecuteCombo.getSelectedIndex();
		if (index == 1) {
			return ScriptGeneratorShellExecutePermission.USER;
		} else if (index == 2) {
			return ScriptGeneratorShellExecutePermission.USER_GROUP;
		} else if (index == 3) {
			return ScriptGeneratorShellExecutePermission.ALL;
		}
		return ScriptGeneratorShellExecutePermission.NONE;
	}

	/**
	 * Sanitized is matched by an inline text comparison. The REFERENCE fallback covers both the
	 * reference item and a missing selection.
	 */
	private ScriptGeneratorCredentialMode getCredentialMode() {
		if (credentialModeNone()) {
			return ScriptGeneratorCredentialMode.NONE;
		} else if (isFullCredentialMode()) {
			return ScriptGeneratorCredentialMode.FULL;
		} else if (credentialModeEnv()) {
			return ScriptGeneratorCredentialMode.ENV;
		} else if (I18NHelper.getUIString("scriptgenerator_credentials_sanitized").equals(credentialsCombo.getSelectedItem())) {
			return ScriptGeneratorCredentialMode.SANITIZED;
		}
		return ScriptGeneratorCredentialMode.REFERENCE;
	}

	/**
	 * Leading and trailing whitespace is removed here, unlike the output folder text.
	 */
	String getKafkaBinPath() {
		return kafkaBinPathField.getText().trim();
	}

	/**
	 * Built from the untrimmed text; existence is checked separately by outputFolderExists.
	 */
	File getOutputFolder() {
		return new File(outputFolderField.getText());
	}

	boolean includeHeader() {
		return headerCheck.isSelected();
	}

	boolean commentDestructive() {
		return commentDestructiveCheck.isSelected();
	}

	boolean packageZip() {
		return zipCheck.isSelected();
	}

	boolean copyTruststore() {
		return copyTruststoreCheck.isSelected();
	}

	boolean copyKeystore() {
		return copyKeystoreCheck.isSelected();
	}

	/**
	 * True only when the path exists and is a directory; an existing regular file at that path
	 * gives false.
	 */
	boolean outputFolderExists() {
		File outputFolder = getOutputFolder();
		return outputFolder.exists() && outputFolder.isDirectory();
	}

	/**
	 * The permission is saved through getShellExecutePermission, so while the combo is disabled
	 * NONE is stored rather than the visible index. The line ending is saved by enum name, not by
	 * index.
	 */
	void saveSelections() {
		Environment.getEnv().getUserSettings().setString(KEY_SCRIPT_TYPE, String.valueOf(scriptTypeCombo.getSelectedIndex()));
		Environment.getEnv().getUserSettings().setString(KEY_OUTPUT_MODE, String.valueOf(outputModeCombo.getSelectedIndex()));
		Environment.getEnv().getUserSettings().setString(KEY_KAFKA_BIN_PATH, kafkaBinPathField.getText());
		Environment.getEnv().getUserSettings().setString(KEY_OUTPUT_FOLDER, outputFolderField.getText());
		Environment.getEnv().getUserSettings().setString(KEY_LINE_ENDING, getLineEnding().name());
		Environment.getEnv().getUserSettings().setString(KEY_SH_EXECUTE_PERMISSION, getShellExecutePermission().name());
		Environment.getEnv().getUserSettings().setString(KEY_COMMAND_FORMAT, String.valueOf(commandFormatCombo.getSelectedIndex()));
		Environment.getEnv().getUserSettings().setString(KEY_CREDENTIALS, String.valueOf(credentialsCombo.getSelectedIndex()));
		Environment.getEnv().getUserSettings().setBoolean(KEY_INCLUDE_HEADER, headerCheck.isSelected());
		Environment.getEnv().getUserSettings().setBoolean(KEY_COMMENT_DESTRUCTIVE, commentDestructiveCheck.isSelected());
		Environment.getEnv().getUserSettings().setBoolean(KEY_PACKAGE_ZIP, zipCheck.isSelected());
		Environment.getEnv().getUserSettings().setBoolean(KEY_COPY_TRUSTSTORE, copyTruststoreCheck.isSelected());
		Environment.getEnv().getUserSettings().setBoolean(KEY_COPY_KEYSTORE, copyKeystoreCheck.isSelected());
	}

	/**
	 * Most combos are restored by index. Line ending and shell permission go through their own
	 * parsers, which accept both enum names and numeric values.
	 */
	private void loadSelections() {
		setComboIndex(scriptTypeCombo, KEY_SCRIPT_TYPE);
		setComboIndex(outputModeCombo, KEY_OUTPUT_MODE);
		setTextField(kafkaBinPathField, KEY_KAFKA_BIN_PATH);
		setTextField(outputFolderField, KEY_OUTPUT_FOLDER);
		setLineEndingFromSetting();
		setShellExecutePermissionFromSetting();
		setComboIndex(commandFormatCombo, KEY_COMMAND_FORMAT);
		setComboIndex(credentialsCombo, KEY_CREDENTIALS);
		setCheckBox(headerCheck, KEY_INCLUDE_HEADER);
		setCheckBox(commentDestructiveCheck, KEY_COMMENT_DESTRUCTIVE);
		setCheckBox(zipCheck, KEY_PACKAGE_ZIP);
		setCheckBox(copyTruststoreCheck, KEY_COPY_TRUSTSTORE);
		setCheckBox(copyKeystoreCheck, KEY_COPY_KEYSTORE);
	}

	/**
	 * Windows selects bat (index 1); any other platform selects sh (index 0).
	 */
	private void setDefaultScriptType() {
		scriptTypeCombo.setSelectedIndex(Environment.getEnv().isWindows() ? 1 : 0);
	}

	/**
	 * Windows selects CRLF (index 0); any other platform selects LF (index 1).
	 */
	private void setDefaultLineEnding() {
		lineEndingCombo.setSelectedIndex(Environment.getEnv().isWindows() ? 0 : 1);
	}

	/**
	 * Windows selects none (index 0); any other platform selects user (index 1).
	 */
	private void setDefaultShellExecutePermission() {
		shellExecuteCombo.setSelectedIndex(Environment.getEnv().isWindows() ? 0 : 1);
	}

	/**
	 * Enabled only off Windows and when sh is among the selected extensions. On Windows the
	 * selection is also forced to index 0. Elsewhere, disabling keeps the visible choice, but
	 * getShellExecutePermission reports NONE while the combo is disabled.
	 */
	private void updateShellExecuteComboEnabled() {
		shellExecuteCombo.setEnabled(!Environment.getEnv().isWindows() && getSelectedExtensions().contains("sh"));
		if (Environment.getEnv().isWindows()) {
			shellExecuteCombo.setSelectedIndex(0);
		}
	}

	/**
	 * A list with both sh and bat selects index 2, bat alone selects 1, and anything else, for
	 * example [sh], selects 0. The enablement update then follows the new script type.
	 */
	private void setScriptType(List<String> extensions) {
		if (extensions == null || extensions.isEmpty()) {
			return;
		}
		if (extensions.contains("sh") && extensions.contains("bat")) {
			scriptTypeCombo.setSelectedIndex(2);
		} else if (extensions.contains("bat")) {
			scriptTypeCombo.setSelectedIndex(1);
		} else {
			scriptTypeCombo.setSelectedIndex(0);
		}
		updateShellExecuteComboEnabled();
	}

	/**
	 * Any other value, including null, leaves the current selection unchanged.
	 */
	private void setOutputMode(ScriptGeneratorOutputMode outputMode) {
		if (outputMode == ScriptGeneratorOutputMode.COMBINED) {
			outputModeCombo.setSelectedIndex(2);
		} else if (outputMode == ScriptGeneratorOutputMode.PER_OBJECT) {
			outputModeCombo.setSelectedIndex(1);
		} else if (outputMode == ScriptGeneratorOutputMode.PER_COMMAND) {
			outputModeCombo.setSelectedIndex(0);
		}
	}

	/**
	 * A null value falls back to the platform default instead of keeping the current selection.
	 */
	private void setLineEnding(ScriptGeneratorLineEnding lineEnding) {
		if (lineEnding == ScriptGeneratorLineEnding.CRLF) {
			lineEndingCombo.setSelectedIndex(0);
		} else if (lineEnding == ScriptGeneratorLineEnding.LF) {
			lineEndingCombo.setSelectedIndex(1);
		} else {
			setDefaultLineEnding();
		}
	}

	/**
	 * The enablement update runs last, so on Windows a stored USER, for example, is reset back to
	 * index 0.
	 */
	private void setShellExecutePermission(ScriptGeneratorShellExecutePermission permission) {
		if (permission == ScriptGeneratorShellExecutePermission.USER) {
			shellExecuteCombo.setSelectedIndex(1);
		} else if (permission == ScriptGeneratorShellExecutePermission.USER_GROUP) {
			shellExecuteCombo.setSelectedIndex(2);
		} else if (permission == ScriptGeneratorShellExecutePermission.ALL) {
			shellExecuteCombo.setSelectedIndex(3);
		} else {
			shellExecuteCombo.setSelectedIndex(0);
		}
		updateShellExecuteComboEnabled();
	}

	/**
	 * Enum names are tried first. After that a number is read: 2 selects index 0, 1 selects index
	 * 1, and any other number applies the platform default. Text that is neither an enum name nor
	 * a number keeps the current selection.
	 */
	private void setLineEndingFromSetting() {
		String value = Environment.getEnv().getUserSettings().getString(KEY_LINE_ENDING);
		if (value == null || value.trim().isEmpty()) {
			return;
		}
		if (ScriptGeneratorLineEnding.CRLF.name().equals(value)) {
			lineEndingCombo.setSelectedIndex(0);
			return;
		} else if (ScriptGeneratorLineEnding.LF.name().equals(value)) {
			lineEndingCombo.setSelectedIndex(1);
			return;
		}
		try {
			int oldIndex = Integer.parseInt(value);
			if (oldIndex == 2) {
				lineEndingCombo.setSelectedIndex(0);
			} else if (oldIndex == 1) {
				lineEndingCombo.setSelectedIndex(1);
			} else {
				setDefaultLineEnding();
			}
		} catch (NumberFormatException ignore) {
			/* unparsable value; keep the current selection */
		}
	}

	/**
	 * The value is tried as an enum name first; valueOf throws IllegalArgumentException for an
	 * unknown name. After that it is read as an in-range index, so "2" selects index 2 directly
	 * without the enablement update, which the constructor runs afterward.
	 */
	private void setShellExecutePermissionFromSetting() {
		String value = Environment.getEnv().getUserSettings().getString(KEY_SH_EXECUTE_PERMISSION);
		if (value == null || value.trim().isEmpty()) {
			return;
		}
		try {
			setShellExecutePermission(ScriptGeneratorShellExecutePermission.valueOf(value));
		} catch (IllegalArgumentException ignore) {
			try {
				int index = Integer.parseInt(value);
				if (index >= 0 && index < shellExecuteCombo.getItemCount()) {
					shellExecuteCombo.setSelectedIndex(index);
				}
			} catch (NumberFormatException ignore2) {
				/* unparsable value; keep the current selection */
			}
		}
	}

	/**
	 * A null mode matches no branch and leaves the selection unchanged.
	 */
	private void setCredentialMode(ScriptGeneratorCredentialMode credentialMode) {
		if (credentialMode == ScriptGeneratorCredentialMode.NONE) {
			credentialsCombo.setSelectedIndex(1);
		} else if (credentialMode == ScriptGeneratorCredentialMode.SANITIZED) {
			credentialsCombo.setSelectedIndex(2);
		} else if (credentialMode == ScriptGeneratorCredentialMode.FULL) {
			credentialsCombo.setSelectedIndex(3);
		} else if (credentialMode == ScriptGeneratorCredentialMode.ENV) {
			credentialsCombo.setSelectedIndex(4);
		} else if (credentialMode == ScriptGeneratorCredentialMode.REFERENCE) {
			credentialsCombo.setSelectedIndex(0);
		}
	}

	/**
	 * Empty, non-numeric or out-of-range values are ignored. For example, "5" on the five-item
	 * credentials combo is skipped because valid indices are 0 to 4.
	 */
	private void setComboIndex(JComboBox<String> combo, String key) {
		String value = Environment.getEnv().getUserSettings().getString(key);
		if (value == null || value.trim().isEmpty()) {
			return;
		}
		try {
			int index = Integer.parseInt(value);
			if (index >= 0 && index < combo.getItemCount()) {
				combo.setSelectedIndex(index);
			}
		} catch (NumberFormatException ignore) {
			/* unparsable value; keep the current selection */
		}
	}

	/**
	 * Only a missing setting is skipped; an empty stored string is still applied and clears the
	 * field.
	 */
	private void setTextField(JTextField field, String key) {
		String value = Environment.getEnv().getUserSettings().getString(key);
		if (value != null) {
			field.setText(value);
		}
	}

	/**
	 * Applied only when the stored value is a Boolean; a missing setting or one of another type
	 * keeps the checkbox's current state.
	 */
	private void setCheckBox(JCheckBox checkBox, String key) {
		Setting setting = Environment.getEnv().getUserSettings().getSetting(key);
		if (setting != null && setting.getValue() instanceof Boolean) {
			checkBox.setSelected((Boolean) setting.getValue());
		}
	}
}
