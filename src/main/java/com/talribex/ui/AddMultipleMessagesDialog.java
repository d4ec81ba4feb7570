/*
 * Builds a modal dialog that adds many messages to one topic in a single send, read from a text
 * area where each line carries a key, a value, or both. init lays out the partition, line-type,
 * separator and key/value entry-type controls. updateVisibility shows only the rows the chosen
 * line type uses and points each help button at matching help text. generateSamples fills the text
 * area from the topic's schemas, asking which protobuf message to use when several exist. save
 * checks the separator, lets messagePanel parse the text, then sends the keys and values with the
 * headers through topic.addMessages.
 */
package com.talribex.ui;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.enums.AddMessageType;
import com.talribex.enums.MultiMessageLineType;
import com.talribex.generator.SchemaSampleGenerator;
import com.talribex.model.Partition;
import com.talribex.model.Topic;
import com.talribex.ui.common.PartitionSelectionCombo;
import com.talribex.ui.common.QuickHelpButton;
import com.talribex.ui.common.SoloComboBox;
import com.talribex.ui.common.SoloTabbedPane;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.apache.kafka.common.header.Header;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddMultipleMessagesDialog extends JDialog {
  /**
   * Settings name under which wantToExit stores the dialog geometry and the constructor restores
   * it.
   */
  private static final String dialogKey = "add_multiple_messages";
  private static final Logger LOG = LoggerFactory.getLogger(AddMultipleMessagesDialog.class);
  
  protected Topic topic;
  protected Partition partition;
  
  private MultiMessagePanel messagePanel;
  private HeaderPanel headerPanel;
  private LineTypeCombo lineTypeCombo;
  private PartitionSelectionCombo partitionCombo;
  private JTextField separatorField;
  private SoloComboBox<AddMessageType> keyTypeCombo;
  private SoloComboBox<AddMessageType> valueTypeCombo;
  
  private QuickHelpButton keyHelpButton;
  private QuickHelpButton valueHelpButton;
  
  private JLabel keyTypeLabel;
  private JLabel valueTypeLabel;
  private JLabel separatorLabel;
  
  private JPanel keyTypePanel;
  private JPanel valueTypePanel;
  
  AddMultipleMessagesDialog(Frame parent, Partition partition) {
    this(parent, partition.getTopic(), partition);
  }
  
  AddMultipleMessagesDialog(Frame parent, Topic topic, Partition partition) {
    super(parent, I18NHelper.getUIString("add_multiple_messages_dialog_title"), true);
    
    this.topic = topic;
    this.partition = partition;
    
    // Failures while building are printed to standard error and not rethrown, so a partly built
    // dialog can still be returned.
    try {
      init();
      pack();
      Environment.getEnv().getUserSettings().loadDialog(this, dialogKey, .6, parent);
      
      addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosing(WindowEvent ev) {
          wantToExit();
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Common close path for the window close button and Cancel; unlike Escape, it stores the
   * geometry before disposing.
   */
  private void wantToExit() {
    if(!StringUtils.allWhitespace(dialogKey)) {
      Environment.getEnv().getUserSettings().saveDialog(dialogKey, this);
    }
    dispose();
  }
  
  protected void init() throws Exception {
    getRootPane().registerKeyboardAction(Event -> {
          dispose();
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), 
            JComponent.WHEN_IN_FOCUSED_WINDOW);

        
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
        
    JButton okButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_okbutton"));
    JButton cancelButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_cancelbutton"));
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);
    
    okButton.addActionListener((ActionEvent e)-> {
      save();
    });
    cancelButton.addActionListener((ActionEvent e)-> {
      wantToExit();
    });
    
    GridBagConstraints constraints = new GridBagConstraints();
    
    JPanel optionsPanel = new JPanel(new GridBagLayout());
    optionsPanel.setBorder(BorderFactory.createTitledBorder(
        I18NHelper.getUIString("commonui_options")));
    
    constraints.weightx = 1.0;
    constraints.weighty = .01;
    constraints.anchor = GridBagConstraints.NORTH;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.insets = new Insets(2, 2, 2, 2);
    
    constraints.gridwidth = 1;
    partitionCombo = new PartitionSelectionCombo(topic, partition);
    optionsPanel.add(new JLabel(I18NHelper.getUIString("commonui_partition")), constraints);
    constraints.gridwidth = GridBagConstraints.REMAINDER; // last in row
    optionsPanel.add(partitionCombo, constraints);
     
    constraints.weightx = 1.0;
    constraints.weighty = .01;
    constraints.anchor = GridBagConstraints.NORTH;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.insets = new Insets(2, 2, 2, 2);
    
    constraints.gridwidth = 1;
    lineTypeCombo = new LineTypeCombo();
    optionsPanel.add(new JLabel(I18NHelper.getUIString("add_multiple_messages_dialog_each_line")), constraints);
    constraints.gridwidth = GridBagConstraints.REMAINDER; // last in row
    optionsPanel.add(lineTypeCombo, constraints);
    
    // Selected before the listener is attached, so this choice triggers no updateVisibility while
    // the labels and panels that method touches do not exist yet.
    lineTypeCombo.setSelectedItem(MultiMessageLineType.KEYS_VALUES);
    lineTypeCombo.addActionListener(evt->updateVisibility());
    
    constraints.gridwidth = 1;
    separatorField = new JTextField();
    separatorLabel = new JLabel(I18NHelper.getUIString("add_multiple_messages_dialog_separator"));
    optionsPanel.add(separatorLabel, constraints);
    constraints.gridwidth = GridBagConstraints.REMAINDER; // last in row
    optionsPanel.add(separatorField, constraints);
    // Prefilled separator; save rejects a blank one when the line type has both key and value.
    separatorField.setText("#");
    
    keyTypeLabel = new JLabel(I18NHelper.getUIString("commonui_key"));
    // The key type combo and its help button share this sub-panel, so updateVisibility hides or
    // shows both with one call on keyTypePanel.
    keyTypePanel = new JPanel(new GridBagLayout());
    GridBagConstraints keyConstraints = new GridBagConstraints();
    keyConstraints.fill = GridBagConstraints.HORIZONTAL;
    keyConstraints.weightx = 1.0;
    keyConstraints.gridwidth = 1;
    keyConstraints.insets = new Insets(0, 0, 0, 2);
    keyTypeCombo = new SoloComboBox<>();
    keyTypeCombo.addItem(AddMessageType.STRING);
    keyTypeCombo.addItem(AddMessageType.HEX);
    keyTypeCombo.addItem(AddMessageType.AVRO);
    keyTypeCombo.addItem(AddMessageType.PROTOBUF);
    keyTypeCombo.addItem(AddMessageType.JSON_SCHEMA);
    keyTypePanel.add(keyTypeCombo, keyConstraints);
    // Help starts on the STRING text, and updateVisibility replaces it with the text for the
    // actual selection.
    keyHelpButton = new QuickHelpButton(this, getEntryTypeHelpKey(AddMessageType.STRING));
    keyConstraints.fill = GridBagConstraints.NONE;
    keyConstraints.weightx = 0.01;
    keyConstraints.insets = new Insets(0, 2, 0, 2);
    keyTypePanel.add(keyHelpButton, keyConstraints);
    constraints.gridwidth = 1;
    optionsPanel.add(keyTypeLabel, constraints);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    optionsPanel.add(keyTypePanel, constraints);
    
    valueTypeLabel = new JLabel(I18NHelper.getUIString("commonui_value"));
    // Mirrors the key sub-panel, offering the same five entry types for values.
    valueTypePanel = new JPanel(new GridBagLayout());
    GridBagConstraints valConstraints = new GridBagConstraints();
    valConstraints.fill = GridBagConstraints.HORIZONTAL;
    valConstraints.weightx = 1.0;
    valConstraints.gridwidth = 1;
    valConstraints.insets = new Insets(0, 0, 0, 2);
    valueTypeCombo = new SoloComboBox<>();
    valueTypeCombo.addItem(AddMessageType.STRING);
    valueTypeCombo.addItem(AddMessageType.HEX);
    valueTypeCombo.addItem(AddMessageType.AVRO);
    valueTypeCombo.addItem(AddMessageType.PROTOBUF);
    valueTypeCombo.addItem(AddMessageType.JSON_SCHEMA);
    valueTypePanel.add(valueTypeCombo, valConstraints);
    valueHelpButton = new QuickHelpButton(this, getEntryTypeHelpKey(AddMessageType.STRING));
    valConstraints.fill = GridBagConstraints.NONE;
    valConstraints.weightx = 0.01;
    valConstraints.insets = new Insets(0, 2, 0, 2);
    valueTypePanel.add(valueHelpButton, valConstraints);
    constraints.gridwidth = 1;
    optionsPanel.add(valueTypeLabel, constraints);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    optionsPanel.add(valueTypePanel, constraints);
    
    // These listeners are attached only after every control that updateVisibility touches exists,
    // so the setSelectedItem calls below can safely reach it.
    keyTypeCombo.addActionListener(evt->updateVisibility());
    valueTypeCombo.addActionListener(evt->updateVisibility());
    
    // Preselects entry types from the topic's key and value decoders.
    keyTypeCombo.setSelectedItem(
        getDefaultMessageType(topic.getKeyDecoder()));
    valueTypeCombo.setSelectedItem(
        getDefaultMessageType(topic.getValueDecoder()));
    
    // Both labels keep gridwidth REMAINDER, so the empty label and the description each take a
    // whole row below the type settings.
    optionsPanel.add(new JLabel(), constraints);
    optionsPanel.add(new JLabel(I18NHelper.getUIString("add_multiple_messages_dialog_options_desc")), constraints);
    
    messagePanel = new MultiMessagePanel();
    messagePanel.setBorder(BorderFactory.createTitledBorder(
        I18NHelper.getUIString("commonui_data")));
    
    // The message panel calls back into generateSamples, which reads this dialog's current option
    // values.
    messagePanel.setGenerateSampleCallback(()->generateSamples());
    
    JPanel controlPanel = new JPanel(new GridBagLayout());
    // constraints still has gridwidth REMAINDER, so options and data stack in separate rows;
    // weighty 0.1 against 1.0 gives most extra height to the data area.
    constraints.weighty = .1;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    controlPanel.add(optionsPanel, constraints);
    constraints.weighty = 1.0;
    constraints.fill = GridBagConstraints.BOTH;
    controlPanel.add(messagePanel, constraints);
    
    headerPanel = new HeaderPanel(this);
    
    SoloTabbedPane tabbedPane = new SoloTabbedPane();
    
    tabbedPane.add(I18NHelper.getUIString("commonui_contents"), controlPanel);
    tabbedPane.add(I18NHelper.getUIString("commonui_headers"), headerPanel);
        
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(tabbedPane, BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    
    getRootPane().setDefaultButton(okButton);
    
    // Applies the initial line type, since KEYS_VALUES was selected before its listener existed.
    updateVisibility();
  }
  
  /**
   * hasKey and hasMessage drive the key and value rows, and hasBoth drives the separator row. Help
   * keys are refreshed only for the rows being shown, then the dialog is laid out again.
   */
  private void updateVisibility() {
    MultiMessageLineType lineType = lineTypeCombo.getSelectedType();
    
    boolean showKeySetting = lineType.hasKey();
    boolean showValueSetting = lineType.hasMessage();
    
    keyTypeLabel.setVisible(showKeySetting);
    keyTypePanel.setVisible(showKeySetting);
    
    valueTypeLabel.setVisible(showValueSetting);
    valueTypePanel.setVisible(showValueSetting);
    
    boolean showSeparator = lineType.hasBoth();
    separatorLabel.setVisible(showSeparator);
    separatorField.setVisible(showSeparator);
    
    if(showKeySetting) {
      keyHelpButton.setHelpKey(this.getEntryTypeHelpKey((AddMessageType)keyTypeCombo.getSelectedItem()));
    }
    
    if(showValueSetting) {
      valueHelpButton.setHelpKey(this.getEntryTypeHelpKey((AddMessageType)valueTypeCombo.getSelectedItem()));
    }
    
    revalidate();
    repaint();
  }
  
  /**
   * The constant is the receiver of equals, so null is accepted and, like STRING, falls through to
   * the string help text.
   */
  private String getEntryTypeHelpKey(AddMessageType selectedType) {
    if(AddMessageType.HEX.equals(selectedType)) {
      return "quickhelp_addmessage_hex";
    }
    if(AddMessageType.AVRO.equals(selectedType)) {
      return "quickhelp_addmessage_avro";
    }
    if(AddMessageType.PROTOBUF.equals(selectedType)) {
      return "quickhelp_addmessage_protobuf";
    }
    if(AddMessageType.JSON_SCHEMA.equals(selectedType)) {
      return "quickhelp_addmessage_json_schema";
    }
    return "quickhelp_addmessage_string";
  }
  
  /**
   * sep is empty when the separator field is hidden. An early return leaves the text area
   * unchanged; any failure is logged and its message shown as an error.
   */
  private void generateSamples() {
    try {
      MultiMessageLineType lineType = lineTypeCombo.getSelectedType();
      AddMessageType keyType = keyTypeCombo.isVisible() ? 
          (AddMessageType)keyTypeCombo.getSelectedItem() :
          null;
      AddMessageType valueType = valueTypeCombo.isVisible() ? 
          (AddMessageType)valueTypeCombo.getSelectedItem() : 
          null;
      String sep = separatorField.isVisible() ? separatorField.getText() : "";
      
      String keyProtobufMessageName = selectProtobufMessage(keyType, true);
      String valueProtobufMessageName = selectProtobufMessage(valueType, false);
      // A null name means the user dismissed the protobuf prompt, while the empty string means no
      // choice was needed, so only null aborts generation.
      if(AddMessageType.PROTOBUF.equals(keyType) && keyProtobufMessageName==null) {
        return;
      }
      if(AddMessageType.PROTOBUF.equals(valueType) && valueProtobufMessageName==null) {
        return;
      }
      
      String sample = SchemaSampleGenerator.generateMultipleSamples(
          topic, 
          lineType, 
          keyType, 
          valueType, 
          sep, 
          keyProtobufMessageName, 
          valueProtobufMessageName);
      messagePanel.textArea.setText(sample);
    } catch(Exception ex) {
      LOG.warn("Error generating samples", ex);
      MessageDialog.showErrorDialog(
          this, 
          ex.getMessage(), 
          "commonui_error");
    }
  }
  
  /**
   * Returns null for non-protobuf types and "" when the schema has at most one top-level message,
   * zero included. Otherwise it returns the name chosen in a prompt that preselects the first
   * name, or null if the prompt is dismissed. For example, names [A, B] with the prompt dismissed
   * give null, which stops generateSamples.
   */
  private String selectProtobufMessage(AddMessageType type, boolean key) throws Exception {
    if(!AddMessageType.PROTOBUF.equals(type)) {
      return null;
    }
    
    List<String> messageNames = SchemaSampleGenerator.getProtobufTopLevelMessageNames(topic, key);
    if(messageNames.size() <= 1) {
      return "";
    }
    
    Object selected = JOptionPane.showInputDialog(
        this, 
        I18NHelper.getUIString("generatedatadialog_select_protobuf_message_prompt"), 
        I18NHelper.getUIString("generatedatadialog_select_protobuf_message_title"), 
        JOptionPane.QUESTION_MESSAGE, 
        null, 
        messageNames.toArray(), 
        messageNames.get(0));
    return selected==null ? null : selected.toString();
  }
  
  /**
   * Maps the topic decoder to the preselected entry type; every result is one of the five items
   * the combos offer, with STRING as the fallback.
   */
  private AddMessageType getDefaultMessageType(MessageDecoder decoder) {
    if (decoder instanceof ByteArrayDecoder) {
      return AddMessageType.HEX;
    }
    if (decoder instanceof AvroDecoder) {
      return AddMessageType.AVRO;
    }
    if (decoder instanceof ProtobufDecoder) {
      return AddMessageType.PROTOBUF;
    }
    if (decoder instanceof JsonSchemaDecoder) {
      return AddMessageType.JSON_SCHEMA;
    }
    return AddMessageType.STRING;
  }
  
  /**
   * The separator is required only when the line type holds both parts and both types are
   * non-null; a blank one raises a localized exception that the catch below reports.
   * messagePanel.save receives the types and separator, and the keys and messages sent are read
   * from the panel afterwards. The success prompt reports offsets.size(), and only NO closes the
   * dialog. Any failure is logged and shown while the dialog stays open.
   */
  private void save() {
    try {
      MultiMessageLineType type = lineTypeCombo.getSelectedType();
      AddMessageType keyType = keyTypeCombo.isVisible() ? 
          (AddMessageType)keyTypeCombo.getSelectedItem() : 
          null;
      AddMessageType valueType = valueTypeCombo.isVisible() ? 
          (AddMessageType)valueTypeCombo.getSelectedItem() : 
          null;
          
      boolean showSeparator = type.hasBoth() && keyType!=null && valueType!=null;
      if(showSeparator) {
        if(StringUtils.allWhitespace(separatorField.getText())) {
          throw I18NHelper.createException("add_multiple_messages_dialog_no_separator");
        }
      }
      
      messagePanel.save(topic, type, keyType, valueType, separatorField.getText());
      
      List<Header> headers = headerPanel.getHeaders();
      List<byte[]> keys = messagePanel.getKeys();
      List<byte[]> messages = messagePanel.getMessages();
      
      List<Long> offsets = topic.addMessages(
          partitionCombo.getSelectedPartition(),
          keys,
          messages,
          headers);
    
      int iSelection = MessageDialog.showConfirmDialog(
            this,
            "messagepanel_success_adding_multiple_messages",
            "commonui_success",
            JOptionPane.YES_NO_OPTION,
            offsets.size());
      
      if(iSelection==JOptionPane.NO_OPTION) {
        wantToExit();
      }
      
    } catch (Exception ex) {
      LOG.warn("Error adding messages", ex);
      MessageDialog.showExceptionDialog(this, ex, "messagepanel_exception_adding");
    }
  }
}
