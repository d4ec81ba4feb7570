/*
 * Builds a panel for a syntax-highlighting editor from setting keys given by a subclass: a display
 * box with line-number and code-folding checkboxes, and a colors box with a labelled select button
 * and color swatch for each token type. Each color row is an inner ColorSettingControl that reads
 * the pending value from the shared settings, lets the user pick a new color and writes it back on
 * save. The constructor builds the controls and then loads them; save copies checkbox states and
 * colors into the settings, and check accepts everything.
 */
package com.talribex.ui.settings;

import com.talribex.common.I18NHelper;
import com.talribex.common.Setting;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

class SyntaxSettingsPanel extends SettingsPanel {

	/**
	 * Kept in fields because load and save need them after construction; the color keys live only
	 * in their controls.
	 */
	private final String lineNumbersKey;
	private final String codeFoldingKey;

	private JPanel displayPanel;
	private JCheckBox lineNumbersCheck;
	private JCheckBox codeFoldingCheck;

	private ColorSettingControl stringColor;
	private ColorSettingControl fieldNameColor;
	private ColorSettingControl integerColor;
	private ColorSettingControl booleanColor;
	private ColorSettingControl keywordColor;
	private ColorSettingControl commentColor;
	private ColorSettingControl dataTypeColor;
	private ColorSettingControl bracketColor;

	SyntaxSettingsPanel(
			String lineNumbersKey,
			String codeFoldingKey,
			String stringColorKey,
			String fieldNameColorKey,
			String integerColorKey,
			String booleanColorKey,
			String keywordColorKey,
			String commentColorKey,
			String dataTypeColorKey,
			String bracketColorKey
	) {

		// Both keys must be assigned before init, because init ends with load, which reads them.
		this.lineNumbersKey = lineNumbersKey;
		this.codeFoldingKey = codeFoldingKey;
		init(
				stringColorKey,
				fieldNameColorKey,
				integerColorKey,
				booleanColorKey,
				keywordColorKey,
				commentColorKey,
				dataTypeColorKey,
				bracketColorKey
		);
	}

	private void init(
			String stringColorKey,
			String fieldNameColorKey,
			String integerColorKey,
			String booleanColorKey,
			String keywordColorKey,
			String commentColorKey,
			String dataTypeColorKey,
			String bracketColorKey
	) {

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.weightx = 1.0d;
		constraints.weighty = 0.01d;
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.fill = GridBagConstraints.BOTH;
		// REMAINDER makes each component added with these constraints take its own row.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.insets = new Insets(2, 2, 2, 2);

		lineNumbersCheck = new JCheckBox(I18NHelper.getUIString("settingspanel_schema_line_numbers"));
		codeFoldingCheck = new JCheckBox(I18NHelper.getUIString("settingspanel_schema_code_folding"));
		displayPanel = new JPanel(new GridBagLayout());
		displayPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("settingspanel_schema_display")));
		displayPanel.add(lineNumbersCheck, constraints);
		displayPanel.add(codeFoldingCheck, constraints);

		stringColor = new ColorSettingControl("settingspanel_schema_color_strings", stringColorKey);
		fieldNameColor = new ColorSettingControl("settingspanel_schema_color_field_names", fieldNameColorKey);
		integerColor = new ColorSettingControl("settingspanel_schema_color_integers", integerColorKey);
		booleanColor = new ColorSettingControl("settingspanel_schema_color_booleans", booleanColorKey);
		keywordColor = new ColorSettingControl("settingspanel_schema_color_keywords", keywordColorKey);
		commentColor = new ColorSettingControl("settingspanel_schema_color_comments", commentColorKey);
		dataTypeColor = new ColorSettingControl("settingspanel_schema_color_data_types", dataTypeColorKey);
		bracketColor = new ColorSettingControl("settingspanel_schema_color_brackets", bracketColorKey);

		JPanel colorsPanel = new JPanel(new GridBagLayout());
		colorsPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("settingspanel_schema_colors")));
		addColorRow(colorsPanel, 0, stringColor);
		addColorRow(colorsPanel, 1, fieldNameColor);
		addColorRow(colorsPanel, 2, integerColor);
		addColorRow(colorsPanel, 3, booleanColor);
		addColorRow(colorsPanel, 4, keywordColor);
		addColorRow(colorsPanel, 5, commentColor);
		addColorRow(colorsPanel, 6, dataTypeColor);
		addColorRow(colorsPanel, 7, bracketColor);
		// Row 8, after the eight color rows, takes the spare height so the color rows stay packed
		// at the top.
		addFillerRow(colorsPanel, 8);

		setLayout(new GridBagLayout());
		add(displayPanel, constraints);
		add(colorsPanel, constraints);

		// The blank label at weight 1.0 against 0.01 absorbs extra height below the two boxes.
		constraints.weighty = 1.0d;
		add(new JLabel("  "), constraints);

		load();
	}

	/**
	 * Column 0 holds the label at zero weight and column 1 the button and swatch with all
	 * horizontal weight and fill, so widening the panel only widens the control column.
	 */
	private void addColorRow(JPanel panel, int row, ColorSettingControl control) {

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = row;
		constraints.weightx = 0.0d;
		constraints.insets = new Insets(4, 4, 4, 4);
		constraints.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(control.getLabel()), constraints);

		constraints.gridx = 1;
		constraints.weightx = 1.0d;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		panel.add(control.getPanel(), constraints);
	}

	/**
	 * Appends another checkbox under the two in the display box; displayPanel exists only once
	 * init has run, so call this after the constructor.
	 */
	protected void addDisplayCheck(JCheckBox checkBox) {

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.weightx = 1.0d;
		constraints.weighty = 0.01d;
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.insets = new Insets(2, 2, 2, 2);
		displayPanel.add(checkBox, constraints);
	}

	private void addFillerRow(JPanel panel, int row) {

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = row;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.weightx = 1.0d;
		constraints.weighty = 1.0d;
		constraints.fill = GridBagConstraints.BOTH;
		panel.add(new JPanel(), constraints);
	}

	private void load() {

		// Checkbox states come from boolean settings; each control loads its color from its own
		// key.
		lineNumbersCheck.setSelected(settings.getBooleanSetting(lineNumbersKey));
		codeFoldingCheck.setSelected(settings.getBooleanSetting(codeFoldingKey));
		stringColor.load();
		fieldNameColor.load();
		integerColor.load();
		booleanColor.load();
		keywordColor.load();
		commentColor.load();
		dataTypeColor.load();
		bracketColor.load();
	}

	@Override
	public void check() throws Exception {

	}

	@Override
	public void save() throws Exception {

		// Values go into the settings through setNewValue; writing them out is left to the
		// dialog's save.
		settings.getSetting(lineNumbersKey).setNewValue(lineNumbersCheck.isSelected());
		settings.getSetting(codeFoldingKey).setNewValue(codeFoldingCheck.isSelected());
		stringColor.save();
		fieldNameColor.save();
		integerColor.save();
		booleanColor.save();
		keywordColor.save();
		commentColor.save();
		dataTypeColor.save();
		bracketColor.save();
	}

	/**
	 * Inner class, so it can reach the outer panel's settings and use that panel as the color
	 * chooser's parent.
	 */
	private class ColorSettingControl {

		private final String labelKey;
		private final String settingKey;
		private final JButton button;
		private final JPanel swatch;
		/**
		 * Current choice, shown in the swatch and written by save; it can differ from the setting
		 * until save runs.
		 */
		private Color color;

		private ColorSettingControl(String labelKey, String settingKey) {

			this.labelKey = labelKey;
			this.settingKey = settingKey;
			this.button = new JButton(I18NHelper.getUIString("commonui_select"));
			this.swatch = new JPanel();
			this.button.setMargin(new Insets(1, 8, 1, 8));
			this.button.addActionListener(evt -> chooseColor());
			this.swatch.setBorder(BorderFactory.createLineBorder(Color.gray));
		}

		private String getLabel() {
			return I18NHelper.getUIString(labelKey);
		}

		private JPanel getPanel() {

			JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
			// Makes the swatch a square as tall as the button's preferred height. Each call builds
			// a new wrapper, and a Swing component has one parent, so a second call would move the
			// button and swatch.
			int swatchSize = button.getPreferredSize().height;
			swatch.setPreferredSize(new Dimension(swatchSize, swatchSize));
			panel.add(button);
			panel.add(Box.createHorizontalStrut(10));
			panel.add(swatch);
			return panel;
		}

		private void load() {

			Setting setting = settings.getSetting(settingKey);
			// Takes the setting's new value and casts it to Color; a value of another type throws
			// ClassCastException.
			color = (Color)setting.getNewValue();
			updateSwatch();
		}

		private void save() {
			settings.getSetting(settingKey).setNewValue(color);
		}

		private void chooseColor() {

			Color selected = JColorChooser.showDialog(
					SyntaxSettingsPanel.this,
					I18NHelper.getUIString("settingspanel_schema_select_color", getLabel()),
					color
			);

			// A null result means the chooser was cancelled, so the previous color stays.
			if (selected != null) {
				color = selected;
				updateSwatch();
			}
		}

		private void updateSwatch() {
			swatch.setBackground(color);
		}
	}
}
