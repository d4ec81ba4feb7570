/*
 * Shows a subject's name and type as read-only text and lets the user change its mode and
 * compatibility level, or delete it. Each combo starts with one item holding the registry-wide
 * value, flagged as server level, followed by an item for every enum value. The selected item
 * shows whether the subject currently follows the server config. Update sends the chosen values
 * and their server-level flags to the subject, then rebuilds both combos from it. Delete and
 * update act on whatever subject setSubject last stored.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.enums.SchemaRegistryCompatibilityLevel;
import com.talribex.enums.SchemaRegistryMode;
import com.talribex.model.Subject;
import com.talribex.ui.common.SoloComboBox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SubjectPropertiesPanel extends JPanel {
	
	private static final Logger LOG = LoggerFactory.getLogger(SubjectPropertiesPanel.class);

	/**
	 * Null when no subject is shown. Then both combos are empty and update returns without doing
	 * anything.
	 */
	private Subject subject;
	private final JTextField subjectField;
	private final JTextField typeField;
	private final SoloComboBox<ConfigComboItem<SchemaRegistryMode>> modeField;
	private final SoloComboBox<ConfigComboItem<SchemaRegistryCompatibilityLevel>> compatibilityField;
	private final JButton updateConfigButton;

	SubjectPropertiesPanel() {
		GridBagConstraints c = new GridBagConstraints();
		JPanel p = new JPanel(new GridBagLayout());
		p.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_general")));

		// One constraints object is shared and changed row by row. Each row is a label with
		// gridwidth 1 followed by a field with REMAINDER, which ends the row.
		c.weightx = 1;
		c.weighty = 0.01;
		c.anchor = GridBagConstraints.NORTH;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(2, 2, 2, 2);

		subjectField = addTextField(p, c, "commonui_subject");
		typeField = addTextField(p, c, "commonui_type");

		c.gridwidth = 1;
		p.add(new JLabel(I18NHelper.getUIString("commonui_mode")), c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		modeField = createComboBox();
		p.add(modeField, c);

		c.gridwidth = 1;
		p.add(new JLabel(I18NHelper.getUIString("commonui_compatibility")), c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		compatibilityField = createComboBox();
		p.add(compatibilityField, c);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
		JButton deleteButton = new JButton(I18NHelper.getUIString("commonui_delete"));
		// The subject field is read at click time, so the delete always targets the subject
		// currently shown.
		deleteButton.addActionListener(e -> MainFrame.getInstance().deleteSubject(subject));
		buttonPanel.add(deleteButton);

		updateConfigButton = new JButton(I18NHelper.getUIString("servercontentpanel_updatebutton"));
		updateConfigButton.addActionListener(e -> updateConfig());
		buttonPanel.add(updateConfigButton);

		setLayout(new BorderLayout());
		add(p, BorderLayout.NORTH);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	void setSubject(Subject subject) {
		this.subject = subject;
		subjectField.setText(subject == null ? "" : subject.getSubject());
		typeField.setText(subject == null ? "" : subject.getSubjectType());
		loadConfigCombos();
	}

	void updateButtons(boolean enabled) {
		modeField.setEnabled(enabled);
		compatibilityField.setEnabled(enabled);
		updateConfigButton.setEnabled(enabled);
	}

	/**
	 * Leaves c.gridwidth at REMAINDER, which is why each caller sets it back to 1 before adding
	 * the next label.
	 */
	private JTextField addTextField(JPanel p, GridBagConstraints c, String label) {
		c.gridwidth = 1;
		p.add(new JLabel(I18NHelper.getUIString(label)), c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		JTextField textField = new JTextField();
		textField.setEditable(false);
		p.add(textField, c);
		return textField;
	}

	private <T> SoloComboBox<ConfigComboItem<T>> createComboBox() {
		SoloComboBox<ConfigComboItem<T>> comboBox = new SoloComboBox<>();
		comboBox.setRenderer(new ConfigComboItemRenderer());
		return comboBox;
	}

	private void updateConfig() {
		if (subject == null) {
			return;
		}
		try {
			// The casts are unchecked because the combo returns a plain Object. If no item is
			// selected, the dereference on the next call throws, and the catch block shows that as
			// an error.
			@SuppressWarnings("unchecked")
			ConfigComboItem<SchemaRegistryMode> modeItem = (ConfigComboItem<SchemaRegistryMode>) modeField.getSelectedItem();
			@SuppressWarnings("unchecked")
			ConfigComboItem<SchemaRegistryCompatibilityLevel> compatibilityItem = (ConfigComboItem<SchemaRegistryCompatibilityLevel>) compatibilityField.getSelectedItem();
			subject.updateConfig(modeItem.getValue(), modeItem.isServerLevel(), compatibilityItem.getValue(), compatibilityItem.isServerLevel());
			// The combos are rebuilt from the subject so they show the config as it is after the
			// update.
			loadConfigCombos();
			MessageDialog.showMessageDialog(this, "topicpropertiespanel_edit_successful", "commonui_success");
		} catch (Exception e) {
			LOG.error("Error updating subject config", e);
			MessageDialog.showExceptionDialog(this, e, "commonui_error");
		}
	}

	private void loadConfigCombos() {
		// Both combos are emptied first, so a null subject leaves them empty.
		modeField.removeAllItems();
		compatibilityField.removeAllItems();
		if (subject == null) {
			return;
		}

		SchemaRegistryMode serverMode = getServerMode();
		SchemaRegistryCompatibilityLevel serverCompatibilityLevel = getServerCompatibilityLevel();

		// The server item goes at index 0. The enum items that follow also include the same value
		// without the flag. For example, if the server mode is A, the list holds A (server) and
		// then every mode, including A, and only the flag tells the two apart.
		ConfigComboItem<SchemaRegistryMode> serverModeItem = new ConfigComboItem<>(serverMode, true);
		modeField.addItem(serverModeItem);
		for (SchemaRegistryMode mode : SchemaRegistryMode.values()) {
			modeField.addItem(new ConfigComboItem<>(mode, false));
		}
		// If the subject follows the server config, the server item is selected; otherwise the
		// selection is the non-server item equal to the subject's own mode.
		modeField.setSelectedItem(subject.isModeUsingServerConfig() ? serverModeItem : findItem(modeField, subject.getMode(), false));

		ConfigComboItem<SchemaRegistryCompatibilityLevel> serverCompatibilityItem = new ConfigComboItem<>(serverCompatibilityLevel, true);
		compatibilityField.addItem(serverCompatibilityItem);
		for (SchemaRegistryCompatibilityLevel compatibilityLevel : SchemaRegistryCompatibilityLevel.values()) {
			compatibilityField.addItem(new ConfigComboItem<>(compatibilityLevel, false));
		}
		compatibilityField.setSelectedItem(subject.isCompatibilityUsingServerConfig() ? serverCompatibilityItem : findItem(compatibilityField, subject.getCompatibilityLevel(),
				false));
	}

	/**
	 * If the registry-wide mode cannot be read, the subject's own mode is used, so the server item
	 * then shows the subject's value.
	 */
	private SchemaRegistryMode getServerMode() {
		try {
			return subject.getSchemaRegistry().getMode();
		} catch (Exception e) {
			return subject.getMode();
		}
	}

	/**
	 * Uses the same fallback as getServerMode: the subject's own level is used when the
	 * registry-wide level cannot be read.
	 */
	private SchemaRegistryCompatibilityLevel getServerCompatibilityLevel() {
		try {
			return subject.getSchemaRegistry().getCompatibilityLevel();
		} catch (Exception e) {
			return subject.getCompatibilityLevel();
		}
	}

	/**
	 * Compares values by identity, which matches enum constants. It returns null when nothing
	 * matches, and passing null to setSelectedItem clears the combo's selection.
	 */
	private <T> ConfigComboItem<T> findItem(SoloComboBox<ConfigComboItem<T>> comboBox, T value, boolean serverLevel) {
		for (int i = 0; i < comboBox.getItemCount(); i++) {
			ConfigComboItem<T> item = comboBox.getItemAt(i);
			if (item.isServerLevel() == serverLevel && item.getValue() == value) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Pairs a value with its server-level flag. equals is not overridden, so two items holding the
	 * same value stay distinct, and the combo can keep both the server item and the plain item.
	 */
	private static class ConfigComboItem<T> {
		private final T value;
		private final boolean serverLevel;

		private ConfigComboItem(T value, boolean serverLevel) {
			this.value = value;
			this.serverLevel = serverLevel;
		}

		private T getValue() {
			return value;
		}

		private boolean isServerLevel() {
			return serverLevel;
		}
	}

	private static class ConfigComboItemRenderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// The superclass call sets colors and the default text. The text is then replaced for
			// config items: a null value shows as empty, and server items get a localized suffix.
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (value instanceof ConfigComboItem) {
				ConfigComboItem<?> item = (ConfigComboItem<?>) value;
				String text = item.getValue() == null ? "" : item.getValue().toString();
				if (item.isServerLevel()) {
					text = text + " (" + I18NHelper.getUIString("subjectcontentpanel_uses_server_config") + ")";
				}
				setText(text);
			}
			return this;
		}
	}
}
