/*
 * Swing panel that collects the settings for exporting messages from a source topic, either as
 * files written into a directory or into another topic. The constructor stacks titled sub-panels
 * in one GridBagLayout column and wires listeners. updateExportType and updateOffsetType show or
 * hide sub-panels, then call updatePanelWeights so the visible ones share the spare height. load
 * fills the controls from stored user settings and applyProjectSettings fills them from an
 * ExportProjectSettings; createProjectSettings reads them back into one, and save validates them
 * and writes them into the shared ExportSettings and the user settings. Throughout,
 * settings.hasSelectedMessages() decides whether message count, offset type and partition choice
 * apply.
 */
package com.talribex.export;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.MessageLimitValidator;
import com.talribex.common.StringUtils;
import com.talribex.common.UserSettings;
import com.talribex.enums.ExportOffsetType;
import com.talribex.enums.ExportType;
import com.talribex.ui.IconHelper;
import com.talribex.ui.TopicDisplaySettings;
import com.talribex.ui.common.LongValidator;
import com.talribex.ui.common.QuickHelpButton;
import com.talribex.ui.common.TimestampPickerPanel;
import com.talribex.ui.common.TopicTree;
import com.talribex.ui.common.UIUtils;
import com.talribex.ui.common.ValidatingField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;

public class ExportSettingsPanel extends JPanel {
	protected JDialog parentDialog;
	protected UserSettings userSettings;
	/**
	 * Shared with the caller: read for the source topic, partition wrappers and the
	 * selected-messages flag; save, validateTopicSettings and applyProjectSettings write into it.
	 */
	protected ExportSettings settings;
	
	protected JPanel exportTypePanel;
	protected JComboBox<ExportType> exportTypeCombo;
	
	protected JPanel destinationPanel;
	protected JTextField directoryField;

	protected JPanel messagesPanel;
	protected JCheckBox exportKeyCheck;
	protected JTextField keyPatternField;
	protected JCheckBox exportMessageCheck;
	protected JTextField valuePatternField;
	
    protected JPanel destinationTopicPanel;
    protected TopicTree destinationTopicTree;	
	
	protected JPanel messageOptionsPanel;
	protected JCheckBox includeKeyCheck;
	protected JCheckBox includeValueCheck;
	protected JCheckBox includeHeadersCheck;
	protected JCheckBox preserveTimestampCheck;
	
	/**
	 * Accepts whole numbers from 1 up to Long.MAX_VALUE; createProjectSettings and save read it
	 * through isValid and getNativeValue.
	 */
	protected ValidatingField messageCountField;

    protected ExportPartitionsPanel partitionsPanel;
    protected JPanel offsetsPanel;    
	protected JComboBox<ExportOffsetType> offsetCombo;
	protected JLabel startTimestampLabel;
	protected JLabel messageCountLabel;
	protected JTextField startTimestampField;
	protected JButton startTimestampPickerButton;
	
    /**
     * Empty filler at the bottom of the column that takes the spare height only when
     * updatePanelWeights gives it weight 1.
     */
    protected JPanel spacerPanel;

	/**
	 * One GridBagConstraints object is reused for every add, so each group first resets the fields
	 * it depends on; a field left over from an earlier group would otherwise leak into the next
	 * one.
	 */
	public ExportSettingsPanel(JDialog parentDialog,ExportSettings settings) {
		this.parentDialog=parentDialog;
		this.settings = settings;
		userSettings=Environment.getEnv().getUserSettings();
	    GridBagConstraints constraints = new GridBagConstraints();
	    constraints.insets = new Insets(2, 2, 2, 2);
	    
		exportTypePanel = new JPanel(new GridBagLayout());
		exportTypePanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("exportdialog_export_type")));
		exportTypeCombo = new JComboBox<>(ExportType.values());
		{
			constraints.weightx=0;
			constraints.fill = GridBagConstraints.NONE;
			constraints.gridwidth = 1;
			exportTypePanel.add(new JLabel(I18NHelper.getUIString("commonui_type")),constraints);
			// The 12-pixel left inset puts a gap between the label and the combo; insets go back
			// to 2 on every side before the next panel is built.
			constraints.insets = new Insets(2, 12, 2, 2);
			constraints.weightx = 1;
			constraints.fill = GridBagConstraints.NONE;
			constraints.anchor = GridBagConstraints.WEST;
			// Zero is the value of GridBagConstraints.REMAINDER, so the combo ends the row.
			constraints.gridwidth = 0;
			
			exportTypePanel.add(exportTypeCombo,constraints);
		}
		
		// The listener only runs when the selection changes, which happens after all panels exist;
		// the constructor calls updateExportType itself at the end.
		exportTypeCombo.addActionListener(e->updateExportType());
		
		constraints.insets = new Insets(2, 2, 2, 2);
		constraints.anchor = GridBagConstraints.CENTER;
		
		destinationPanel = new JPanel(new GridBagLayout());
		ImageIcon openIcon = IconHelper.getFileOpen();
		JButton openButton = UIUtils.setQueryPanelButton(new JButton(openIcon));
		destinationPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_destination_directory")));
		directoryField = new JTextField("");
	    
	    constraints.weightx=1;
	    constraints.fill = GridBagConstraints.BOTH;
	    constraints.gridwidth = 1;
	    destinationPanel.add(directoryField, constraints);
	    constraints.weightx=0.1;
	    constraints.fill = GridBagConstraints.NONE;
	    constraints.gridwidth = GridBagConstraints.REMAINDER;
	    // Width is the icon plus 10 pixels and height is taken from the text field, so the button
	    // lines up with the field beside it.
	    openButton.setPreferredSize(new Dimension(openIcon.getIconWidth()+10, (int) directoryField.getPreferredSize().getHeight()));
	    openButton.setToolTipText(I18NHelper.getUIString("exportdialog_openbutton_tooltip"));
	    openButton.addActionListener(e->open());
	    destinationPanel.add(openButton, constraints);

	    messagesPanel = new JPanel(new GridBagLayout());
	    messagesPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_messages")));

	    constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridwidth = 1;
	    
	    exportKeyCheck = new JCheckBox(I18NHelper.getUIString("exportdialog_export_key"));
		// setButtons makes each pattern field editable only while its checkbox is ticked.
		exportKeyCheck.addChangeListener(e->setButtons());
		messagesPanel.add(exportKeyCheck, constraints);
	    messagesPanel.add(new JLabel(I18NHelper.getUIString("exportdialog_key_pattern")), constraints);

	    keyPatternField = new JTextField();
	    messagesPanel.add(keyPatternField, constraints);
	    
	    constraints.gridwidth = GridBagConstraints.REMAINDER;
	    constraints.weightx = 0.01;
	    messagesPanel.add(new QuickHelpButton(this, "quickhelp_export_pattern"), constraints);

	    exportMessageCheck = new JCheckBox(I18NHelper.getUIString("exportdialog_export_message"));
		exportMessageCheck.addChangeListener(e->setButtons());
	    constraints.gridwidth = 1;
	    messagesPanel.add(exportMessageCheck, constraints);
	    constraints.weightx = 1;
	    messagesPanel.add(new JLabel(I18NHelper.getUIString("exportdialog_message_pattern")), constraints);

	    valuePatternField = new JTextField();
	    messagesPanel.add(valuePatternField, constraints);

	    constraints.gridwidth = GridBagConstraints.REMAINDER;
	    constraints.weightx = 0.01;
	    messagesPanel.add(new QuickHelpButton(this, "quickhelp_export_pattern"), constraints);

	    // The tree gets the owner only when it is a Frame; any other owner, including none, passes
	    // null.
	    Frame parentFrame = parentDialog.getOwner() instanceof Frame ? (Frame) parentDialog.getOwner() : null;

	    destinationTopicTree = new TopicTree(parentFrame, new DefaultMutableTreeNode());

	    destinationTopicPanel = new JPanel(new BorderLayout());
	    destinationTopicPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("exportdialog_destination_topic")));
	    destinationTopicPanel.add(new JScrollPane(destinationTopicTree), BorderLayout.CENTER);
	    destinationTopicPanel.setPreferredSize(new Dimension(300, 240));

	    messageOptionsPanel = new JPanel(new GridBagLayout());
	    messageOptionsPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("exportdialog_message_options")));
	    includeKeyCheck = new JCheckBox(I18NHelper.getUIString("exportdialog_include_keys"));
	    includeValueCheck = new JCheckBox(I18NHelper.getUIString("exportdialog_include_values"));
	    includeHeadersCheck = new JCheckBox(I18NHelper.getUIString("exportdialog_include_headers"));
	    preserveTimestampCheck = new JCheckBox(I18NHelper.getUIString("exportdialog_preserve_timestamp"));

	    constraints.gridwidth = 1;
	    constraints.weightx = 1;
	    constraints.fill = GridBagConstraints.HORIZONTAL;
	    messageOptionsPanel.add(includeKeyCheck, constraints);
	    messageOptionsPanel.add(includeValueCheck, constraints);
	    messageOptionsPanel.add(includeHeadersCheck, constraints);
	    constraints.gridwidth = GridBagConstraints.REMAINDER;
	    messageOptionsPanel.add(preserveTimestampCheck, constraints);

	    offsetsPanel = new JPanel(new GridBagLayout());
	    offsetsPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_offsets")));

	    constraints.gridwidth = 1;
	    offsetsPanel.add(new JLabel(I18NHelper.getUIString("exportdialog_messages_to_export")), constraints);
	    
	    // SELECTED is not offered here; load swaps the list for SELECTED alone when the settings
	    // carry selected messages.
	    offsetCombo=new JComboBox<ExportOffsetType>();
	    offsetCombo.addItem(ExportOffsetType.FIRST);
	    offsetCombo.addItem(ExportOffsetType.LAST);
	    offsetCombo.addItem(ExportOffsetType.START_TIMESTAMP);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		offsetsPanel.add(offsetCombo,constraints);
		startTimestampLabel=new JLabel(I18NHelper.getUIString("finddialog_start_timestamp"));
		constraints.gridwidth = 1;
		offsetsPanel.add(startTimestampLabel,constraints);
		constraints.weightx = 1;
		startTimestampField = new JTextField();
		offsetsPanel.add(startTimestampField,constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.weightx = 0.01;
		startTimestampPickerButton = createStartTimestampPickerButton();
		offsetsPanel.add(startTimestampPickerButton,constraints);
		constraints.gridwidth = 1;
		constraints.weightx = 1;
		messageCountLabel=new JLabel(I18NHelper.getUIString("exportdialog_number_of_messages"));
		offsetsPanel.add(messageCountLabel,constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		// The start timestamp row and the message count row both go into the offsets panel;
		// updateOffsetType hides either row independently.
		messageCountField=new ValidatingField(new LongValidator(1L,Long.MAX_VALUE,false));
		offsetsPanel.add(messageCountField,constraints);
	    
	    partitionsPanel = new ExportPartitionsPanel();
		
		// Initial vertical weights: topic tree 2, partitions 0.5, spacer 0, other panels 0.01.
		// updatePanelWeights overwrites all of them as soon as visibility changes.
		setLayout(new GridBagLayout());
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		constraints.weighty = 0.01;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		
		add(exportTypePanel,constraints);

		add(destinationPanel,constraints);
		add(messagesPanel,constraints);
		
		constraints.weighty = 2;
		constraints.fill = GridBagConstraints.BOTH;
		add(destinationTopicPanel,constraints);
		
		constraints.weighty = 0.01;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		add(messageOptionsPanel,constraints);
		add(offsetsPanel,constraints);
		
		constraints.weighty = 0.5;
		constraints.fill = GridBagConstraints.BOTH;
		add(partitionsPanel,constraints);

		spacerPanel = new JPanel();
		constraints.weighty = 0;
		add(spacerPanel, constraints);
		
		// Default before load or applyProjectSettings runs; both overwrite it.
		exportMessageCheck.setSelected(true);
		
		// Registered last, once every control the listener touches exists; the two calls below
		// then set the first visibility and weights.
		offsetCombo.addActionListener(e->updateOffsetType());
		updateExportType();
		updateOffsetType();
	}

	/**
	 * Topic export shows the destination topic tree and the message options; file-system export
	 * shows the directory and the file-pattern panels instead. The offsets and partitions panels
	 * are not touched here.
	 */
	private void updateExportType() {
		boolean topicExport = ExportType.TOPIC.equals(exportTypeCombo.getSelectedItem());

		destinationPanel.setVisible(!topicExport);
		messagesPanel.setVisible(!topicExport);
		destinationTopicPanel.setVisible(topicExport);
		messageOptionsPanel.setVisible(topicExport);

		updatePanelWeights();
		revalidate();
		repaint();
	}

	private void setButtons() {
		keyPatternField.setEditable(exportKeyCheck.isSelected());
		valuePatternField.setEditable(exportMessageCheck.isSelected());
	}
	
	/**
	 * The start timestamp row shows only for START_TIMESTAMP. Message count and partitions hide
	 * whenever the settings carry selected messages, whatever the offset type.
	 */
	private void updateOffsetType() {
		boolean timestampOffset=ExportOffsetType.START_TIMESTAMP.equals(offsetCombo.getSelectedItem());
		boolean selectedMessages = settings.hasSelectedMessages();

		startTimestampLabel.setVisible(timestampOffset);
		startTimestampField.setVisible(timestampOffset);
		startTimestampPickerButton.setVisible(timestampOffset);
		messageCountLabel.setVisible(!selectedMessages);
		messageCountField.setVisible(!selectedMessages);
		partitionsPanel.setVisible(!selectedMessages);

		updatePanelWeights();
		revalidate();
		repaint();
	}

	/**
	 * Hidden or fixed panels get weight 0, so spare height goes only to panels that can use it.
	 * Example: topic export without selected messages gives the tree 2 and partitions 0.5, so the
	 * tree takes 2/2.5 = 80% of the extra height. With selected messages and a file-system export,
	 * both are 0 and the spacer's 1 takes it all.
	 */
	private void updatePanelWeights() {
		boolean topicExport = ExportType.TOPIC.equals(exportTypeCombo.getSelectedItem());
		boolean selectedMessages = settings.hasSelectedMessages();

	    updatePanelWeight(exportTypePanel, 0, GridBagConstraints.HORIZONTAL);
	    updatePanelWeight(destinationPanel, 0, GridBagConstraints.HORIZONTAL);
	    updatePanelWeight(messagesPanel, 0, GridBagConstraints.HORIZONTAL);
	    updatePanelWeight(destinationTopicPanel, topicExport ? 2 : 0, GridBagConstraints.BOTH);
	    updatePanelWeight(messageOptionsPanel, 0, GridBagConstraints.HORIZONTAL);
	    updatePanelWeight(offsetsPanel, 0, GridBagConstraints.HORIZONTAL);
	    updatePanelWeight(partitionsPanel, selectedMessages ? 0 : 0.5, GridBagConstraints.BOTH);
		updatePanelWeight(spacerPanel, selectedMessages && !topicExport ? 1 : 0, GridBagConstraints.BOTH);
	}

	/**
	 * GridBagLayout.getConstraints hands back a copy, so the changed copy has to be stored again
	 * with setConstraints to take effect. The cast relies on the layout set in the constructor.
	 */
	private void updatePanelWeight(JPanel panel, double weighty, int fill) {
		GridBagLayout layout = (GridBagLayout) getLayout();
		GridBagConstraints constraints = layout.getConstraints(panel);
		constraints.weighty = weighty;
		constraints.fill = fill;
		layout.setConstraints(panel, constraints);
	}

	
	/**
	 * Fills every control from the user settings keyed "dataexport_*", then recomputes visibility.
	 * Enum.valueOf throws if a stored offset-type or export-type name matches no constant.
	 */
	public void load() {
		String directory=userSettings.getStringSetting("dataexport_dest_dir");
		partitionsPanel.setWrappers(settings.getWrappers());
		// A blank stored directory shows as empty; any other value is shown resolved to an
		// absolute path, so a relative "out" appears under the working directory.
		directoryField.setText(StringUtils.allWhitespace(directory) ? "" : new File(directory).getAbsolutePath());
		keyPatternField.setText(userSettings.getStringSetting("dataexport_key_file_pattern"));
		valuePatternField.setText(userSettings.getStringSetting("dataexport_value_file_pattern"));
		exportKeyCheck.setSelected(userSettings.getBooleanSetting("dataexport_export_key"));
		exportMessageCheck.setSelected(userSettings.getBooleanSetting("dataexport_export_message"));
		messageCountField.setText(""+userSettings.getLongSetting("dataexport_message_ccount"));
		// With selected messages the combo is emptied and holds SELECTED as its only choice;
		// otherwise the stored offset type is selected among the three built in the constructor.
		if (settings.hasSelectedMessages()) {
			offsetCombo.removeAllItems();
			offsetCombo.addItem(ExportOffsetType.SELECTED);
		} else {
			offsetCombo.setSelectedItem(ExportOffsetType.valueOf(userSettings.getStringSetting("dataexport_offset_type")));
		}
		String startTimestamp=userSettings.getStringSetting("dataexport_start_timestamp");
		// A blank stored start timestamp is replaced by the time five minutes ago, formatted for
		// the source topic.
		startTimestampField.setText(StringUtils.allWhitespace(startTimestamp) ? getDefaultStartTimestamp() : startTimestamp);
		exportTypeCombo.setSelectedItem(ExportType.valueOf(userSettings.getStringSetting("dataexport_type")));
		includeKeyCheck.setSelected(userSettings.getBooleanSetting("dataexport_topic_include_key"));
		includeValueCheck.setSelected(userSettings.getBooleanSetting("dataexport_topic_include_value"));
		includeHeadersCheck.setSelected(userSettings.getBooleanSetting("dataexport_topic_include_headers"));
		preserveTimestampCheck.setSelected(userSettings.getBooleanSetting("dataexport_topic_preserve_timestamp"));
		destinationTopicTree.selectTopic(settings.getDestinationTopic());
		// Visibility is refreshed after both combos and the checkboxes are set, so it matches the
		// loaded values.
		updateExportType();
		updateOffsetType();
	}
	
	public List<PartitionWrapper> getSelectedPartitions() {
		return partitionsPanel.getSelectedPartitions();
	}
	
	/**
	 * Builds a snapshot of the current controls. It runs the same count, free-limit and
	 * start-timestamp checks as save, but not the file-system, topic or partition checks.
	 */
	public ExportProjectSettings createProjectSettings() throws Exception {
		if (!settings.hasSelectedMessages() && !messageCountField.isValid()) {
			throw new Exception(I18NHelper.getUIString("exportdialog_invalid_message_count"));
		}
		// The free message limit is checked only when paid features are unavailable and the count
		// field is in use.
		if (!settings.hasSelectedMessages() && !MessageLimitValidator.paidFeaturesAvailable()) {
			MessageLimitValidator.validateFreeMessageLimit((Long) messageCountField.getNativeValue());
		}
		if (ExportOffsetType.START_TIMESTAMP.equals(offsetCombo.getSelectedItem())) {
			try {
				// The parsed date is thrown away; parsing only rejects bad input, and any parse
				// failure becomes one localized message.
				TopicDisplaySettings.parseTimestampInput(settings.getTopic(), startTimestampField.getText());
			} catch (Exception ex) {
				throw new Exception(I18NHelper.getUIString("finddialog_invalid_start_timestamp"));
			}
		}

		ExportProjectSettings ret = new ExportProjectSettings();
		ExportType exportType = (ExportType) exportTypeCombo.getSelectedItem();
		// The destination topic is recorded only for topic export; file-system export stores null.
		com.talribex.model.Topic destinationTopic = ExportType.TOPIC.equals(exportType)
				? destinationTopicTree.getSelectedTopic()
				: null;
		List<Long> selectedPartitionIds = new ArrayList<>();
		for (PartitionWrapper wrapper : getSelectedPartitions()) {
			selectedPartitionIds.add(wrapper.getId());
		}

		ret.setSourceTopic(settings.getTopic());
		ret.setDestinationTopic(destinationTopic);
		ret.setExportType(exportType);
		ret.setDestinationDirectory(directoryField.getText());
		ret.setExportKey(exportKeyCheck.isSelected());
		ret.setKeyPattern(keyPatternField.getText());
		ret.setExportMessage(exportMessageCheck.isSelected());
		ret.setValuePattern(valuePatternField.getText());
		ret.setIncludeKey(includeKeyCheck.isSelected());
		ret.setIncludeValue(includeValueCheck.isSelected());
		ret.setIncludeHeaders(includeHeadersCheck.isSelected());
		ret.setPreserveTimestamp(preserveTimestampCheck.isSelected());
		// With selected messages the stored offset type is FIRST, not the SELECTED entry the combo
		// shows.
		ret.setOffsetType(settings.hasSelectedMessages() ? ExportOffsetType.FIRST : (ExportOffsetType) offsetCombo.getSelectedItem());
		ret.setStartTimestamp(startTimestampField.getText());
		ret.setMessageCount((Long) messageCountField.getNativeValue());
		ret.setSelectedPartitionIds(selectedPartitionIds);

		return ret;
	}

	/**
	 * The source and destination topics are written into the shared settings first; the partitions
	 * panel is then refilled from settings.getWrappers() before the stored partition ids are
	 * selected in it.
	 */
	public void applyProjectSettings(ExportProjectSettings projectSettings) throws Exception {
		settings.setTopic(projectSettings.getSourceTopic());
		settings.setDestinationTopic(projectSettings.getDestinationTopic());

		partitionsPanel.setWrappers(settings.getWrappers());
		partitionsPanel.selectPartitions(projectSettings.getSelectedPartitionIds());
		exportTypeCombo.setSelectedItem(projectSettings.getExportType());
		directoryField.setText(projectSettings.getDestinationDirectory());
		exportKeyCheck.setSelected(projectSettings.isExportKey());
		keyPatternField.setText(projectSettings.getKeyPattern());
		exportMessageCheck.setSelected(projectSettings.isExportMessage());
		valuePatternField.setText(projectSettings.getValuePattern());
		includeKeyCheck.setSelected(projectSettings.isIncludeKey());
		includeValueCheck.setSelected(projectSettings.isIncludeValue());
		includeHeadersCheck.setSelected(projectSettings.isIncludeHeaders());
		preserveTimestampCheck.setSelected(projectSettings.isPreserveTimestamp());
		// JComboBox.setSelectedItem leaves a non-editable combo unchanged when the value is not in
		// its list. If load reduced the list to SELECTED, a stored FIRST leaves SELECTED showing.
		offsetCombo.setSelectedItem(projectSettings.getOffsetType());
		// A blank stored timestamp falls back to five minutes ago, the same as load.
		startTimestampField.setText(StringUtils.allWhitespace(projectSettings.getStartTimestamp()) ? getDefaultStartTimestamp() : projectSettings.getStartTimestamp());
		messageCountField.setText(""+projectSettings.getMessageCount());
		destinationTopicTree.selectTopic(projectSettings.getDestinationTopic());
		// Pattern editability and panel visibility are refreshed explicitly after all values are
		// set.
		setButtons();
		updateExportType();
		updateOffsetType();
	}

	/**
	 * The checks run in this order and the first failure throws: type-specific checks, message
	 * count, free limit, start timestamp, partition selection. Nothing below the checks is written
	 * unless all pass. validateTopicSettings, however, has already stored the destination topic in
	 * settings by the time a later check fails.
	 */
	public void save() throws Exception {
		ExportType exportType = (ExportType) exportTypeCombo.getSelectedItem();
		// Any export type other than FILE_SYSTEM is validated as a topic export.
		if (ExportType.FILE_SYSTEM.equals(exportType)) {
			validateFileSystemSettings();
		} else {
			validateTopicSettings();
		}

		if (!settings.hasSelectedMessages() && !messageCountField.isValid()) {
			throw new Exception(I18NHelper.getUIString("exportdialog_invalid_message_count"));
		}

		if (!settings.hasSelectedMessages() && !MessageLimitValidator.paidFeaturesAvailable()) {
			MessageLimitValidator.validateFreeMessageLimit((Long) messageCountField.getNativeValue());
		}

		if (ExportOffsetType.START_TIMESTAMP.equals(offsetCombo.getSelectedItem())) {
			try {
				TopicDisplaySettings.parseTimestampInput(settings.getTopic(), startTimestampField.getText());
			} catch (Exception ex) {
				throw new Exception(I18NHelper.getUIString("finddialog_invalid_start_timestamp"));
			}
		}

		// At least one partition must be ticked, unless the export works on selected messages.
		if (!settings.hasSelectedMessages() && getSelectedPartitions().size()<1) {
			throw new Exception(I18NHelper.getUIString("exportdialog_nopartitionselected"));
		}

		settings.setExportType(exportType);
		settings.setTopicExportOptions(
				includeKeyCheck.isSelected(),
				includeValueCheck.isSelected(),
				includeHeadersCheck.isSelected(),
				preserveTimestampCheck.isSelected());

		userSettings.getSetting("dataexport_export_key").setNewValue(exportKeyCheck.isSelected());
		userSettings.getSetting("dataexport_export_message").setNewValue(exportMessageCheck.isSelected());
		userSettings.getSetting("dataexport_dest_dir").setNewValue(directoryField.getText());
		userSettings.getSetting("dataexport_key_file_pattern").setNewValue(keyPatternField.getText());
		userSettings.getSetting("dataexport_value_file_pattern").setNewValue(valuePatternField.getText());
		// Count and offset type are stored only without selected messages, so the SELECTED entry
		// never reaches "dataexport_offset_type", which load passes to Enum.valueOf.
		if (!settings.hasSelectedMessages()) {
			userSettings.getSetting("dataexport_message_ccount").setNewValue(messageCountField.getNativeValue());
			userSettings.getSetting("dataexport_offset_type").setNewValue(((ExportOffsetType)offsetCombo.getSelectedItem()).name());
		}
		userSettings.getSetting("dataexport_start_timestamp").setNewValue(startTimestampField.getText());
		userSettings.getSetting("dataexport_type").setNewValue(exportType.name());
		userSettings.getSetting("dataexport_topic_include_key").setNewValue(includeKeyCheck.isSelected());
		userSettings.getSetting("dataexport_topic_include_value").setNewValue(includeValueCheck.isSelected());
		userSettings.getSetting("dataexport_topic_include_headers").setNewValue(includeHeadersCheck.isSelected());
		userSettings.getSetting("dataexport_topic_preserve_timestamp").setNewValue(preserveTimestampCheck.isSelected());

	}

	/**
	 * The first failing rule throws. At least one of key or message must be exported. Each
	 * exported part needs a non-blank pattern containing both placeholders. Two exported patterns
	 * must differ. The directory must be non-blank, must exist and must be a directory. Example:
	 * "#pid#_#oid#.key" passes, "#pid#.key" fails as invalid.
	 */
	private void validateFileSystemSettings() throws Exception {
		if (!exportKeyCheck.isSelected() && !exportMessageCheck.isSelected()) {
			throw new Exception(I18NHelper.getUIString("exportdialog_no_key_or_message"));
		}

		if (exportKeyCheck.isSelected()) {
			if (StringUtils.allWhitespace(keyPatternField.getText())) {
				throw new Exception(I18NHelper.getUIString("exportdialog_no_key_pattern"));
			}
			if (!validPattern(keyPatternField.getText())) {
				throw new Exception(I18NHelper.getUIString("exportdialog_invalid_key_pattern"));
			}
		}

		if (exportMessageCheck.isSelected()) {
			if (StringUtils.allWhitespace(valuePatternField.getText())) {
				throw new Exception(I18NHelper.getUIString("exportdialog_no_message_pattern"));
			}
			if (!validPattern(valuePatternField.getText())) {
				throw new Exception(I18NHelper.getUIString("exportdialog_invalid_message_pattern"));
			}
		}

		if (exportKeyCheck.isSelected() && exportMessageCheck.isSelected()) {
			// Compared as exact strings, so patterns that differ only in letter case pass this
			// check.
			if (StringUtils.safeEquals(valuePatternField.getText(), keyPatternField.getText())) {
				throw new Exception(I18NHelper.getUIString("exportdialog_same_message_pattern"));
			}
		}

		if (StringUtils.allWhitespace(directoryField.getText())) {
			throw new Exception(I18NHelper.getUIString("exportdialog_nofileselected"));
		}

		// Paths.get throws InvalidPathException for text the file system cannot parse; that
		// exception propagates without a localized message.
		Path path = Paths.get(directoryField.getText());

		if (!Files.exists(path)) {
			throw new Exception(I18NHelper.getUIString("exportdialog_folder_doesnot_exists"));
		}
		if (!Files.isDirectory(path)) {
			throw new Exception(I18NHelper.getUIString("exportdialog_folder_not_folder"));
		}
	}

	/**
	 * A topic must be picked, and it counts as the source when both the server connection id and
	 * the topic name are equal. The same name on another connection is accepted. On success the
	 * chosen topic is written into settings.
	 */
	private void validateTopicSettings() throws Exception {
		com.talribex.model.Topic destinationTopic = destinationTopicTree.getSelectedTopic();
		if (destinationTopic == null) {
			throw new Exception(I18NHelper.getUIString("exportdialog_no_destination_topic_selected"));
		}

		com.talribex.model.Topic sourceTopic = settings.getTopic();
		if (sourceTopic.getServerConnection().getId().equals(destinationTopic.getServerConnection().getId())
				&& sourceTopic.getName().equals(destinationTopic.getName())) {
			throw new Exception(I18NHelper.getUIString("exportdialog_same_source_destination_topic"));
		}

		settings.setDestinationTopic(destinationTopic);
	}
	
	/**
	 * Both placeholders must appear, in any order and case-sensitive; other text around them is
	 * not checked.
	 */
	protected boolean validPattern(String s) {
		return s.contains("#pid#") && s.contains("#oid#");
	}

	/**
	 * 5 * 60 * 1000 = 300000 ms, so the default is five minutes before now, formatted using the
	 * source topic's settings.
	 */
	private String getDefaultStartTimestamp() {
		return TopicDisplaySettings.formatTimestampInput(settings.getTopic(), new java.util.Date(System.currentTimeMillis() - 5L * 60L * 1000L));
	}

	/**
	 * The calendar button is sized one pixel larger than its icon in each direction, and only when
	 * the icon exists; otherwise Swing's default size applies.
	 */
	private JButton createStartTimestampPickerButton() {
		Icon icon = IconHelper.getCalendar();
		JButton button = new JButton(icon);
		button.setBorderPainted(false);
		button.setToolTipText(I18NHelper.getUIString("finddialog_start_timestamp_picker_tooltip"));
		button.addActionListener(e -> showStartTimestampPicker());
		if (icon != null) {
			button.setPreferredSize(new Dimension(icon.getIconWidth() + 1, icon.getIconHeight() + 1));
		}
		return button;
	}

	/**
	 * The picker opens on the field's current time. Only OK copies the picked timestamp back;
	 * cancel or closing the dialog leaves the field unchanged.
	 */
	private void showStartTimestampPicker() {
		TimestampPickerPanel pickerPanel = new TimestampPickerPanel(getStartTimestampDateTime());
		int result = JOptionPane.showConfirmDialog(parentDialog,
				pickerPanel,
				I18NHelper.getUIString("finddialog_start_timestamp"),
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE);
		if (result == JOptionPane.OK_OPTION) {
			startTimestampField.setText(pickerPanel.getSelectedTimestamp());
		}
	}

	/**
	 * Parses the field and converts it to local time in the topic's timestamp zone. Any failure,
	 * for example an empty field, falls back to five minutes before now in that zone.
	 */
	private java.time.LocalDateTime getStartTimestampDateTime() {
		try {
			java.util.Date date = TopicDisplaySettings.parseTimestampInput(settings.getTopic(), startTimestampField.getText());
			return java.time.LocalDateTime.ofInstant(date.toInstant(), TopicDisplaySettings.getTimestampZoneId(settings.getTopic()));
		} catch (Exception ex) {
			return java.time.LocalDateTime.now(TopicDisplaySettings.getTimestampZoneId(settings.getTopic())).minusMinutes(5);
		}
	}
	
	/**
	 * The chooser starts in the typed directory when the field is not blank and shows directories
	 * only. On approval, a non-null selection replaces the field with its absolute path.
	 */
	protected void open() {
	    String file = directoryField.getText();

	    JFileChooser chooser = (file == null || file.trim().length() < 1) ? new JFileChooser() : new JFileChooser(file);
		chooser.setApproveButtonText(I18NHelper.getUIString("commonui_open"));
		chooser.setDialogTitle(I18NHelper.getUIString("commonui_openfile"));
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		if (chooser.showDialog(this, I18NHelper.getUIString("commonui_openfile")) == JFileChooser.APPROVE_OPTION) {
			File outputFile = chooser.getSelectedFile();
			if (outputFile != null)
				directoryField.setText(outputFile.getAbsolutePath());
		}
	}	

}
