/*
 * Swing panel for the import options: a source directory picker, checkboxes and file-name patterns
 * for keys and values, and a partition selection list. load fills the widgets from user settings
 * and the shared ImportSettings wrappers. save checks every input and, only if all checks pass,
 * writes the values back to user settings. createProjectSettings and applyProjectSettings convert
 * between the widgets and an ImportProjectSettings object, the form used by saved settings files.
 * Checkbox changes switch whether the matching pattern field can be edited.
 */
package com.talribex.importer;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.common.UserSettings;
import com.talribex.export.PartitionWrapper;
import com.talribex.ui.IconHelper;
import com.talribex.ui.common.QuickHelpButton;
import com.talribex.ui.common.UIUtils;

import java.awt.Dimension;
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
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ImportSettingsPanel extends JPanel{

	protected JDialog parentDialog;
	protected UserSettings userSettings;
	
	protected ImportSettings settings;
	
	protected JTextField		directoryField;

    protected JCheckBox         importKeyCheck;
    protected JTextField        keyPatternField;
    protected JCheckBox         importValueCheck;
    protected JTextField        valuePatternField;
	protected ImportPartitionsPanel partitionsPanel;

	public ImportSettingsPanel(final JDialog parentDialog, ImportSettings settings) {
		this.parentDialog = parentDialog;
		this.settings = settings;
		userSettings = Environment.getEnv().getUserSettings();

		// One constraints object is reused for every add. GridBagLayout clones it on each add, so
		// the order of the assignments between adds decides the layout.
		GridBagConstraints constraints = new GridBagConstraints();

        JPanel sourcePanel = new JPanel(new GridBagLayout());
        ImageIcon openIcon = IconHelper.getFileOpen();
        JButton openButton = UIUtils.setQueryPanelButton(new JButton(openIcon));

        sourcePanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_source_directory")));

        directoryField = new JTextField("");
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.weightx = 0.1;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridwidth = 1;
        // This value overrides the 0.1 set just above, so the directory field takes all the extra
        // width of its row.
        constraints.weightx = 1;
        sourcePanel.add(directoryField, constraints);
        constraints.weightx = 0.1;
        constraints.fill = GridBagConstraints.NONE;
        // REMAINDER ends the row, so the open button sits to the right of the field, and with fill
        // NONE it keeps its preferred size.
        constraints.gridwidth = GridBagConstraints.REMAINDER;

        // The button is given the icon width plus 10 pixels and the text field's height, so the
        // two line up in one row.
        openButton.setPreferredSize(new Dimension(openIcon.getIconWidth() + 10, (int)directoryField.getPreferredSize().getHeight()));
        openButton.setToolTipText(I18NHelper.getUIString("exportdialog_openbutton_tooltip"));
        openButton.addActionListener(Event -> open());
        sourcePanel.add(openButton, constraints);

		JPanel messagesPanel = new JPanel(new GridBagLayout());
		messagesPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_messages")));

		// Each row of the messages panel has four cells: checkbox, label, pattern field and help
		// button. The help button uses gridwidth REMAINDER to end the row.
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = 1;

		importKeyCheck = new JCheckBox(I18NHelper.getUIString("importdialog_import_key"));
		// A ChangeListener fires on any change to the button model, including hover and press, so
		// setButtons just recomputes both fields every time.
		importKeyCheck.addChangeListener(Event -> setButtons());
        messagesPanel.add(importKeyCheck, constraints);

		messagesPanel.add(new JLabel(I18NHelper.getUIString("importdialog_key_pattern")), constraints);

		keyPatternField = new JTextField();
		messagesPanel.add(keyPatternField, constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
		// The small weight keeps the help button from taking extra width.
		constraints.weightx = 0.01;
		messagesPanel.add(new QuickHelpButton(this, "quickhelp_import_pattern"), constraints);

		importValueCheck = new JCheckBox(I18NHelper.getUIString("importdialog_import_value"));
		importValueCheck.addChangeListener(Event -> setButtons());
        constraints.gridwidth = 1;
		messagesPanel.add(importValueCheck, constraints);

		constraints.weightx = 1.0;
		messagesPanel.add(new JLabel(I18NHelper.getUIString("importdialog_value_pattern")), constraints);

		valuePatternField = new JTextField();
		messagesPanel.add(valuePatternField, constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.weightx = 0.01;
		messagesPanel.add(new QuickHelpButton(this, "quickhelp_import_pattern"), constraints);

		partitionsPanel = new ImportPartitionsPanel();

		setLayout(new GridBagLayout());
		constraints.fill = GridBagConstraints.HORIZONTAL;
		// The source and messages panels get almost no extra height, and the partitions panel,
		// added with weighty 1.0 and fill BOTH, takes the rest.
		constraints.weighty = 0.01;
		constraints.gridwidth = GridBagConstraints.REMAINDER;

        add(sourcePanel, constraints);
		add(messagesPanel, constraints);
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		add(partitionsPanel, constraints);
		
		// Selects the value checkbox by default. load or applyProjectSettings later set it from
		// stored values.
		init();
	}

	/**
	 * A pattern field can be edited only while its checkbox is ticked.
	 */
	private void setButtons(){
		keyPatternField.setEditable(importKeyCheck.isSelected());
		valuePatternField.setEditable(importValueCheck.isSelected());
	}

	private void init(){
		importValueCheck.setSelected(true);
	}
	
	/**
	 * The partition list comes from settings.getWrappers(), which stays empty until a topic has
	 * been set. A stored relative directory is shown as an absolute path resolved against the
	 * working directory.
	 */
	public void load(){
		String directory = userSettings.getStringSetting("dataimport_source_dir");
		
		partitionsPanel.setWrappers(settings.getWrappers());
		directoryField.setText(StringUtils.allWhitespace(directory) ? "" : new File(directory).getAbsolutePath());
		keyPatternField.setText(userSettings.getStringSetting("dataimport_key_file_pattern"));
		valuePatternField.setText(userSettings.getStringSetting("dataimport_value_file_pattern"));
		importKeyCheck.setSelected(userSettings.getBooleanSetting("dataimport_import_key"));
		importValueCheck.setSelected(userSettings.getBooleanSetting("dataimport_import_value"));
	}
	
	/**
	 * The checks run in this order: at least one of key or value; a non-blank pattern containing
	 * #sid# for each ticked box; a non-blank directory that exists and is a directory; and at
	 * least one selected partition. User settings are written only after all checks pass, so a
	 * failure leaves them unchanged.
	 */
	public void save() throws Exception{
		if (!(importKeyCheck.isSelected() || importValueCheck.isSelected()))
			throw new Exception(I18NHelper.getUIString("importdialog_no_key_or_message"));

		if (importKeyCheck.isSelected()){
			if (StringUtils.allWhitespace(keyPatternField.getText()))
				throw new Exception(I18NHelper.getUIString("importdialog_no_key_pattern"));

			if (!validPattern(keyPatternField.getText()))
				throw new Exception(I18NHelper.getUIString("importdialog_invalid_key_pattern"));
		}
		if (importValueCheck.isSelected()){
			if (StringUtils.allWhitespace(valuePatternField.getText()))
				throw new Exception(I18NHelper.getUIString("importdialog_no_value_pattern"));

			if (!validPattern(valuePatternField.getText()))
				throw new Exception(I18NHelper.getUIString("importdialog_invalid_value_pattern"));
		}
		if (StringUtils.allWhitespace(directoryField.getText())) 
			throw new Exception(I18NHelper.getUIString("importdialog_nofileselected"));

		// Paths.get throws an unchecked InvalidPathException for text that is not a legal path,
		// and it passes out of save unwrapped.
		Path p = Paths.get(directoryField.getText());

		if (!Files.exists(p))
			throw new Exception(I18NHelper.getUIString("importdialog_folder_doesnot_exists"));

		if (!Files.isDirectory(p))
			throw new Exception(I18NHelper.getUIString("importdialog_folder_not_folder"));

		List<PartitionWrapper> temp = getSelectedPartitions(); 
		if (temp.size() < 1)
			throw new Exception(I18NHelper.getUIString("importdialog_nopartitionselected"));
		
		userSettings.getSetting("dataimport_import_key").setNewValue(importKeyCheck.isSelected());
		userSettings.getSetting("dataimport_import_value").setNewValue(importValueCheck.isSelected());
		
		// The raw field text is stored, not the absolute form that load displays.
		userSettings.getSetting("dataimport_source_dir").setNewValue(directoryField.getText());
		userSettings.getSetting("dataimport_key_file_pattern").setNewValue(keyPatternField.getText());
		userSettings.getSetting("dataimport_value_file_pattern").setNewValue(valuePatternField.getText());
	}
	
	public List<PartitionWrapper> getSelectedPartitions(){
		return partitionsPanel.getSelectedPartitions();
	}

	/**
	 * Unlike save, this runs no checks and writes nothing to user settings. It copies the widget
	 * state as it stands and takes the topic from the shared ImportSettings.
	 */
	public ImportProjectSettings createProjectSettings() {
		ImportProjectSettings ret = new ImportProjectSettings();

		List<Long> selectedPartitionIds = new ArrayList<Long>();
		for (PartitionWrapper wrapper : getSelectedPartitions())
			selectedPartitionIds.add(wrapper.getId());

		ret.setDestinationTopic(settings.getTopic());
		ret.setSourceDirectory(directoryField.getText());
		ret.setImportKey(importKeyCheck.isSelected());
		ret.setKeyPattern(keyPatternField.getText());
		ret.setImportValue(importValueCheck.isSelected());
		ret.setValuePattern(valuePatternField.getText());
		ret.setSelectedPartitionIds(selectedPartitionIds);

		return ret;
	}

	public void applyProjectSettings(ImportProjectSettings projectSettings) throws Exception {
		// The topic must be set first so the wrapper list belongs to that topic before the stored
		// partition ids are selected in it.
		settings.setTopic(projectSettings.getDestinationTopic());
		
		partitionsPanel.setWrappers(settings.getWrappers());
		partitionsPanel.selectPartitions(projectSettings.getSelectedPartitionIds());

		directoryField.setText(projectSettings.getSourceDirectory());
		importKeyCheck.setSelected(projectSettings.isImportKey());
		keyPatternField.setText(projectSettings.getKeyPattern());
		importValueCheck.setSelected(projectSettings.isImportValue());
		valuePatternField.setText(projectSettings.getValuePattern());
		// setSelected fires a change event only when the state actually changes, so this explicit
		// call makes sure the pattern fields' editability matches the loaded checkboxes.
		setButtons();
	}
	
	/**
	 * A plain substring test: "msg_#sid#.bin" passes, while "msg_sid.bin" fails.
	 */
	protected boolean validPattern(String s){ 
		//must contain at least #sid#. 
		if (s.contains("#sid#"))
			return true;
		return false;
	}

	/**
	 * The chooser opens at the directory in the text field when that is non-blank and lets the
	 * user pick directories only. Only the approve button changes the field, so cancelling keeps
	 * the current text.
	 */
	protected void open() {
		JFileChooser chooser = null;
		String file = directoryField.getText();

		if (file == null || file.trim().length() < 1)
			chooser = new JFileChooser();
		else
			chooser = new JFileChooser(file);

		chooser.setApproveButtonText(I18NHelper.getUIString("commonui_open"));
		chooser.setDialogTitle(I18NHelper.getUIString("commonui_openfile"));
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		switch (chooser.showDialog(this, I18NHelper.getUIString("commonui_openfile"))) {
			case JFileChooser.APPROVE_OPTION:
				File outputFile = chooser.getSelectedFile();
				if (null != outputFile)
					directoryField.setText(outputFile.getAbsolutePath());
				break;
			default:
				break;
		}
	}
}
