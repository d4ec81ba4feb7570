/*
 * Lets the user supply a message key or value in one of three ways: no value, a file path picked
 * through a chooser, or text typed into a monospace area. Changing the entry-type combo runs
 * entryTypeChanged. That method shows or hides the matching controls, stores the choice back on
 * the topic in its key or value slot, and fires TEXT_AREA_VISIBLE_PROPERTY so containers can react
 * to the change in size. For schema types, when a topic is present, the sample button fills the
 * text area through SchemaSampleGenerator. It first asks which Protobuf message to use when there
 * are several. getValue turns the current state into bytes for the caller.
 */
package com.talribex.ui;

import com.talribex.common.FileUtils;
import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.enums.AddMessageType;
import com.talribex.enums.MessageEntryMethod;
import com.talribex.generator.SchemaSampleGenerator;
import com.talribex.model.Topic;
import com.talribex.ui.common.QuickHelpButton;
import com.talribex.ui.common.SoloComboBox;
import com.talribex.ui.common.UIUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A panel that combines a combo-box that allows entering and editing a data value, either as binary bytes
 * (enter file path) or from a textual form to bytes. The panel may/may not have the text area visible
 * depending on the chosen entry type.
 */
public class MessagePanel extends JPanel
{
	/**
	 * Used only to log failures when generating a schema sample.
	 */
	private static Logger LOG = LoggerFactory.getLogger(MessagePanel.class);
    /**
     * Fired with the old and new visibility of the text area whenever the entry type changes.
     */
    public static final String TEXT_AREA_VISIBLE_PROPERTY = "textAreaVisible";

    /**
     * Starting folder for the file chooser; when it is null or blank, the chooser opens in its
     * default location.
     */
    private String directory = null;

    protected JTextArea textArea;
    protected JScrollPane textScrollPane;
    protected JButton openButton;
    protected QuickHelpButton entryTypeHelpButton;
    protected JButton schemaSampleButton;
    protected JTextField fileField;
    protected SoloComboBox<AddMessageType> typeCombo;
    protected MessageEntryMethod entryMethod;
    protected Topic topic;
    /**
     * True when this panel edits the message key, false for the value; this decides which topic
     * slot is read and written, and which schema is used for samples.
     */
    protected boolean key;
    /**
     * Stays false while the constructor runs, so the first entryTypeChanged call does not write
     * the initial selection back to the topic.
     */
    private boolean initialized = false;

    public MessagePanel(MessageEntryMethod entryMethod, AddMessageType addMessageType, Topic topic, boolean key)
    {
    	this.topic = topic;
    	this.key = key;

        GridBagConstraints c = new GridBagConstraints();
		JPanel upperPanel = new JPanel(new GridBagLayout());
		this.entryMethod = entryMethod;

		typeCombo = new SoloComboBox<AddMessageType>();
		typeCombo.addItem(AddMessageType.NO_VALUE);
		typeCombo.addItem(AddMessageType.FROM_FILE);
		typeCombo.addItem(AddMessageType.HEX);
		typeCombo.addItem(AddMessageType.STRING);
		typeCombo.addItem(AddMessageType.AVRO);
		typeCombo.addItem(AddMessageType.PROTOBUF);
		typeCombo.addItem(AddMessageType.JSON_SCHEMA);
		// The type stored on the topic wins over addMessageType; the parameter applies only when
		// there is no topic or no stored type.
		typeCombo.setSelectedItem(getInitialMessageType(addMessageType));

		ImageIcon openIcon = IconHelper.getFileOpen();
		fileField = new JTextField();
		openButton = UIUtils.setQueryPanelButton(new JButton(openIcon));
		// The button is as tall as the text field's preferred height, and as wide as the icon plus
		// 10 px of padding.
		openButton.setPreferredSize(new Dimension(openIcon.getIconWidth()+10, (int) fileField.getPreferredSize().getHeight()));
		openButton.setToolTipText(I18NHelper.getUIString("messagepanel_openbutton_tooltip"));
		openButton.addActionListener(Event -> open());

        // The help key reflects the initial selection; entryTypeChanged updates it on each later
        // change.
        entryTypeHelpButton = new QuickHelpButton(this, getEntryTypeHelpKey());
        schemaSampleButton = new JButton(IconHelper.getSubject());
        schemaSampleButton.setToolTipText(I18NHelper.getUIString("addmessagedialog_generate_sample_from_schema"));
        schemaSampleButton.setBorderPainted(false);
        schemaSampleButton.addActionListener(Event -> generateSchemaSample());

        // One constraints object serves every cell; GridBagLayout copies the constraints on each
        // add, so changing weights between adds affects only later cells.
        c.weightx = 0.2; c.weighty = 0.1; c.anchor = GridBagConstraints.NORTH;
        c.insets = new Insets(2,0,2,4); c.gridwidth=1; c.fill = GridBagConstraints.HORIZONTAL;
        upperPanel.add(new JLabel(I18NHelper.getUIString("messagepanel_entry_type")), c);
        c.weightx = 0.35; upperPanel.add(typeCombo, c);
        c.weightx = 0.01; c.fill = GridBagConstraints.NONE;
        upperPanel.add(entryTypeHelpButton, c);
        upperPanel.add(schemaSampleButton, c);

        c.weightx = 1.0; c.fill = GridBagConstraints.HORIZONTAL;
        upperPanel.add(fileField, c);
        c.weightx = 0.1;
        upperPanel.add(openButton, c);
        // REMAINDER makes each of the next two adds, the upper panel and then the scroll pane,
        // fill a whole row of the outer layout, which stacks the text area below the controls.
        c.gridwidth = GridBagConstraints.REMAINDER;

		textArea = new JTextArea();
		textScrollPane = new JScrollPane(textArea);

		UIUtils.setMonospaceFont(textArea);

		c.anchor = GridBagConstraints.NORTH;

        setLayout(new GridBagLayout());
        c.fill = GridBagConstraints.HORIZONTAL; c.weighty=0.1;
        c.weightx = 1.0;
        add(upperPanel, c);
		c.fill = GridBagConstraints.BOTH; c.weighty = 1.0;

		add(textScrollPane, c);
        // The listener is attached after all controls exist, and entryTypeChanged is called once
        // by hand to apply visibility for the initial selection.
        typeCombo.addActionListener((ev) -> entryTypeChanged());
		entryTypeChanged();
        initialized = true;
	}

	protected void entryTypeChanged()
    {
	    // Captured before any toggling, so the property change carries the old and new states;
	    // listeners are only notified when the two differ.
	    boolean wasTextAreaVisible = textScrollPane.isVisible();
	    boolean file = isFile();
        boolean noValue = isNoValue();
        AddMessageType selectedType = (AddMessageType)typeCombo.getSelectedItem();
        boolean schemaType = selectedType != null && selectedType.isSchemaType();
        entryTypeHelpButton.setHelpKey(getEntryTypeHelpKey());
        entryTypeHelpButton.setVisible(!noValue);
        entryTypeHelpButton.setEnabled(!noValue);
        // Needs a manual schema type and a non-null topic, because the generator is given the
        // topic to build the sample from.
        schemaSampleButton.setVisible(!file && !noValue && schemaType && topic != null);
        schemaSampleButton.setEnabled(!file && !noValue && schemaType && topic != null);

        openButton.setVisible(file);
        openButton.setEnabled(file);
        fileField.setVisible(file);
        fileField.setEnabled(file);
        fileField.setEditable(file);
        // Both the text area and the file controls are hidden for NO_VALUE.
        textArea.setEnabled(!file && !noValue);
        textScrollPane.setVisible(!file && !noValue);

        if (initialized)
        {
            setTopicMessageType(selectedType);
        }
        firePropertyChange(TEXT_AREA_VISIBLE_PROPERTY, wasTextAreaVisible, textScrollPane.isVisible());

        revalidate();
        repaint();
    }

    private AddMessageType getInitialMessageType(AddMessageType defaultType)
    {
        // For example, with key true and a topic whose stored key type is HEX, the combo starts on
        // HEX, whatever the constructor argument was.
        AddMessageType type = getTopicMessageType();
        return type == null ? defaultType : type;
    }

    private AddMessageType getTopicMessageType()
    {
        if (topic == null)
        {
            return null;
        }
        return key ? topic.getAddMessageKeyType() : topic.getAddMessageValueType();
    }

    private void setTopicMessageType(AddMessageType type)
    {
        if (topic == null)
        {
            return;
        }
        if (key)
        {
            topic.setAddMessageKeyType(type);
        }
        else
        {
            topic.setAddMessageValueType(type);
        }
    }

    private String getEntryTypeHelpKey()
    {
        // Any other selection, including STRING, NO_VALUE or null, falls through to the string
        // help key.
        AddMessageType selectedType = (AddMessageType)typeCombo.getSelectedItem();
        if (AddMessageType.FROM_FILE.equals(selectedType))   return "quickhelp_addmessage_from_file";
        if (AddMessageType.HEX.equals(selectedType))         return "quickhelp_addmessage_hex";
        if (AddMessageType.AVRO.equals(selectedType))        return "quickhelp_addmessage_avro";
        if (AddMessageType.PROTOBUF.equals(selectedType))    return "quickhelp_addmessage_protobuf";
        if (AddMessageType.JSON_SCHEMA.equals(selectedType)) return "quickhelp_addmessage_json_schema";
        return "quickhelp_addmessage_string";
    }

    private void generateSchemaSample()
    {
        try
        {
            AddMessageType type = (AddMessageType)typeCombo.getSelectedItem();
            // For a non-Protobuf type this returns null and generation goes on; for Protobuf, null
            // means the user cancelled the picker, so the text area is left unchanged.
            String protobufMessageName = selectProtobufMessage(type, key);
            if (AddMessageType.PROTOBUF.equals(type) && protobufMessageName == null)
            {
                return;
            }
            textArea.setText(SchemaSampleGenerator.generateSample(topic, key, type, protobufMessageName));
        }
        catch (Exception ex)
        {
            // Any failure, including one from the Protobuf name lookup, is logged and then
            // reported to the user with the exception's message.
            LOG.warn("Error generating schema sample", ex);
            MessageDialog.showErrorDialog(this, ex.getMessage(), "commonui_error");
        }
    }

    /**
     * Returns null for non-Protobuf types. For Protobuf it returns "" without asking when there
     * are zero or one top-level messages. With two or more, such as [A, B], it shows a picker with
     * A preselected and returns the chosen name, or null if the picker is cancelled.
     */
    private String selectProtobufMessage(AddMessageType type, boolean key) throws Exception
    {
        if (!AddMessageType.PROTOBUF.equals(type))
        {
            return null;
        }
        List<String> messageNames = SchemaSampleGenerator.getProtobufTopLevelMessageNames(topic, key);
        if (messageNames.size() <= 1)
        {
            return "";
        }
        Object selected = JOptionPane.showInputDialog(this,
            I18NHelper.getUIString("generatedatadialog_select_protobuf_message_prompt"),
            I18NHelper.getUIString("generatedatadialog_select_protobuf_message_title"),
            JOptionPane.QUESTION_MESSAGE,
            null,
            messageNames.toArray(),
            messageNames.get(0));
        return selected == null ? null : selected.toString();
    }

    private void open()
	{
		File temp = openInt(this);
		if (null==temp) return;
		// The path is stored as text only; the file is read later by getValue.
		fileField.setText(temp.getAbsolutePath());
	}


    /**
     * Returns the chosen file only when it exists. An approved but missing file gets an error
     * dialog and null, and cancel or any other outcome also gives null.
     */
    protected File openInt(Component parent)
	{
		JFileChooser chooser = null;
		if (null==directory || directory.trim().length()<1)
	    {
	    	chooser = new JFileChooser();
	    }
	    else
	    {
	    	chooser = new JFileChooser(directory);
	    }

	    chooser.setApproveButtonText(I18NHelper.getUIString("commonui_open"));
		chooser.setDialogTitle(I18NHelper.getUIString("commonui_openfile"));
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);

		switch(chooser.showDialog(parent, I18NHelper.getUIString("commonui_openfile")))
		{
		case JFileChooser.APPROVE_OPTION:
			File MyFile = chooser.getSelectedFile();
			if (null!=MyFile)
			{
				if (!MyFile.exists())
				{
					JOptionPane.showMessageDialog(parent, I18NHelper.getUIString("messagepanel_filedoesnotexist"),
                                    I18NHelper.getUIString("messagepanel_openingfailed"), JOptionPane.ERROR_MESSAGE);
				}
				else
				{
					return MyFile;
				}
			}
			else
			{
				return null;
			}
			break;
		case JFileChooser.CANCEL_OPTION:
		default:
			break;
		}
		return null;
	}

    public boolean isFile()
    {
        return AddMessageType.FROM_FILE.equals(typeCombo.getSelectedItem());
    }
    public boolean isNoValue()
    {
        return AddMessageType.NO_VALUE.equals(typeCombo.getSelectedItem());
    }
    /**
     * True for every type except FROM_FILE and NO_VALUE, including when nothing is selected.
     */
    public boolean isManual()
    {
        return !isFile() && !isNoValue();
    }
    public boolean isTextAreaVisible()
    {
        return textScrollPane.isVisible();
    }

    public AddMessageType getSelectedType()
    {
        // Returns null for the file and no-value modes, so callers only see a type for typed-in
        // text.
        return isManual() ? (AddMessageType)typeCombo.getSelectedItem() : null;
    }
    /**
     * Returns null for NO_VALUE. For every manual type, HEX included, it returns the area's text
     * as UTF-8 bytes with no parsing. Otherwise it reads the file at the entered path, throwing a
     * localized exception when the path is blank or the file is missing.
     */
    public byte[] getValue() throws Exception
    {
        if (isNoValue())
        {
            return null;
        }
        if (isManual())
        {
            return textArea.getText().getBytes(StandardCharsets.UTF_8);
        }
        else
        {
            String fileName = fileField.getText();
            if (StringUtils.allWhitespace(fileName))
            {
                throw I18NHelper.createException("messagepanel_no_file_specified");
            }
            if (!FileUtils.fileExists(fileName))
            {
                throw I18NHelper.createException("umessages", "messagepanel_filedoesnotexist_name", fileName);
            }
            return FileUtils.readBinaryFile(fileName);
        }
    }
}
