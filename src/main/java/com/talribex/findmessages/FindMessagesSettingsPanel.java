/*
 * Builds a Swing form that configures a message search over a topic's headers, key and value, plus
 * offsets, message counts and partitions, and converts it to and from FindMessagesTopicSettings.
 * The constructor lays out titled sub-panels and a partitions panel and wires each combo to
 * setButtons, which shows, hides and enables dependent fields and keeps the REGEX match option
 * only for text searches. load() fills the form from the topic's stored settings, or from defaults
 * built from user settings and the topic's decoders. save() validates in a fixed order, then
 * writes user settings and replaces the topic's settings; createProjectSettings() checks only the
 * numeric fields.
 */
package com.talribex.findmessages;

import com.talribex.common.Environment;
import com.talribex.common.HexString;
import com.talribex.common.I18NHelper;
import com.talribex.common.MessageLimitValidator;
import com.talribex.common.UserSettings;
import com.talribex.enums.ExportOffsetType;
import com.talribex.enums.FindMatchType;
import com.talribex.enums.FindSearchType;
import com.talribex.export.PartitionWrapper;
import com.talribex.model.FindMessagesTopicSettings;
import com.talribex.model.LocalSchema;
import com.talribex.ui.IconHelper;
import com.talribex.ui.MessageDecoder;
import com.talribex.ui.TopicDisplaySettings;
import com.talribex.ui.common.LongValidator;
import com.talribex.ui.common.QuickHelpButton;
import com.talribex.ui.common.TimestampPickerPanel;
import com.talribex.ui.common.ValidatingField;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Every component is a protected field, so subclasses and same-package code can reach the form's
 * controls directly.
 */
public class FindMessagesSettingsPanel extends JPanel {

  /**
   * Owner window for the modal start-timestamp picker opened by showStartTimestampPicker.
   */
  protected JDialog parentDialog;
  
  /**
   * Taken from the environment in the constructor; it supplies defaults when the topic has no
   * stored find settings and receives the new values on save.
   */
  protected UserSettings userSettings;

  /**
   * Source of the topic and of the partition wrappers shown in the partitions panel; save()
   * replaces the topic's find settings through it.
   */
  protected FindMessagesSettings settings;
  
  /**
   * Created after the sub-panels and given the remaining vertical space; it shows no partitions
   * until load() passes it the wrappers.
   */
  protected FindMessagesPartitionsPanel partitionsPanel;
  
  /**
   * START_TIMESTAMP is the only choice here that shows the start timestamp row and makes save()
   * parse it.
   */
  protected JComboBox<ExportOffsetType> offsetCombo;
  
  /**
   * This label, the field and the picker button form one row that setButtons hides together unless
   * the offset type is START_TIMESTAMP.
   */
  protected JLabel startTimestampLabel = new JLabel(I18NHelper.getUIString("finddialog_start_timestamp"));
  protected JTextField startTimestampField;
  protected JButton startTimestampPickerButton;
  
  /**
   * Both fields use a LongValidator with bounds 1 and Long.MAX_VALUE, so a value of 0 leaves the
   * field invalid and save() and createProjectSettings() refuse to continue.
   */
  protected ValidatingField messageCountField;
  protected ValidatingField messagesFoundLimitField;
  
  /**
   * Holds SearchTypeItem entries rather than bare enums so that plugin decoders can be listed next
   * to the built-in search types.
   */
  protected JComboBox<SearchTypeItem> valueSearchTypeCombo;
  
  protected JLabel valueMatchTypeLabel = new JLabel(I18NHelper.getUIString("finddialog_match_type"));
  /**
   * Starts with four match types; updateMatchTypeCombo appends or removes REGEX as the value
   * search type changes.
   */
  protected JComboBox<FindMatchType> valueMatchTypeCombo;
  protected JLabel valueJsonPathLabel = new JLabel(I18NHelper.getUIString("finddialog_jsonpath")); 
  protected JTextField valueJsonPathField;
  protected QuickHelpButton valueJsonPathHelpButton;
  protected JLabel valueSearchTermLabel = new JLabel(I18NHelper.getUIString("finddialog_search_term")); 
  protected JTextField valueField;
  /**
   * Shown only while REGEX is the selected match type; the binary help button below is shown only
   * while the search type is BINARY.
   */
  protected QuickHelpButton valueRegexHelpButton;
  protected QuickHelpButton valueBinaryHelpButton;
  /**
   * Shown, like the JSON path row, only when the value search type is a text search.
   */
  protected JCheckBox valueCaseSensitiveCheck;
  protected JLabel valueCaseSensitiveLabel = new JLabel(I18NHelper.getUIString("finddialog_case_sensitive")); 
  
  /**
   * Same structure as the value group, but its item list starts with DONT_SEARCH, so a freshly
   * built combo has DONT_SEARCH selected until load() picks another entry.
   */
  protected JComboBox<SearchTypeItem> keySearchTypeCombo;

  protected JLabel keyMatchTypeLabel = new JLabel(I18NHelper.getUIString("finddialog_match_type"));
  protected JComboBox<FindMatchType> keyMatchTypeCombo;
  protected JLabel keyJsonPathLabel = new JLabel(I18NHelper.getUIString("finddialog_jsonpath")); 
  protected JTextField keyJsonPathField;
  protected QuickHelpButton keyJsonPathHelpButton;
  protected JLabel keySearchTermLabel = new JLabel(I18NHelper.getUIString("finddialog_search_term")); 
  protected JTextField keyField;
  protected QuickHelpButton keyRegexHelpButton;
  protected QuickHelpButton keyBinaryHelpButton;
  protected JCheckBox keyCaseSensitiveCheck;
  protected JLabel keyCaseSensitiveLabel = new JLabel(I18NHelper.getUIString("finddialog_case_sensitive"));
  
  /**
   * Unlike the key and value combos this one holds bare FindSearchType values and offers only
   * DONT_SEARCH, STRING and BINARY, with no plugin entries.
   */
  protected JComboBox<FindSearchType> headerSearchTypeCombo;

  protected JLabel headerNamesLabel = new JLabel(I18NHelper.getUIString("finddialog_header_names"));
  protected JLabel headerMatchTypeLabel = new JLabel(I18NHelper.getUIString("finddialog_match_type"));
  protected JComboBox<FindMatchType> headerMatchTypeCombo;
  protected JLabel headerJsonPathLabel = new JLabel(I18NHelper.getUIString("finddialog_jsonpath")); 
  protected JTextField headerJsonPathField;
  protected QuickHelpButton headerJsonPathHelpButton;
  protected JLabel headerSearchTermLabel = new JLabel(I18NHelper.getUIString("finddialog_search_term")); 
  
  /**
   * The header names are stored as typed text; this panel neither splits nor checks them.
   */
  protected JTextField headerNamesField;
  protected QuickHelpButton headerNamesHelpButton;
  protected JTextField headerField;
  protected QuickHelpButton headerRegexHelpButton;
  protected QuickHelpButton headerBinaryHelpButton;
  protected JCheckBox headerCaseSensitiveCheck;
  protected JLabel headerCaseSensitiveLabel = new JLabel(I18NHelper.getUIString("finddialog_case_sensitive"));
  
  /**
   * Builds every component but takes no values from the settings; load() must be called afterwards
   * to fill the fields and apply setButtons.
   */
  public FindMessagesSettingsPanel(JDialog parentDialog, FindMessagesSettings settings) {
    this.parentDialog = parentDialog;
    this.settings = settings;
    
    userSettings = Environment.getEnv().getUserSettings();
    
    // One constraints object is reused for every add, so each row sets gridwidth and weightx
    // again; GridBagLayout copies the constraints when a component is added, so later changes do
    // not affect components already placed.
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.insets = new Insets (2, 2, 2, 2);
    constraints.fill = GridBagConstraints.BOTH;
    constraints.gridwidth=1;
    constraints.weightx = 1;
    
    JPanel headerPanel = new JPanel(new GridBagLayout());
    headerPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_headers")));
    constraints.gridwidth=1;
    headerPanel.add(new JLabel(I18NHelper.getUIString("commonui_type")), constraints);
    headerSearchTypeCombo = new JComboBox<FindSearchType>();
    headerSearchTypeCombo.addItem(FindSearchType.DONT_SEARCH);
    headerSearchTypeCombo.addItem(FindSearchType.STRING);
    headerSearchTypeCombo.addItem(FindSearchType.BINARY);
    // REMAINDER makes the combo the last cell in its row, so the next add starts a new row at
    // column zero.
    constraints.gridwidth=GridBagConstraints.REMAINDER;
    headerPanel.add(headerSearchTypeCombo, constraints);

    constraints.gridwidth=1;
    headerPanel.add(headerNamesLabel, constraints);
    constraints.gridwidth=1;
    constraints.weightx=1;
    headerNamesField = new JTextField();
    headerPanel.add(headerNamesField, constraints);
    constraints.gridwidth=GridBagConstraints.REMAINDER;
    // The help button gets weight 0.01 against 1 for the text field, so almost all extra width
    // goes to the field's column; weightx is reset to 1 before the next row.
    constraints.weightx=0.01;
    headerNamesHelpButton = new QuickHelpButton(this, "quickhelp_header_names");
    headerPanel.add(headerNamesHelpButton, constraints);

    constraints.weightx=1;
    constraints.gridwidth=1;
    headerPanel.add(headerJsonPathLabel, constraints);
    constraints.gridwidth=1;
    constraints.weightx=1;
    headerJsonPathField = new JTextField();
    headerPanel.add(headerJsonPathField, constraints);
    constraints.gridwidth=GridBagConstraints.REMAINDER;
    constraints.weightx=0.01;
    headerJsonPathHelpButton = new QuickHelpButton(this, "quickhelp_jsonpath");
    headerPanel.add(headerJsonPathHelpButton, constraints);
    
    constraints.weightx=1;
    constraints.gridwidth=1;
    headerPanel.add(headerMatchTypeLabel, constraints);
    headerMatchTypeCombo = new JComboBox<FindMatchType>();
    headerMatchTypeCombo.addItem(FindMatchType.CONTAINS);
    headerMatchTypeCombo.addItem(FindMatchType.STARTS_WITH);
    headerMatchTypeCombo.addItem(FindMatchType.ENDS_WITH);
    headerMatchTypeCombo.addItem(FindMatchType.EXACT);
    constraints.gridwidth=GridBagConstraints.REMAINDER;
    headerPanel.add(headerMatchTypeCombo, constraints);

    constraints.gridwidth=1;
    headerPanel.add(headerCaseSensitiveLabel, constraints);
    constraints.gridwidth=GridBagConstraints.REMAINDER;
    headerCaseSensitiveCheck = new JCheckBox();
    headerPanel.add(headerCaseSensitiveCheck,constraints);
    
    constraints.gridwidth=1;
    headerPanel.add(headerSearchTermLabel, constraints);
    constraints.gridwidth=1;
    constraints.weightx=1;
    headerField = new JTextField();
    headerPanel.add(headerField, constraints);
    constraints.gridwidth=GridBagConstraints.REMAINDER;
    constraints.weightx=0.01;
    headerRegexHelpButton = new QuickHelpButton(this, "quickhelp_regex");
    headerPanel.add(headerRegexHelpButton, constraints);
    // Added after the regex help button, which already ended the row, so it takes a row of its
    // own; setButtons hides whichever help button does not apply, and GridBagLayout gives hidden
    // components no space.
    headerBinaryHelpButton = new QuickHelpButton(this, "quickhelp_binary");
    headerPanel.add(headerBinaryHelpButton, constraints);
    
    constraints.weightx=1;
    JPanel keyPanel = new JPanel(new GridBagLayout());
    keyPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_key")));
    constraints.gridwidth=1;
    keyPanel.add(new JLabel(I18NHelper.getUIString("commonui_type")), constraints);
    keySearchTypeCombo = new JComboBox<SearchTypeItem>();
    // Filled by a helper because the list also takes plugin key decoders from the environment.
    addKeySearchTypeItems(keySearchTypeCombo);
    constraints.gridwidth=GridBagConstraints.REMAINDER;
    keyPanel.add(keySearchTypeCombo, constraints);

    constraints.gridwidth=1;
    keyPanel.add(keyJsonPathLabel, constraints);
    constraints.gridwidth=1;
    constraints.weightx=1;
    keyJsonPathField = new JTextField();
    keyPanel.add(keyJsonPathField, constraints);
    constraints.gridwidth=GridBagConstraints.REMAINDER;
    constraints.weightx=0.01;
    keyJsonPathHelpButton = new QuickHelpButton(this, "quickhelp_jsonpath");
    keyPanel.add(keyJsonPathHelpButton, constraints);

    constraints.weightx=1;
    constraints.gridwidth=1;
    keyPanel.add(keyMatchTypeLabel, constraints);
    keyMatchTypeCombo = new JComboBox<FindMatchType>();
    keyMatchTypeCombo.addItem(FindMatchType.CONTAINS);
    keyMatchTypeCombo.addItem(FindMatchType.STARTS_WITH);
    keyMatchTypeCombo.addItem(FindMatchType.ENDS_WITH);
    keyMatchTypeCombo.addItem(FindMatchType.EXACT);
    constraints.gridwidth=GridBagConstraints.REMAINDER;
    keyPanel.add(keyMatchTypeCombo, constraints);

    constraints.gridwidth=1;
    keyPanel.add(keyCaseSensitiveLabel, constraints);
    constraints.gridwidth=GridBagConstraints.REMAINDER;
    keyCaseSensitiveCheck = new JCheckBox();
    keyPanel.add(keyCaseSensitiveCheck,constraints);
    
    constraints.gridwidth=1;
    keyPanel.add(keySearchTermLabel, constraints);
    constraints.gridwidth=1;
    constraints.weightx=1;
    keyField = new JTextField();
    keyPanel.add(keyField, constraints);
    constraints.gridwidth=GridBagConstraints.REMAINDER;
    constraints.weightx=0.01;
    keyRegexHelpButton = new QuickHelpButton(this, "quickhelp_regex");
    keyPanel.add(keyRegexHelpButton, constraints);
    keyBinaryHelpButton = new QuickHelpButton(this, "quickhelp_binary");
    keyPanel.add(keyBinaryHelpButton, constraints);
        
    constraints.weightx=1;
    JPanel valuePanel = new JPanel(new GridBagLayout());
    valuePanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_value")));
    constraints.gridwidth=1;
    valuePanel.add(new JLabel(I18NHelper.getUIString("commonui_type")), constraints);
    valueSearchTypeCombo = new JComboBox<SearchTypeItem>();
    // The value list is filled from the general decoder list rather than the key decoder list.
    addValueSearchTypeItems(valueSearchTypeCombo);
    constraints.gridwidth=GridBagConstraints.REMAINDER;
    valuePanel.add(valueSearchTypeCombo, constraints);

    constraints.gridwidth=1;
    valuePanel.add(valueJsonPathLabel, constraints);
    constraints.gridwidth=1;
    constraints.weightx=1;
    valueJsonPathField = new JTextField();
    valuePanel.add(valueJsonPathField, constraints);
    constraints.gridwidth=GridBagConstraints.REMAINDER;
    constraints.weightx=0.01;
    valueJsonPathHelpButton = new QuickHelpButton(this, "quickhelp_jsonpath");
    valuePanel.add(valueJsonPathHelpButton, constraints);

    constraints.weightx=1;
    constraints.gridwidth=1;
    valuePanel.add(valueMatchTypeLabel, constraints);
    valueMatchTypeCombo = new JComboBox<FindMatchType>();
    valueMatchTypeCombo.addItem(FindMatchType.CONTAINS);
    valueMatchTypeCombo.addItem(FindMatchType.STARTS_WITH);
    valueMatchTypeCombo.addItem(FindMatchType.ENDS_WITH);
    valueMatchTypeCombo.addItem(FindMatchType.EXACT);
    constraints.gridwidth=GridBagConstraints.REMAINDER;
    valuePanel.add(valueMatchTypeCombo, constraints);

    constraints.gridwidth=1;
    valuePanel.add(valueCaseSensitiveLabel, constraints);
    constraints.gridwidth=GridBagConstraints.REMAINDER;
    valueCaseSensitiveCheck = new JCheckBox();
    valuePanel.add(valueCaseSensitiveCheck,constraints);
    
    constraints.gridwidth=1;
    valuePanel.add(valueSearchTermLabel, constraints);
    constraints.gridwidth=1;
    constraints.weightx=1;
    valueField = new JTextField();
    valuePanel.add(valueField, constraints);
    constraints.gridwidth=GridBagConstraints.REMAINDER;
    constraints.weightx=0.01;
    valueRegexHelpButton = new QuickHelpButton(this, "quickhelp_regex");
    valuePanel.add(valueRegexHelpButton, constraints);
    valueBinaryHelpButton = new QuickHelpButton(this, "quickhelp_binary");
    valuePanel.add(valueBinaryHelpButton, constraints);
    
    constraints.weightx=1;
    JPanel offsetsPanel = new JPanel(new GridBagLayout());
    offsetsPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_offsets")));
    constraints.gridwidth=1;
    offsetsPanel.add(new JLabel(I18NHelper.getUIString("finddialog_messages_to_search")), constraints);
    offsetCombo = new JComboBox<ExportOffsetType>();
    offsetCombo.addItem(ExportOffsetType.FIRST);
    offsetCombo.addItem(ExportOffsetType.LAST);
    offsetCombo.addItem(ExportOffsetType.START_TIMESTAMP);
    constraints.gridwidth=GridBagConstraints.REMAINDER;
    offsetsPanel.add(offsetCombo, constraints);
    constraints.gridwidth=1;
    offsetsPanel.add(startTimestampLabel, constraints);
    constraints.gridwidth=1;
    constraints.weightx=1;
    startTimestampField = new JTextField();
    offsetsPanel.add(startTimestampField, constraints);
    constraints.gridwidth=GridBagConstraints.REMAINDER;
    constraints.weightx=0.01;
    startTimestampPickerButton=createStartTimestampPickerButton();
    offsetsPanel.add(startTimestampPickerButton, constraints);
    constraints.weightx=1;
    constraints.gridwidth=1;
    offsetsPanel.add(new JLabel(I18NHelper.getUIString("finddialog_number_of_messages")), constraints);
    constraints.gridwidth=GridBagConstraints.REMAINDER;
    // Accepts only longs from 1 up; save() turns an invalid entry into the invalid-message-count
    // error.
    messageCountField = new ValidatingField(new LongValidator(1, Long.MAX_VALUE, false));
    offsetsPanel.add(messageCountField, constraints);
    constraints.gridwidth=1;
    offsetsPanel.add(new JLabel(I18NHelper.getUIString("finddialog_stop_after_messages_found")), constraints);
    constraints.gridwidth=GridBagConstraints.REMAINDER;
    // Same bounds as the message count; save() reports an invalid entry with its own message.
    messagesFoundLimitField = new ValidatingField(new LongValidator(1, Long.MAX_VALUE, false));
    offsetsPanel.add(messagesFoundLimitField, constraints);
        
    // Receives its partition wrappers later in load(), not here.
    partitionsPanel = new FindMessagesPartitionsPanel();
    
    setLayout(new GridBagLayout());
    // The sub-panels fill only horizontally with a vertical weight of 0.01, while the partitions
    // panel below gets weight 1 and fills both ways, so it takes nearly all extra height when the
    // dialog grows.
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.weighty=0.01;
    constraints.gridwidth=GridBagConstraints.REMAINDER;
    add(headerPanel,constraints);
    add(keyPanel,constraints);
    add(valuePanel,constraints);
    add(offsetsPanel,constraints);
            
    constraints.weighty=1;
    constraints.fill = GridBagConstraints.BOTH;
    add(partitionsPanel, constraints);
    
    // Any selection change in these combos re-runs setButtons; setSelectedItem calls made by
    // load() can fire these listeners too, so setButtons may run several times while loading.
    headerSearchTypeCombo.addActionListener(evt->setButtons());
    headerMatchTypeCombo.addActionListener(evt->setButtons());
    keySearchTypeCombo.addActionListener(evt->setButtons());
    keyMatchTypeCombo.addActionListener(evt->setButtons());
    valueSearchTypeCombo.addActionListener(evt->setButtons());
    valueMatchTypeCombo.addActionListener(evt->setButtons());
    offsetCombo.addActionListener(evt->setButtons());
  }
  
  /**
   * Built-in key types with DONT_SEARCH first, followed by plugin key decoders from the
   * environment.
   */
  private void addKeySearchTypeItems(JComboBox<SearchTypeItem> combo) {
    combo.addItem(new SearchTypeItem(FindSearchType.DONT_SEARCH));
    combo.addItem(new SearchTypeItem(FindSearchType.STRING));
    combo.addItem(new SearchTypeItem(FindSearchType.AVRO));
    combo.addItem(new SearchTypeItem(FindSearchType.PROTOBUF));
    combo.addItem(new SearchTypeItem(FindSearchType.JSON_SCHEMA));
    combo.addItem(new SearchTypeItem(FindSearchType.BINARY));
    addPluginSearchTypeItems(combo, Environment.getEnv().getAvailableKeyDecoders());
  }
  
  /**
   * STRING is added first, so it is the initial selection; DONT_SEARCH sits in the middle, and
   * plugins come from the general decoder list.
   */
  private void addValueSearchTypeItems(JComboBox<SearchTypeItem> combo) {
    combo.addItem(new SearchTypeItem(FindSearchType.STRING));
    combo.addItem(new SearchTypeItem(FindSearchType.AVRO));
    combo.addItem(new SearchTypeItem(FindSearchType.PROTOBUF));
    combo.addItem(new SearchTypeItem(FindSearchType.JSON_SCHEMA));
    combo.addItem(new SearchTypeItem(FindSearchType.DONT_SEARCH));
    combo.addItem(new SearchTypeItem(FindSearchType.BINARY));
    addPluginSearchTypeItems(combo, Environment.getEnv().getAvailableDecoders());
  }
  
  /**
   * Only plugin decoders get entries, since the built-in types are already listed; null entries
   * are skipped, and each plugin item searches as STRING while carrying its decoder key.
   */
  private void addPluginSearchTypeItems(JComboBox<SearchTypeItem> combo, List<MessageDecoder> decoders) {
    for (MessageDecoder decoder: decoders)  {
      if (null == decoder) continue;
      if (!decoder.isPluginDecoder()) continue;
      combo.addItem(new SearchTypeItem(decoder));
    }
  }
  
  /**
   * Recomputes visibility, editability and enabled state from the current combo selections and
   * keeps no state of its own, so repeated calls give the same result. For value, key and headers
   * alike, match type and search term appear whenever that part is searched, JSON path and case
   * sensitivity only for text searches, regex help only with REGEX selected, and binary help only
   * for BINARY.
   */
  private void setButtons() {
    boolean searchValue=searchValue();
    FindSearchType valueSearchType=getSelectedSearchType(valueSearchTypeCombo);
    // isTextSearch covers plugin entries too, because they report STRING; the header group below
    // compares with STRING directly instead.
    boolean valueString=valueSearchType.isTextSearch();
    boolean valueBinary=FindSearchType.BINARY.equals(valueSearchType);
    // Runs before the regex help check, so after switching away from a text type the match
    // selection has already moved off REGEX and the regex help button hides.
    updateMatchTypeCombo(valueMatchTypeCombo, valueSearchType);
    valueMatchTypeLabel.setVisible(searchValue);
    valueMatchTypeCombo.setVisible(searchValue);
    valueJsonPathLabel.setVisible(searchValue && valueString);
    valueJsonPathField.setVisible(searchValue && valueString);
    valueJsonPathHelpButton.setVisible(searchValue && valueString);
    valueSearchTermLabel.setVisible(searchValue);
    valueField.setVisible(searchValue);
    valueRegexHelpButton.setVisible(searchValue && FindMatchType.REGEX.equals(valueMatchTypeCombo.getSelectedItem()));
    valueBinaryHelpButton.setVisible(searchValue && valueBinary);
    valueCaseSensitiveCheck.setVisible(searchValue && valueString);
    valueCaseSensitiveLabel.setVisible(searchValue && valueString);
    // Editability and enabled state follow the same flags as visibility, so a hidden group cannot
    // be changed through its fields.
    valueField.setEditable(searchValue);
    valueJsonPathField.setEditable(searchValue && valueString);
    valueMatchTypeCombo.setEnabled(searchValue);
    
    boolean searchKey=searchKey();
    FindSearchType keySearchType=getSelectedSearchType(keySearchTypeCombo);
    boolean keyString=keySearchType.isTextSearch();
    boolean keyBinary=FindSearchType.BINARY.equals(keySearchType);
    updateMatchTypeCombo(keyMatchTypeCombo, keySearchType);
    keyMatchTypeLabel.setVisible(searchKey);
    keyMatchTypeCombo.setVisible(searchKey);
    keyJsonPathLabel.setVisible(searchKey && keyString);
    keyJsonPathField.setVisible(searchKey && keyString);
    keyJsonPathHelpButton.setVisible(searchKey && keyString);
    keySearchTermLabel.setVisible(searchKey);
    keyField.setVisible(searchKey);
    keyRegexHelpButton.setVisible(searchKey && FindMatchType.REGEX.equals(keyMatchTypeCombo.getSelectedItem()));
    keyBinaryHelpButton.setVisible(searchKey && keyBinary);
    keyCaseSensitiveCheck.setVisible(searchKey && keyString);
    keyCaseSensitiveLabel.setVisible(searchKey && keyString);
    keyField.setEditable(searchKey);
    keyJsonPathField.setEditable(searchKey && keyString);
    keyMatchTypeCombo.setEnabled(searchKey);
        
    boolean searchHeaders=searchHeaders();
    // The header combo holds bare enums, so its selection is compared directly rather than through
    // getSelectedSearchType.
    boolean headersString=FindSearchType.STRING.equals(headerSearchTypeCombo.getSelectedItem());
    boolean headersBinary=FindSearchType.BINARY.equals(headerSearchTypeCombo.getSelectedItem());
    updateMatchTypeCombo(headerMatchTypeCombo, (FindSearchType) headerSearchTypeCombo.getSelectedItem());
    headerNamesLabel.setVisible(searchHeaders);
    headerNamesField.setVisible(searchHeaders);
    headerNamesHelpButton.setVisible(searchHeaders);
    headerMatchTypeLabel.setVisible(searchHeaders);
    headerMatchTypeCombo.setVisible(searchHeaders);
    headerJsonPathLabel.setVisible(searchHeaders && headersString);
    headerJsonPathField.setVisible(searchHeaders && headersString);
    headerJsonPathHelpButton.setVisible(searchHeaders && headersString);
    headerSearchTermLabel.setVisible(searchHeaders);
    headerField.setVisible(searchHeaders);
    headerRegexHelpButton.setVisible(searchHeaders && FindMatchType.REGEX.equals(headerMatchTypeCombo.getSelectedItem()));
    headerBinaryHelpButton.setVisible(searchHeaders && headersBinary);
    headerCaseSensitiveCheck.setVisible(searchHeaders && headersString);
    headerCaseSensitiveLabel.setVisible(searchHeaders && headersString);
    headerNamesField.setEditable(searchHeaders);
    headerJsonPathField.setEditable(searchHeaders && headersString);
    headerField.setEditable(searchHeaders);
    headerMatchTypeCombo.setEnabled(searchHeaders);
    
    // The start timestamp row depends only on the offset combo, not on any search group.
    boolean searchFromTimestamp=searchFromTimestamp();
    startTimestampLabel.setVisible(searchFromTimestamp);
    startTimestampField.setVisible(searchFromTimestamp);
    startTimestampPickerButton.setVisible(searchFromTimestamp);
    startTimestampField.setEditable(searchFromTimestamp);
    
    // Visibility changes alter which cells GridBagLayout sizes, so the panel is revalidated to lay
    // out again and repainted to clear rows that were hidden.
    revalidate();
    repaint();
  }
  
  /** Update the match-type combo so it matches the selected search type so it can (possibly)
   *  do a regex search or not as required.
   */
  private void updateMatchTypeCombo(JComboBox<FindMatchType> matchTypeCombo, FindSearchType searchType) {
    // Example: with REGEX selected, switching to a type whose isTextSearch is false finds REGEX,
    // selects CONTAINS, then removes REGEX; switching back to a text type appends REGEX at the end
    // of the list.
    boolean stringSearch=searchType.isTextSearch();
    
    boolean hasRegex=false;
    // The items are scanned by index to see whether REGEX is present, which keeps it from being
    // appended twice on repeated calls.
    for (int i=0; i<matchTypeCombo.getItemCount(); i++) {
      if (FindMatchType.REGEX.equals(matchTypeCombo.getItemAt(i))) {
        hasRegex=true;
        break;
      }
    }
    
    if (stringSearch && !hasRegex) {
      matchTypeCombo.addItem(FindMatchType.REGEX);
    } else if (!stringSearch && hasRegex) {
      // Moving the selection to CONTAINS first fixes the outcome; removing the selected item would
      // otherwise leave the combo to pick the replacement.
      if (FindMatchType.REGEX.equals(matchTypeCombo.getSelectedItem())) 
        matchTypeCombo.setSelectedItem(FindMatchType.CONTAINS);
      matchTypeCombo.removeItem(FindMatchType.REGEX);
    }
  }
  
  /**
   * Does nothing unless the match type is REGEX; otherwise it compiles the term and turns a
   * PatternSyntaxException into a localized message naming the part, so a term such as "a(" is
   * rejected with the given label.
   */
  private void validateRegex(FindMatchType matchType, String term, String label) throws Exception {
    if (!FindMatchType.REGEX.equals(matchType)) return;
    try {
      Pattern.compile(term);
    } catch (PatternSyntaxException ex) {
      throw new Exception(I18NHelper.getUIString("finddialog_invalid_regex", label));
    }  
  }
  
  /**
   * Delegates to KeyValueMatcher.validJsonPath; save() calls it only for text searches, where the
   * JSON path field is shown.
   */
  private void validateJsonPath(String jsonPath, String label) throws Exception {
    if (!KeyValueMatcher.validJsonPath(jsonPath)) 
      throw new Exception(I18NHelper.getUIString("finddialog_invalid_jsonpath", label));
  }
  
  /**
   * Only AVRO, PROTOBUF and JSON_SCHEMA need a schema, and any other type returns at once. For
   * those three the check passes when a local schema of the same kind is bound to the key or
   * value, and otherwise requires the topic's server connection to have a schema registry.
   */
  private void validateSchemaRegistry(FindSearchType searchType, boolean key) throws Exception {
    if (!(FindSearchType.AVRO.equals(searchType) 
        || FindSearchType.PROTOBUF.equals(searchType) || FindSearchType.JSON_SCHEMA.equals(searchType))) 
      return;
    
    if (hasMatchingLocalSchema(searchType, key)) 
      return; // we have a local schema defined for the reader-schema to use
    
    if (null == settings.getTopic().getServerConnection().getSchemaRegistry()) 
      throw new Exception(I18NHelper.getUIString("serverconnection_no_schema_registry_endpoint"));
  }
  
  /**
   * Looks up the local schema through the topic's key or value schema binding, chosen by the key
   * flag; no schema found gives false.
   */
  private boolean hasMatchingLocalSchema(FindSearchType searchType, boolean key) throws Exception {
    LocalSchema localSchema=Environment.getEnv().getLocalSchemaSettings().getSchema(
        key ? settings.getTopic().getKeySchemaBinding() : settings.getTopic().getValueSchemaBinding());
    
    return (null != localSchema && findSearchTypeMatchesLocalSchema(searchType, localSchema));
  }
  
  /**
   * Subject types are compared as exact strings; JSON_SCHEMA pairs with "JSON", and any other
   * pairing gives false.
   */
  private boolean findSearchTypeMatchesLocalSchema(FindSearchType searchType, LocalSchema localSchema) {
    String subjectType=localSchema.getSubject().getSubjectType();
    
    return ((FindSearchType.AVRO.equals(searchType) && "AVRO".equals(subjectType))
        || (FindSearchType.PROTOBUF.equals(searchType) && "PROTOBUF".equals(subjectType))
        || (FindSearchType.JSON_SCHEMA.equals(searchType) && "JSON".equals(subjectType)));
  }
  
  /**
   * True for every selection except DONT_SEARCH; plugin items count as searching since they report
   * STRING, and so does an empty combo, since getSelectedSearchType then reports STRING.
   */
  private boolean searchValue() {
    return !FindSearchType.DONT_SEARCH.equals(getSelectedSearchType(valueSearchTypeCombo));
  }
  
  private boolean searchKey() {
    return !FindSearchType.DONT_SEARCH.equals(getSelectedSearchType(keySearchTypeCombo));
  }
  
  /**
   * A null selection also counts as searching here, because null is not equal to DONT_SEARCH.
   */
  private boolean searchHeaders() {
    return !FindSearchType.DONT_SEARCH.equals(headerSearchTypeCombo.getSelectedItem());
  }
  
  /**
   * Drives both the timestamp row's visibility and whether save() parses the timestamp.
   */
  private boolean searchFromTimestamp() {
    return (ExportOffsetType.START_TIMESTAMP.equals(offsetCombo.getSelectedItem()));
  }

  /**
   * Plugin items report STRING, so callers treat them as text searches; with no selection the
   * result falls back to STRING.
   */
  private FindSearchType getSelectedSearchType(JComboBox<SearchTypeItem> combo) {
    SearchTypeItem item = (SearchTypeItem) combo.getSelectedItem();
    return (null == item) ? FindSearchType.STRING : item.getSearchType();
  }
  
  /**
   * Built-in items return an empty key, so callers can store the result without a null check; with
   * no selection it returns "" as well.
   */
  private String getSelectedPluginKey(JComboBox<SearchTypeItem> combo) {
    SearchTypeItem item = (SearchTypeItem) combo.getSelectedItem();
    return (null == item) ? "" : item.getPluginKey();
  }
  
  /**
   * A non-blank plugin key selects the item with that key; if none exists the search falls back to
   * the built-in STRING item, whatever type was passed, so a key "x" with no such plugin installed
   * selects STRING. Without a plugin key the built-in item of the given type is selected, and if
   * nothing matches the selection is left unchanged.
   */
  private void selectSearchType(JComboBox<SearchTypeItem> combo, FindSearchType searchType, String pluginKey) {
    if (null != pluginKey && pluginKey.trim().length() > 0) {
      for (int i=0; i<combo.getItemCount(); i++) {
        SearchTypeItem item = combo.getItemAt(i);
        if (pluginKey.equals(item.getPluginKey())) {
          combo.setSelectedItem(item);
          return;
        }
      }
      searchType = FindSearchType.STRING;
    }
    
    for (int i=0; i<combo.getItemCount(); i++) {
      SearchTypeItem item = combo.getItemAt(i);
      // The empty-key test keeps a STRING request from landing on a plugin item, which also
      // reports STRING.
      if (item.getPluginKey().length() < 1 && item.getSearchType().equals(searchType)) {
        combo.setSelectedItem(item);
        return;
      }
    }
  }
  
  /**
   * Maps the topic's decoder key to a starting search type: a null decoder gives BINARY, "no_key"
   * gives DONT_SEARCH, the four built-in keys give their own types, and any other key, plugin keys
   * included, gives STRING.
   */
  private FindSearchType defaultSearchType(MessageDecoder decoder) {
    if (null == decoder) return FindSearchType.BINARY;
    if ("no_key".equals(decoder.key())) return FindSearchType.DONT_SEARCH;
    if ("string".equals(decoder.key())) return FindSearchType.STRING;
    if ("avro".equals(decoder.key())) return FindSearchType.AVRO;
    if ("protobuf".equals(decoder.key())) return FindSearchType.PROTOBUF;
    if ("json_schema".equals(decoder.key())) return FindSearchType.JSON_SCHEMA;
    return FindSearchType.STRING;
  }
  
  /**
   * Paired with defaultSearchType: for a plugin decoder this key makes selectSearchType pick the
   * plugin item while STRING is only the fallback; null and non-plugin decoders give "".
   */
  private String defaultSearchPluginKey(MessageDecoder decoder) {
    if (null != decoder && decoder.isPluginDecoder()) return decoder.key();
    return "";
  }
  
  /**
   * 5 * 60 * 1000 = 300000 ms, so the default start is five minutes before now, formatted with the
   * topic's timestamp settings.
   */
  private String getDefaultStartTimestamp() {
    return TopicDisplaySettings.formatTimestampInput(
        settings.getTopic(), new Date(System.currentTimeMillis() - (5 * 60 * 1000)));
  }
  
  /**
   * The border is not painted, and with an icon the button is sized one pixel larger than the icon
   * each way, so a 16 by 16 icon gives a 17 by 17 button; without an icon it keeps its default
   * size.
   */
  private JButton createStartTimestampPickerButton() {
    Icon icon=IconHelper.getCalendar();
    JButton ret = new JButton(icon);
    ret.setBorderPainted(false);
    ret.setToolTipText(I18NHelper.getUIString("finddialog_start_timestamp_picker_tooltip"));
    ret.addActionListener(evt->showStartTimestampPicker());
    if (null != icon) ret.setPreferredSize(new Dimension(icon.getIconWidth()+1, icon.getIconHeight()+1));
    return ret;
  }
  
  /**
   * Opens a modal OK/Cancel dialog seeded from the current field text; only OK writes the picked
   * timestamp back, while cancel or closing the dialog leaves the field unchanged.
   */
  private void showStartTimestampPicker() {
    TimestampPickerPanel pickerPanel=new TimestampPickerPanel(getStartTimestampDateTime());
    
    int ret = JOptionPane.showConfirmDialog(
        parentDialog, pickerPanel, I18NHelper.getUIString("finddialog_start_timestamp"), 
          JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
    
    if (ret != JOptionPane.OK_OPTION) return;
    
    startTimestampField.setText(pickerPanel.getSelectedTimestamp());
  }
  
  /**
   * Parses the field with the topic's timestamp settings and converts it to local time in the
   * topic's zone; any failure falls back to five minutes before now in that zone, matching
   * getDefaultStartTimestamp.
   */
  private LocalDateTime getStartTimestampDateTime() {
    try {
      Date date=TopicDisplaySettings.parseTimestampInput(settings.getTopic(), startTimestampField.getText());
      return LocalDateTime.ofInstant(date.toInstant(), TopicDisplaySettings.getTimestampZoneId(settings.getTopic()));
    } catch (Exception ex) {
      return LocalDateTime.now(TopicDisplaySettings.getTimestampZoneId(settings.getTopic())).minusMinutes(5);
    }
  }
  
  /**
   * Fills the form from the topic's stored find settings, or from settings built from user
   * settings when the topic has none.
   */
  public void load() {
    FindMessagesTopicSettings topicSettings=settings.getTopic().getFindMessagesSettings();
    if (null == topicSettings) topicSettings = createTopicSettingsFromUserSettings();
    
    // Wrappers must be set before partitions are selected; an empty stored id list leaves the
    // partitions panel's own initial selection in place.
    partitionsPanel.setWrappers(settings.getWrappers());
    if (topicSettings.getSelectedPartitionIds().size() > 0)
      partitionsPanel.selectPartitions(topicSettings.getSelectedPartitionIds());
    
    String startTimestamp = topicSettings.getStartTimestamp();
    
    // Concatenating with "" turns the stored numbers into text for the validating fields.
    messageCountField.setText("" + topicSettings.getMessageCount());
    messagesFoundLimitField.setText("" + topicSettings.getMessagesFoundLimit());
    // A null or blank stored timestamp is replaced with five minutes before now.
    startTimestampField.setText((null == startTimestamp || startTimestamp.trim().length() < 1) 
        ? getDefaultStartTimestamp() : startTimestamp);
    
    ExportOffsetType exportOffsetType=topicSettings.getOffsetType();
    offsetCombo.setSelectedItem(exportOffsetType);
    
    FindSearchType keySearchType = topicSettings.getKeySearchType();
    FindMatchType keyMatchType = topicSettings.getKeyMatchType();
    keyJsonPathField.setText(topicSettings.getKeyJsonPath());
    keyField.setText(topicSettings.getKeySearchTerm());
    keyCaseSensitiveCheck.setSelected(topicSettings.getKeySearchCaseSensitive());
    selectSearchType(keySearchTypeCombo, keySearchType, topicSettings.getKeySearchPluginKey());
    // REGEX has to be added before the stored match type is selected, since a non-editable
    // JComboBox ignores setSelectedItem for an item not in its list and a saved REGEX would
    // otherwise be lost.
    updateMatchTypeCombo(keyMatchTypeCombo, keySearchType);
    keyMatchTypeCombo.setSelectedItem(keyMatchType);
    
    FindSearchType headerSearchType = topicSettings.getHeaderSearchType();
    FindMatchType headerMatchType = topicSettings.getHeaderMatchType();
    headerNamesField.setText(topicSettings.getHeaderNames());
    headerJsonPathField.setText(topicSettings.getHeaderJsonPath());
    headerField.setText(topicSettings.getHeaderSearchTerm());
    headerCaseSensitiveCheck.setSelected(topicSettings.getHeaderSearchCaseSensitive());
    // The header combo holds bare enums, so the stored type is selected directly rather than
    // through selectSearchType.
    headerSearchTypeCombo.setSelectedItem(headerSearchType);
    updateMatchTypeCombo(headerMatchTypeCombo, headerSearchType);
    headerMatchTypeCombo.setSelectedItem(headerMatchType);
    
    FindSearchType valueSearchType = topicSettings.getValueSearchType();
    FindMatchType valueMatchType = topicSettings.getValueMatchType();
    valueJsonPathField.setText(topicSettings.getValueJsonPath());
    valueField.setText(topicSettings.getValueSearchTerm());
    valueCaseSensitiveCheck.setSelected(topicSettings.getValueSearchCaseSensitive());
    selectSearchType(valueSearchTypeCombo, valueSearchType, topicSettings.getValueSearchPluginKey());
    updateMatchTypeCombo(valueMatchTypeCombo, valueSearchType);
    valueMatchTypeCombo.setSelectedItem(valueMatchType);
    
    // A final pass so visibility matches the loaded state even where a selection did not change.
    setButtons();
  }
  
  /**
   * Used only when the topic has no stored find settings. Counts, offset type, start timestamp,
   * match types, JSON paths, terms and case flags come from user settings, while key and value
   * search types and plugin keys come from the topic's decoders. Enum.valueOf throws if a stored
   * name is not one of the enum's constant names.
   */
  private FindMessagesTopicSettings createTopicSettingsFromUserSettings() {
    FindMessagesTopicSettings ret = new FindMessagesTopicSettings();
    
    ret.setMessageCount(userSettings.getLongSetting("datafind_message_ccount"));
    ret.setMessagesFoundLimit(userSettings.getLongSetting("datafind_messages_found_limit"));
    ret.setOffsetType(ExportOffsetType.valueOf(userSettings.getStringSetting("datafind_offset_type")));
    ret.setStartTimestamp(userSettings.getStringSetting("datafind_start_timestamp"));
    
    ret.setKeySearchType(defaultSearchType(settings.getTopic().getKeyDecoder()));
    ret.setKeySearchPluginKey(defaultSearchPluginKey(settings.getTopic().getKeyDecoder()));
    ret.setKeyMatchType(FindMatchType.valueOf(userSettings.getStringSetting("datafind_key_match_type")));
    ret.setKeyJsonPath(userSettings.getStringSetting("datafind_key_jsonpath"));
    ret.setKeySearchTerm(userSettings.getStringSetting("datafind_key_search_term"));
    ret.setKeySearchCaseSensitive(userSettings.getBooleanSetting("datafind_key_search_case_sensitive"));
    
    ret.setHeaderNames(userSettings.getStringSetting("datafind_header_names"));
    // Unlike key and value, the header search type is read from user settings, since headers have
    // no decoder to derive it from.
    ret.setHeaderSearchType(FindSearchType.valueOf(userSettings.getStringSetting("datafind_header_search_type")));
    ret.setHeaderMatchType(FindMatchType.valueOf(userSettings.getStringSetting("datafind_header_match_type")));
    ret.setHeaderJsonPath(userSettings.getStringSetting("datafind_header_jsonpath"));
    ret.setHeaderSearchTerm(userSettings.getStringSetting("datafind_header_search_term"));
    ret.setHeaderSearchCaseSensitive(userSettings.getBooleanSetting("datafind_header_search_case_sensitive"));
    
    ret.setValueSearchType(defaultSearchType(settings.getTopic().getValueDecoder()));
    ret.setValueSearchPluginKey(defaultSearchPluginKey(settings.getTopic().getValueDecoder()));
    ret.setValueMatchType(FindMatchType.valueOf(userSettings.getStringSetting("datafind_value_match_type")));
    ret.setValueJsonPath(userSettings.getStringSetting("datafind_value_jsonpath"));
    ret.setValueSearchTerm(userSettings.getStringSetting("datafind_value_search_term"));
    ret.setValueSearchCaseSensitive(userSettings.getBooleanSetting("datafind_value_search_case_sensitive"));
    
    return ret;
  }

  /**
   * Runs every check before writing anything, so a thrown exception leaves user settings and the
   * topic unchanged, and its message is the localized text to show. Checks run in order:
   * partitions, count and limit, free limits, start timestamp, something to search, then headers,
   * key and value.
   */
  public void save() throws Exception {
    // The selections are read once up front so validation and the stored settings use the same
    // values.
    List<PartitionWrapper> temp=getSelectedPartitions();
    FindSearchType keySearchType = getSelectedSearchType(keySearchTypeCombo);
    FindSearchType valueSearchType = getSelectedSearchType(valueSearchTypeCombo);
    FindSearchType headerSearchType = (FindSearchType) headerSearchTypeCombo.getSelectedItem();
    boolean keyString=keySearchType.isTextSearch();
    boolean keyBinary=FindSearchType.BINARY.equals(keySearchType);
    boolean valueString=valueSearchType.isTextSearch();
    boolean valueBinary=FindSearchType.BINARY.equals(valueSearchType);
    boolean headerString=FindSearchType.STRING.equals(headerSearchType);
    boolean headerBinary=FindSearchType.BINARY.equals(headerSearchType);
    
    if (temp.size() < 1) throw new Exception(I18NHelper.getUIString("finddialog_nopartitionselected"));
    
    if (!messageCountField.isValid()) 
      throw new Exception(I18NHelper.getUIString("finddialog_invalid_message_count"));
    
    if (!messagesFoundLimitField.isValid()) 
      throw new Exception(I18NHelper.getUIString("finddialog_invalid_messages_found_limit"));
    // When paidFeaturesAvailable is false both numbers also pass through validateFreeMessageLimit;
    // the Long casts rely on the validity checks just above.
    if (!MessageLimitValidator.paidFeaturesAvailable()) {
      MessageLimitValidator.validateFreeMessageLimit((Long)messageCountField.getNativeValue());
      MessageLimitValidator.validateFreeMessageLimit((Long)messagesFoundLimitField.getNativeValue());
    }
    
    // The timestamp is parsed only when the offset type uses it, and any parse failure becomes the
    // invalid-start-timestamp message.
    if (searchFromTimestamp()) {
      try {
        TopicDisplaySettings.parseTimestampInput(settings.getTopic(), startTimestampField.getText());
      } catch (Exception ex) {
        throw new Exception(I18NHelper.getUIString("finddialog_invalid_start_timestamp"));
      }
    }
      
    // At least one of key, value or headers must be searched.
    if (!searchKey() && !searchValue() && !searchHeaders()) throw new Exception(I18NHelper.getUIString("finddialog_select_something_to_search"));
    // STRING and BINARY header searches need a non-empty term, and BINARY terms must also pass
    // HexString.validHex.
    if ((headerString || headerBinary) && (null == headerField.getText() || headerField.getText().length() < 1))
      throw new Exception(I18NHelper.getUIString("finddialog_invalid_header_string"));
    if (headerBinary && !HexString.validHex(headerField.getText()))
      throw new Exception(I18NHelper.getUIString("finddialog_invalid_header_hex"));
    if (headerString) validateJsonPath(headerJsonPathField.getText(), I18NHelper.getUIString("commonui_headers"));
    // Regex compilation is checked whenever REGEX is the selected header match type.
    validateRegex((FindMatchType) headerMatchTypeCombo.getSelectedItem(), headerField.getText(), I18NHelper.getUIString("commonui_headers"));
    
    // Key types that are text searches or BINARY need a non-empty term; DONT_SEARCH skips this
    // check.
    if ((keyString || keyBinary) && (null == keyField.getText() || keyField.getText().length() < 1))
      throw new Exception(I18NHelper.getUIString("finddialog_invalid_key_string"));
    // For schema-based key types a matching local schema or a schema registry must exist before
    // the search can run.
    validateSchemaRegistry(keySearchType, true);
    if (keyBinary && !HexString.validHex(keyField.getText()))
      throw new Exception(I18NHelper.getUIString("finddialog_invalid_key_hex"));
    if (keyString) validateJsonPath(keyJsonPathField.getText(), I18NHelper.getUIString("commonui_key"));
    validateRegex((FindMatchType) keyMatchTypeCombo.getSelectedItem(), keyField.getText(), I18NHelper.getUIString("commonui_key"));
      
    if ((valueString || valueBinary) && (null == valueField.getText() || valueField.getText().length() < 1))
      throw new Exception(I18NHelper.getUIString("finddialog_invalid_value_string"));
    // Same schema check as for the key, using the value's schema binding.
    validateSchemaRegistry(valueSearchType, false);
    if (valueBinary && !HexString.validHex(valueField.getText()))
      throw new Exception(I18NHelper.getUIString("finddialog_invalid_value_hex"));
    if (valueString) validateJsonPath(valueJsonPathField.getText(), I18NHelper.getUIString("commonui_value"));
    validateRegex((FindMatchType) valueMatchTypeCombo.getSelectedItem(), valueField.getText(), I18NHelper.getUIString("commonui_value"));
    
    // Writing starts only after every check has passed; each setNewValue stores a choice as the
    // default for later dialogs.
    userSettings.getSetting("datafind_message_ccount").setNewValue(messageCountField.getNativeValue()); 
    userSettings.getSetting("datafind_messages_found_limit").setNewValue(messagesFoundLimitField.getNativeValue()); 
    
    ExportOffsetType exportOffsetType=(ExportOffsetType) offsetCombo.getSelectedItem();
    // Enum choices are stored by name, which createTopicSettingsFromUserSettings reads back with
    // valueOf.
    userSettings.getSetting("datafind_offset_type").setNewValue(exportOffsetType.name());
    userSettings.getSetting("datafind_start_timestamp").setNewValue(startTimestampField.getText());
    
    FindMatchType keyMatchType = (FindMatchType) keyMatchTypeCombo.getSelectedItem();
    FindMatchType valueMatchType = (FindMatchType) valueMatchTypeCombo.getSelectedItem();
    FindMatchType headerMatchType = (FindMatchType) headerMatchTypeCombo.getSelectedItem();
    
    userSettings.getSetting("datafind_header_names").setNewValue(headerNamesField.getText());
    userSettings.getSetting("datafind_header_search_type").setNewValue(headerSearchType.name());
    userSettings.getSetting("datafind_header_match_type").setNewValue(headerMatchType.name());
    userSettings.getSetting("datafind_header_jsonpath").setNewValue(headerJsonPathField.getText());
    userSettings.getSetting("datafind_header_search_term").setNewValue(headerField.getText());
    userSettings.getSetting("datafind_header_search_case_sensitive").setNewValue(headerCaseSensitiveCheck.isSelected());
    
    userSettings.getSetting("datafind_key_search_type").setNewValue(keySearchType.name());
    userSettings.getSetting("datafind_key_match_type").setNewValue(keyMatchType.name());
    userSettings.getSetting("datafind_key_jsonpath").setNewValue(keyJsonPathField.getText());
    userSettings.getSetting("datafind_key_search_term").setNewValue(keyField.getText());
    userSettings.getSetting("datafind_key_search_case_sensitive").setNewValue(keyCaseSensitiveCheck.isSelected());
    userSettings.getSetting("datafind_key_search_plugin").setNewValue(getSelectedPluginKey(keySearchTypeCombo));
    
    userSettings.getSetting("datafind_value_search_type").setNewValue(valueSearchType.name());
    userSettings.getSetting("datafind_value_match_type").setNewValue(valueMatchType.name());
    userSettings.getSetting("datafind_value_jsonpath").setNewValue(valueJsonPathField.getText());
    userSettings.getSetting("datafind_value_search_term").setNewValue(valueField.getText());
    userSettings.getSetting("datafind_value_search_case_sensitive").setNewValue(valueCaseSensitiveCheck.isSelected());
    userSettings.getSetting("datafind_value_search_plugin").setNewValue(getSelectedPluginKey(valueSearchTypeCombo));
    
    // The topic's find settings are replaced by a fresh object built from the same types that were
    // validated above.
    settings.getTopic().setFindMessagesSettings(
        createTopicSettings(temp, keySearchType, keyMatchType, valueSearchType, valueMatchType, headerSearchType, headerMatchType, exportOffsetType));
  }

  /**
   * Builds settings from the current form with only the count and limit checks; partitions,
   * timestamp and search terms are not validated, and neither user settings nor the topic is
   * changed.
   */
  public FindMessagesTopicSettings createProjectSettings() throws Exception {
    if (!messageCountField.isValid()) 
      throw new Exception(I18NHelper.getUIString("finddialog_invalid_message_count"));
    
    if (!messagesFoundLimitField.isValid()) 
      throw new Exception(I18NHelper.getUIString("finddialog_invalid_messages_found_limit"));
    if (!MessageLimitValidator.paidFeaturesAvailable()) {
      MessageLimitValidator.validateFreeMessageLimit((Long)messageCountField.getNativeValue());
      MessageLimitValidator.validateFreeMessageLimit((Long)messagesFoundLimitField.getNativeValue());
    }

    return createTopicSettings(
        getSelectedPartitions(), 
        getSelectedSearchType(keySearchTypeCombo), 
        (FindMatchType) keyMatchTypeCombo.getSelectedItem(),
        getSelectedSearchType(valueSearchTypeCombo), 
        (FindMatchType) valueMatchTypeCombo.getSelectedItem(),
        (FindSearchType) headerSearchTypeCombo.getSelectedItem(), 
        (FindMatchType) headerMatchTypeCombo.getSelectedItem(),
        (ExportOffsetType) offsetCombo.getSelectedItem());
  }
  
  /**
   * Copies the current form into a new settings object: types arrive as parameters, while text,
   * flags and plugin keys are read from the components.
   */
  private FindMessagesTopicSettings createTopicSettings(List<PartitionWrapper> selectedPartitions, 
      FindSearchType keySearchType, FindMatchType keyMatchType, 
      FindSearchType valueSearchType, FindMatchType valueMatchType, 
      FindSearchType headerSearchType, FindMatchType headerMatchType, 
      ExportOffsetType exportOffsetType) throws Exception {
    FindMessagesTopicSettings ret=new FindMessagesTopicSettings();
    List<Long> selectedPartitionIds = new ArrayList<Long>();
    // Partition wrappers are reduced to their ids, in the order the partitions panel returned
    // them.
    for (PartitionWrapper wrapper: selectedPartitions) selectedPartitionIds.add(wrapper.getId()); 
    
    // The Long casts assume the fields are valid; both callers check isValid first.
    ret.setMessageCount((Long) messageCountField.getNativeValue());
    ret.setMessagesFoundLimit((Long) messagesFoundLimitField.getNativeValue());
    ret.setOffsetType(exportOffsetType);
    // The start timestamp text is kept even when the offset type does not use it, so it reappears
    // on the next load.
    ret.setStartTimestamp(startTimestampField.getText());
    ret.setSelectedPartitionIds(selectedPartitionIds);
    
    ret.setHeaderNames(headerNamesField.getText());
    ret.setHeaderSearchType(headerSearchType);
    ret.setHeaderMatchType(headerMatchType);
    ret.setHeaderJsonPath(headerJsonPathField.getText());
    ret.setHeaderSearchTerm(headerField.getText());
    ret.setHeaderSearchCaseSensitive(headerCaseSensitiveCheck.isSelected());

    ret.setKeySearchType(keySearchType);
    ret.setKeyMatchType(keyMatchType);
    ret.setKeyJsonPath(keyJsonPathField.getText());
    ret.setKeySearchTerm(keyField.getText());
    ret.setKeySearchCaseSensitive(keyCaseSensitiveCheck.isSelected());
    ret.setKeySearchPluginKey(getSelectedPluginKey(keySearchTypeCombo));

    ret.setValueSearchType(valueSearchType);
    ret.setValueMatchType(valueMatchType);
    ret.setValueJsonPath(valueJsonPathField.getText());
    ret.setValueSearchTerm(valueField.getText());
    ret.setValueSearchCaseSensitive(valueCaseSensitiveCheck.isSelected());
    ret.setValueSearchPluginKey(getSelectedPluginKey(valueSearchTypeCombo));
    
    return ret;
  }

  /**
   * Delegates to the partitions panel; save() treats an empty result as an error.
   */
  public List<PartitionWrapper> getSelectedPartitions() {
    return partitionsPanel.getSelectedPartitions();
  }
  
  public void selectAllPartitions() {
    partitionsPanel.selectAllPartitions();
  }
  
  /**
   * Delegates to the partitions panel, which defines how the other partitions are cleared.
   */
  public void selectOnlyPartition(Long partitionId) {
    partitionsPanel.selectOnlyPartition(partitionId);
  }
  
  /**
   * Entry in the key and value combos. A built-in item carries its FindSearchType and an empty
   * plugin key; a plugin item reports STRING and carries its decoder's key, which is how
   * selectSearchType and getSelectedPluginKey tell the two apart.
   */
  private static class SearchTypeItem {
    private final FindSearchType searchType;
    private final String pluginKey;
    private final String label;

    SearchTypeItem(FindSearchType searchType) {
      this.searchType = searchType;
      this.pluginKey = "";
      // The label is taken once here and toString returns it, so the combo shows the enum's text.
      this.label = searchType.toString();
    }

    /**
     * Plugin items behave in this panel exactly as STRING does, since getSelectedSearchType
     * returns STRING for them; only the stored plugin key differs.
     */
    SearchTypeItem(MessageDecoder decoder) {
      this.searchType = FindSearchType.STRING;
      this.pluginKey = decoder.key();
      // The decoder's own text becomes the combo label for the plugin entry.
      this.label = decoder.toString();
    }

    FindSearchType getSearchType() {
      return searchType;
    }

    String getPluginKey() {
      return pluginKey;
    }

    @Override
    public String toString() {
      return label;
    }
  }
}
