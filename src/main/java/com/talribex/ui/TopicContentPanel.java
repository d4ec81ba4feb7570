/*
 * Builds a tabbed Swing panel for one topic: a properties tab with the topic name, key and value
 * decoder combos and a message count, plus data, visualization, partitions, schema and config
 * tabs. setTopic swaps the shown topic. It passes the topic at once to the data and visualization
 * panels, resets the count and the decoder selections, then calls tabChanged, which hands the
 * topic to whichever of the partitions, schema, config or visualization tabs is selected. refresh
 * fills partitionSizes, which showDetails gives to a dialog and updateButtons uses to decide
 * whether the details button is visible. update writes the chosen decoders to the topic, and
 * isChanged compares the two to enable the update button.
 */
package com.talribex.ui;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.model.Partition;
import com.talribex.model.PartitionSize;
import com.talribex.model.Topic;
import com.talribex.ui.common.SoloTabbedPane;
import com.talribex.ui.common.StringValidator;
import com.talribex.ui.common.ValidatingField;
import com.talribex.ui.visualization.TopicVisualizationPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Content panel for a specific topic
 */
public class TopicContentPanel extends JPanel
{
  /**
   * Shared by all instances; it records init, refresh, delete and tab-load errors and the
   * null-decoder warnings from update, isChanged and setSelectedDecoder.
   */
  private static Logger LOG = LoggerFactory.getLogger(TopicContentPanel.class);
  
  /**
   * Replaced only by setTopic, and only when a different reference arrives; update and isChanged
   * return early while it is null.
   */
  protected Topic                           topic;
  protected Frame                           parentFrame;
  protected ValidatingField                 nameField;
  protected JComboBox<MessageDecoder>       keyDecoderCombo;
  protected JComboBox<MessageDecoder>       valueDecoderCombo;
  protected JButton                         updateButton;
  protected PartitionsListPanel             partitionsPanel;
  protected TopicSchemaPanel                schemaPanel;
  protected TopicConfigPanel                topicConfigPanel;
  protected TopicVisualizationPanel         visualizationPanel;
  protected SoloTabbedPane                  tabbedPane;
  private BrowserPanel                      browserPanel;
  protected JTextField                      messageCountField;
  /**
   * Filled by refresh and cleared when a new topic is set; whether it is empty decides if
   * detailsButton is shown.
   */
  protected List<PartitionSize>             partitionSizes;
  protected AsyncDataPanel                  dataPanel;
  protected JButton                         detailsButton;

  /**
   * Tab titles are resolved once from UI strings; PARTITIONS is also matched case-insensitively by
   * selectPanel, and DATA is looked up by title in goToMessage.
   */
  public static String PROPERTIES     = I18NHelper.getUIString("commonui_properties");
  public static String PARTITIONS     = I18NHelper.getUIString("commonui_partitions");
  public static String SCHEMA         = I18NHelper.getUIString("commonui_schema");
  public String DATA                  = I18NHelper.getUIString("servercontentpanel_data_tab");
  public String VISUALIZATION         = I18NHelper.getUIString("commonui_visualization");
  public static String CONFIG         = I18NHelper.getUIString("commonui_config");

  
  public TopicContentPanel(Frame parentFrame, BrowserPanel browserPanel)
  {
    this.parentFrame         = parentFrame; 
    this.browserPanel        = browserPanel;
    // Created before init and afterwards only cleared and refilled, never reassigned, so
    // showDetails, refresh and updateButtons always see the same list object.
    partitionSizes = new ArrayList<PartitionSize>();

    // An exception from init is only logged, so the panel can still be built with some components
    // left null.
    try
    {
      init();
    }
    catch(Exception ex)
    {
      LOG.error("Error initializing topic content panel", ex);
    }
  }


  protected void init()
  {
    // One constraints object is reused for every add. Each add uses its current values, so
    // settings such as gridwidth REMAINDER (which ends a row), weighty or fill carry over to later
    // adds until they are reset.
    GridBagConstraints   c = new GridBagConstraints();
    JPanel    generalPanel = new JPanel(new GridBagLayout());
    generalPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_general")));
    c.weightx               = 1.0; // We want the panel to stretch horizontally
    // A tiny vertical weight keeps the sections at their natural height; the filler label added
    // later with weighty 1.0 takes up the extra height.
    c.weighty               = 0.01;
    c.anchor                = GridBagConstraints.NORTH;  // Align the panels at the top
    c.fill                  = GridBagConstraints.BOTH;
    c.insets                = new Insets(2, 2, 2, 2); // 2 pixels on each side
    dataPanel               = new AsyncDataPanel(parentFrame);
    visualizationPanel      = new TopicVisualizationPanel(parentFrame);
    // A message picked in the visualization switches to the data tab and jumps to that partition
    // and offset through goToMessage.
    visualizationPanel.setMessageNavigator(this::goToMessage);
    JPanel    contentPanel  = new JPanel(new GridBagLayout());
    contentPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_content_types")));
    keyDecoderCombo         = new JComboBox<MessageDecoder>();
    // Width 1 for the label and REMAINDER for the combo make each label and combo pair its own
    // grid row.
    c.gridwidth             = 1;
    contentPanel.add(new JLabel(I18NHelper.getUIString("commonui_key")), c);
    c.gridwidth             = GridBagConstraints.REMAINDER;
    contentPanel.add(keyDecoderCombo, c);
    valueDecoderCombo       = new JComboBox<MessageDecoder>();
    c.gridwidth             = 1;
    contentPanel.add(new JLabel(I18NHelper.getUIString("commonui_value")), c);
    c.gridwidth             = GridBagConstraints.REMAINDER;
    contentPanel.add(valueDecoderCombo, c);
    JPanel    buttonPanel   = new JPanel(new BorderLayout());
    updateButton            = new JButton(I18NHelper.getUIString("commonui_update"));
    buttonPanel.add(updateButton, BorderLayout.EAST);
    buttonPanel.add(new JLabel(I18NHelper.getUIString("topiccontentpanel_content_description")), BorderLayout.WEST);
    updateButton.addActionListener(e -> update());
    // gridwidth is still REMAINDER here, so the description and update button take a full row
    // under the combos.
    contentPanel.add(buttonPanel, c);
    JPanel    messagesPanel = new JPanel(new GridBagLayout());
    
    ImageIcon detailsIcon = IconHelper.getPartitionDetails();
    detailsButton           = new JButton(detailsIcon);
    messagesPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_messages")));
    detailsButton.setBorderPainted(false);
    
    messageCountField       = new JTextField();
    messageCountField.setEnabled(false);
    c.gridwidth             = 1;
    messagesPanel.add(new JLabel(I18NHelper.getUIString("topicpanel_total_messsages")), c);
    // The icon button is given the icon's width and the text field's height, so it lines up with
    // the count row.
    detailsButton.setPreferredSize(new Dimension(detailsIcon.getIconWidth(),(int)messageCountField.getPreferredSize().getHeight()));
    detailsButton.setToolTipText(I18NHelper.getUIString("topicpanel_partition_details_tooltip"));
    detailsButton.addActionListener(Event -> showDetails());
    // Low weight and no fill keep the icon button at its preferred size, so the count field added
    // next gets most of the extra width.
    c.weightx = .1;
    c.fill                  = GridBagConstraints.NONE;
    messagesPanel.add(detailsButton, c);
    c.weightx = 1.0;
    c.fill                  = GridBagConstraints.HORIZONTAL;
    c.gridwidth             = GridBagConstraints.REMAINDER;
    messagesPanel.add(messageCountField, c);
    JPanel     buttonPanel2 = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
    JButton    refreshButton= new JButton(I18NHelper.getUIString("commonui_refresh"));
    JButton    deleteRecordsButton = new JButton(I18NHelper.getUIString("deleterecordsdialog_delete_button"));
    buttonPanel2.add(deleteRecordsButton);
    buttonPanel2.add(refreshButton);
    refreshButton.addActionListener(e -> refresh());
    deleteRecordsButton.addActionListener(e -> deleteRecords());
    // Constraints are still REMAINDER with HORIZONTAL fill, so the delete and refresh buttons sit
    // on their own row, aligned right by the FlowLayout.
    messagesPanel.add(buttonPanel2, c);

    ImageIcon refreshIcon  = IconHelper.getRefresh();
    ImageIcon printIcon    = IconHelper.getPrint();
    partitionsPanel        = new PartitionsListPanel(browserPanel, refreshIcon, printIcon);

    schemaPanel            = new TopicSchemaPanel(browserPanel);

    nameField         = new ValidatingField(new StringValidator(1, 255, false));
    nameField.setEnabled(false);
    c.gridwidth = 1;
    generalPanel.add(new JLabel(I18NHelper.getUIString("commonui_topic_name")), c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    generalPanel.add(nameField, c);
    JPanel propertiesPanel = new JPanel(new GridBagLayout());
    // c still has gridwidth REMAINDER, weighty 0.01 and HORIZONTAL fill, so the three sections
    // stack as full-width rows.
    propertiesPanel.add(generalPanel, c);
    propertiesPanel.add(contentPanel, c);
    propertiesPanel.add(messagesPanel, c);
    c.weighty = 1.0;
    c.fill                  = GridBagConstraints.BOTH;
    // A blank label with weighty 1.0 and BOTH fill absorbs the leftover height and keeps the
    // sections at the top.
    propertiesPanel.add(new JLabel(" "), c);
    List<AbstractButton> buttons = new ArrayList<AbstractButton>();
    ImageIcon createIcon   = IconHelper.getAdd();
    ImageIcon deleteIcon   = IconHelper.getDelete();
    // An edit button and a toggle button are passed to the config panel, which wires them; this
    // panel adds no listeners to them.
    buttons.add(new JButton(IconHelper.getEdit()));
    buttons.add(new JToggleButton(IconHelper.getFriendlyView()));
    topicConfigPanel        = new TopicConfigPanel(browserPanel, refreshIcon, printIcon, createIcon, deleteIcon, buttons);
    
    // Create the tabbed pane
    tabbedPane = new SoloTabbedPane();
    // The tab order only affects display; tabs are found by title in goToMessage and selectPanel,
    // and by component identity in tabChanged.
    tabbedPane.add(PROPERTIES,   propertiesPanel);
    tabbedPane.add(DATA,         dataPanel);
    tabbedPane.add(VISUALIZATION,visualizationPanel);
    tabbedPane.add(PARTITIONS,   partitionsPanel);
    tabbedPane.add(SCHEMA,       schemaPanel);
    tabbedPane.add(CONFIG,       topicConfigPanel);
    
    // Each tab switch goes through tabChanged, which loads the newly selected tab.
    tabbedPane.addChangeListener(Ev -> tabChanged());
    
    setLayout(new BorderLayout());
    add(tabbedPane);
    // The combos are filled before their listeners are attached, so filling them does not run
    // updateButtons.
    initCombos();
    
    //
    // Add listeners to combo boxes
    //
    valueDecoderCombo.addActionListener(evt -> updateButtons());
    keyDecoderCombo.addActionListener(evt -> updateButtons());
  }
  

  /**
   * Show partition message sizes
   */
  protected void showDetails()
  {
    // The dialog gets the sizes from the last refresh of the current topic; the list is empty
    // until then, but the button is hidden in that case.
    PartitionSizesDialog dialog = new PartitionSizesDialog(parentFrame, true, partitionSizes);
    dialog.setVisible(true);
  }

  
  /**
   * Update counts
   */
  protected void refresh()
  {
    // Adds up each partition's size from freshly fetched offset info: partitions holding 10, 0 and
    // 5 messages give a total of 15 and three PartitionSize entries. The list is cleared first, so
    // a failure partway leaves only the partitions read so far, while the count field keeps its
    // old text.
    try
    {
      long total = 0;
      partitionSizes.clear();
      // The wait cursor is restored in finally, even if fetching offsets fails.
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      for (Partition partition : topic.getPartitions(false))
      {
        long count = partition.getOffsetInfo(true).getSize();
        total += count;
        partitionSizes.add(new PartitionSize(partition, count));
      }
      messageCountField.setText(I18NHelper.formatLong(total));
      // Runs after the list is refilled, so the details button appears once sizes exist.
      updateButtons();
    }
    catch(Exception ex)
    {
      LOG.error("Error getting offsets", ex);
      MessageDialog.showExceptionDialog(parentFrame, ex, "commonui_error");
    }
    finally
    {
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
  }
  
  
  /**
   * Delete records from partitions
   */
  protected void deleteRecords()
  {
    try
    {
      // Counts, the partitions list and the data view are reloaded only when the delete returns
      // true; false leaves the panel as it was.
      if (MainFrame.getInstance().deleteRecords(topic))
      {
        refresh();
        partitionsPanel.refreshObjects();
        dataPanel.setTopic(topic);
      }
    }
    catch(Exception ex)
    {
      LOG.error("Error deleting records", ex);
      MessageDialog.showExceptionDialog(parentFrame, ex, "deleterecordsdialog_error");
    }
  }
  

  private void goToMessage(Partition partition, long offset)
  {
    // Switches to the data tab by its title before the data panel moves to the message.
    tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(DATA));
    dataPanel.goToMessage(partition, offset);
  }


  protected void initCombos()
  {
    // Value and key combos are filled from separate decoder lists; items are appended to whatever
    // each combo already holds.
    for (MessageDecoder messageDecoder : Environment.getEnv().getAvailableDecoders())
      valueDecoderCombo.addItem(messageDecoder);
    for (MessageDecoder messageDecoder : Environment.getEnv().getAvailableKeyDecoders())
      keyDecoderCombo.addItem(messageDecoder);
  }
  
  
  protected void update()
  {
    // Each side is handled on its own: a null selection for key or value is logged and skipped,
    // while the other side is still written to the topic.
    if (topic == null)
      return;
    
    MessageDecoder keyDecoder = (MessageDecoder)keyDecoderCombo.getSelectedItem();
    MessageDecoder valueDecoder = (MessageDecoder)valueDecoderCombo.getSelectedItem();
    
    if (keyDecoder == null)
    {
      LOG.warn("Cannot update topic '{}' because no key decoder is selected", topic.getName());
    }
    else
    {
      topic.setKeyDecoder(keyDecoder);
    }
    
    if (valueDecoder == null)
    {
      LOG.warn("Cannot update topic '{}' because no value decoder is selected", topic.getName());
    }
    else
    {
      topic.setValueDecoder(valueDecoder);
    }
    
    // After writing, the selections normally match the topic's decoders, so isChanged returns
    // false and the update button is disabled.
    updateButtons();
  }
  
  
  /**
   * Update button status
   */
  protected void updateButtons()
  {
    // Enabled only when a selection differs from the topic's decoder; the details button is shown
    // only once refresh has stored at least one partition size.
    updateButton.setEnabled(isChanged());
    detailsButton.setVisible(partitionSizes.size() > 0);
  }
  
  
  /**
   * @return true if anything in the panel changed
   */
  protected boolean isChanged()
  {
    // Null values are only logged, then compared with Objects.equals. A null selection against a
    // null topic decoder counts as unchanged, while null against a decoder counts as changed.
    if (topic == null)
      return false;
    
    MessageDecoder selectedKeyDecoder = (MessageDecoder)keyDecoderCombo.getSelectedItem();
    MessageDecoder selectedValueDecoder = (MessageDecoder)valueDecoderCombo.getSelectedItem();
    MessageDecoder topicKeyDecoder = topic.getKeyDecoder();
    MessageDecoder topicValueDecoder = topic.getValueDecoder();
    
    if (selectedKeyDecoder == null)
    {
      LOG.warn("Key decoder selection is null for topic '{}'", topic.getName());
    }
    
    if (selectedValueDecoder == null)
    {
      LOG.warn("Value decoder selection is null for topic '{}'", topic.getName());
    }
    
    if (topicKeyDecoder == null)
    {
      LOG.warn("Topic '{}' returned a null key decoder", topic.getName());
    }
    
    if (topicValueDecoder == null)
    {
      LOG.warn("Topic '{}' returned a null value decoder", topic.getName());
    }
    
    if (!Objects.equals(selectedKeyDecoder, topicKeyDecoder))
      return true;
    
    if (!Objects.equals(selectedValueDecoder, topicValueDecoder))
      return true;
    
    return false;
  }

  
  /**
   * Show the panel with  given name
   * @param panel the tab title of the panel to show
   */
  private void selectPanel(String panel)
  {
    // Only the partitions tab can be chosen by name. Any other name, or null, leaves the selected
    // tab as it is.
    if (PARTITIONS.equalsIgnoreCase(panel))
    {
      tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(PARTITIONS));
    }
  }
  
  
  /**
   * Load data for the tab if necessary
   */
  protected void tabChanged()
  {
    // Only the partitions, schema, config and visualization tabs are loaded here; setTopic fills
    // the properties and data tabs directly.
    Component panel = tabbedPane.getSelectedComponent();
    // Holds the message key for the error dialog; it stays empty if the failure happens before a
    // branch sets it.
    String error = "";
    
    try
    {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  
      if (panel == partitionsPanel)
      {
        error = "topiccontentpanel_error_loading_partitions";
        // The topic is handed over on every switch to this tab, not only the first time, so each
        // visit reloads it.
        partitionsPanel.setTopic(topic);
      }
      else if (panel == schemaPanel)
      {
        error = "topiccontentpanel_error_loading_schema";
        schemaPanel.setTopic(topic);
      }
      else if (panel == topicConfigPanel)
      {
        error = "topiccontentpanel_error_loading_properties";
        topicConfigPanel.setTopic(topic);
      }
      else if (panel == visualizationPanel)
      {
        error = "topiccontentpanel_error_loading_visualization";
        visualizationPanel.setTopic(topic);
      }
    }
    catch (Exception ex)
    {
      LOG.error("Error loading topic content tab", ex);
      MessageDialog.showExceptionDialog(this, ex, error);
    }
    finally
    {
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
  }

  
  /**
   * Show the given topic and optionally select a panel
   */
  public void setTopic(Topic topic, String panel) throws Exception
  {
    // Compares references. The same Topic object only reselects a panel, while a different one,
    // including null, resets the panel; with a null topic the name field and combos keep their
    // previous contents.
    if (!(this.topic == topic))
    {
      // New topic
      this.topic = topic;
      dataPanel.setTopic(topic);
      visualizationPanel.setTopic(topic);
      // The count is not fetched here; it waits until the user presses refresh.
      messageCountField.setText(I18NHelper.getUIString("topicpanel_click_refresh_to_get_count"));
      partitionSizes.clear();
      
      if (null != topic)
      {
        nameField.setText(topic.getName());
        setSelectedDecoder(keyDecoderCombo, topic.getKeyDecoder(), "key");        
        setSelectedDecoder(valueDecoderCombo, topic.getValueDecoder(), "value");
      }
      
      if (null != panel)
      {
        selectPanel(panel);
      }
      
      // Switching topics does not fire a tab change, so the selected tab is loaded for the new
      // topic here.
      tabChanged();
      updateButtons();
      
      revalidate();
      repaint();
      return;
    }
    
    selectPanel(panel);
  }
  
  
  /**
   * With a decoder, it selects that decoder; in a non-editable JComboBox an item not in the list
   * leaves the selection as it was. With no decoder, it falls back to the first entry, or clears
   * the selection if the combo is empty. Changing the selection fires the combo action listeners,
   * which run updateButtons.
   */
  private void setSelectedDecoder(JComboBox<MessageDecoder> combo, MessageDecoder decoder, String type)
  {
    if (decoder != null)
    {
      combo.setSelectedItem(decoder);
      return;
    }
    
    LOG.warn("Topic '{}' returned a null {} decoder while selecting topic", topic.getName(), type);
    if (combo.getItemCount() > 0)
    {
      combo.setSelectedIndex(0);
    }
    else
    {
      combo.setSelectedItem(null);
    }
  }

}
