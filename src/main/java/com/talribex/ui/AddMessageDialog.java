/*
 * Builds a modal dialog in which the user composes one message (key, value, headers and target
 * partition) and sends it through Topic.addMessage. The constructor runs init to assemble the
 * widgets, packs the dialog, restores stored geometry and routes window closing to wantToExit,
 * which stores geometry and the key/value divider before disposing. Each MessagePanel starts on an
 * entry type taken from the topic's key or value decoder, and its "textAreaVisible" changes call
 * updateMessagePanelLayout to resize it. The key editor is placed in the layout only when the
 * topic has a key; otherwise save sends a null key and a null key type.
 */
package com.talribex.ui;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.enums.AddMessageType;
import com.talribex.enums.MessageEntryMethod;
import com.talribex.model.Partition;
import com.talribex.model.Topic;
import com.talribex.ui.common.PartitionSelectionCombo;
import com.talribex.ui.common.SoloSplitPane;
import com.talribex.ui.common.SoloTabbedPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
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
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;

import org.apache.kafka.common.header.Header;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddMessageDialog extends JDialog {
  /**
   * Settings name for this dialog; the divider location is stored under the same name with
   * "_key_value" appended.
   */
  private static final String dialogKey = "add_message";
  private static final Logger LOG = LoggerFactory.getLogger(AddMessageDialog.class);
  
  protected Topic topic;
  protected Partition partition;
  
  private MessagePanel keyPanel;
  private MessagePanel valuePanel;
  private HeaderPanel headerPanel;
  private PartitionSelectionCombo partitionCombo;
  
  private JPanel controlPanel;
  private JSplitPane keyValueSplitPane;
  
  /**
   * Takes the topic from the partition, so partition must not be null here.
   */
  AddMessageDialog(Frame parent, Partition partition) {
    this(parent, partition.getTopic(), partition);
  }
  
  AddMessageDialog(Frame parent, Topic topic, Partition partition) {
    super(parent, I18NHelper.getUIString("addmessagedialog_title"), true);
    
    this.topic = topic;
    this.partition = partition;
    
    // Any failure while building is logged and swallowed, so the constructor still returns a
    // dialog, possibly with only some of its widgets.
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
      LOG.warn("Error creating add message dialog", e);
    }
  }
  
  /**
   * Shared close path for the window close button and Cancel. The divider is saved only when a
   * split pane was built, which happens only when the topic has a key.
   */
  private void wantToExit() {
    if(!StringUtils.allWhitespace(dialogKey)) {
      Environment.getEnv().getUserSettings().saveDialog(dialogKey, this);
      if(keyValueSplitPane!=null) {
        Environment.getEnv().getUserSettings().saveDivider(dialogKey+"_key_value", keyValueSplitPane);
      }
    }
    dispose();
  }
  
  protected void init() throws Exception {
    // Escape disposes directly without going through wantToExit, so neither geometry nor divider
    // position is stored on that path.
    getRootPane().registerKeyboardAction(Event -> {
          dispose();
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), 
            JComponent.WHEN_IN_FOCUSED_WINDOW);
        
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
        
    JButton okButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_okbutton"));
    JButton cancelButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_cancelbutton"));
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);
    
    // save closes the dialog only when the follow-up confirmation answers NO; otherwise the dialog
    // stays open with its current entries.
    okButton.addActionListener((ActionEvent e)-> {
          save();
        });
    cancelButton.addActionListener((ActionEvent e)-> {
          wantToExit();
        });
    
    controlPanel = new JPanel(new BorderLayout());
    
    GridBagConstraints constraints = new GridBagConstraints();
    
    MessageEntryMethod keyType = topic.getKeyDecoder().getMessageEntryMethod();
    MessageEntryMethod messageType = topic.getValueDecoder().getMessageEntryMethod();
    
    JPanel optionsPanel = new JPanel(new GridBagLayout());
    optionsPanel.setBorder(BorderFactory.createTitledBorder(
        I18NHelper.getUIString("commonui_options")));
    
    constraints.weightx = 1.0;
    constraints.weighty = .01;
    constraints.anchor = GridBagConstraints.NORTH;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets = new Insets(2, 2, 2, 2);
    
    constraints.gridwidth = 1;
    partitionCombo = new PartitionSelectionCombo(topic, partition);
    optionsPanel.add(new JLabel(I18NHelper.getUIString("commonui_partition")), constraints);
    constraints.gridwidth = GridBagConstraints.REMAINDER; // last in row
    optionsPanel.add(partitionCombo, constraints);
    
    controlPanel.add(optionsPanel, BorderLayout.NORTH);
    
    // Both panels are always created, even for a topic without a key; the trailing flag is true
    // for the key panel and false for the value panel.
    keyPanel = new MessagePanel(
        keyType,
        getDefaultMessageType(topic.getKeyDecoder()),
        topic,
        true);
    keyPanel.setPreferredSize(new Dimension(600, 160));
    keyPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_key")));
    // Toggling a panel's text area resizes it through updateMessagePanelLayout. The key panel's
    // listener is attached before valuePanel exists, and that method returns early while
    // valuePanel is null.
    keyPanel.addPropertyChangeListener("textAreaVisible", ev -> updateMessagePanelLayout());
    
    valuePanel = new MessagePanel(
        messageType,
        getDefaultMessageType(topic.getValueDecoder()),
        topic,
        false);
    valuePanel.setPreferredSize(new Dimension(600, 160));
    valuePanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_value")));
    valuePanel.addPropertyChangeListener("textAreaVisible", ev -> updateMessagePanelLayout());
    
    // Without a key the split pane is never built and keyValueSplitPane stays null, which
    // wantToExit checks before saving the divider.
    if (hasKey()) {
      keyValueSplitPane = new SoloSplitPane(JSplitPane.VERTICAL_SPLIT);
      keyValueSplitPane.setDividerSize(3);
      keyValueSplitPane.setResizeWeight(0.5);
      keyValueSplitPane.setTopComponent(keyPanel);
      keyValueSplitPane.setBottomComponent(valuePanel);
      Environment.getEnv().getUserSettings().loadDivider(dialogKey+"_key_value", keyValueSplitPane, 180);
      controlPanel.add(keyValueSplitPane, BorderLayout.CENTER);
    } else {
      controlPanel.add(valuePanel, BorderLayout.CENTER);
    }
    // Applies sizes for the panels' initial text-area visibility; later changes arrive through the
    // listeners.
    updateMessagePanelLayout();
    JPanel contentPanel = new JPanel(new BorderLayout());
    contentPanel.add(controlPanel, BorderLayout.CENTER);
    
    headerPanel = new HeaderPanel(this);
    
    SoloTabbedPane tabbedPane = new SoloTabbedPane();
    
    tabbedPane.add(I18NHelper.getUIString("commonui_contents"), contentPanel);
    tabbedPane.add(I18NHelper.getUIString("commonui_headers"), headerPanel);
        
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(tabbedPane, BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    
    // Enter anywhere in the dialog triggers OK and thus save.
    getRootPane().setDefaultButton(okButton);
  }
  
  private boolean hasKey() {
    return this.topic.hasKey();
  }
  
  /**
   * A visible text area gets a preferred size of 600x160, and a hidden one gets null so the layout
   * uses the panel's own computed size and the panel can shrink. The key panel is touched only
   * when the topic has a key. revalidate and repaint then lay out the control panel again.
   */
  private void updateMessagePanelLayout() {
    if(controlPanel==null || valuePanel == null) {
      return;
    }
    
    if(hasKey()) {
      if(keyPanel!=null) {
        keyPanel.setPreferredSize(keyPanel.isTextAreaVisible() ? new Dimension(600, 160) : null);
      }
    }
    valuePanel.setPreferredSize(valuePanel.isTextAreaVisible() ? new Dimension(600, 160) : null);
    
    controlPanel.revalidate();
    controlPanel.repaint();
  }
  
  /**
   * Key and key type are both null for a topic without a key. A non-null offset from addMessage is
   * shown in the success prompt, and a null one selects the no-offset variant. Any exception is
   * logged and shown, and the dialog stays open so the input can be corrected.
   */
  private void save() {
    try {
      byte[] key = hasKey() ? 
                   keyPanel.getValue() : 
                   null;
      byte[] message = valuePanel.getValue();
      List<Header> headers = headerPanel.getHeaders();
        
      AddMessageType keyType = hasKey() ? keyPanel.getSelectedType() : null;
      AddMessageType valueType = valuePanel.getSelectedType();
      
      Long offset = topic.addMessage(
          partitionCombo.getSelectedPartition(),
          key,
          keyType,
          message,
          valueType,
          headers);
      
      int iSelection;
      if(null != offset) {
        iSelection = MessageDialog.showConfirmDialog(
            this,
            "messagepanel_success_adding",
            "commonui_success",
            JOptionPane.YES_NO_OPTION,
            offset);
      } else {
        iSelection = MessageDialog.showConfirmDialog(this, 
                "messagepanel_success_adding_no_offset",
                "commonui_success", 
                JOptionPane.YES_NO_OPTION);
      }
      
      // Only an explicit NO closes; YES or dismissing the prompt keeps the dialog and its contents
      // for another send.
      if(iSelection==JOptionPane.NO_OPTION) {
        wantToExit();
      }
      
    } catch (Exception ex) {
      LOG.warn("Error adding message", ex);
      MessageDialog.showExceptionDialog(this, ex, "messagepanel_exception_adding");
    }
  }
  
  /**
   * Maps the decoder class to the entry type preselected in a MessagePanel. For example, an
   * AvroDecoder gives AVRO and a NoKeyDecoder gives NO_VALUE; any decoder not matched here falls
   * back to STRING.
   */
  private AddMessageType getDefaultMessageType(MessageDecoder decoder) {
    if (decoder instanceof NoKeyDecoder) {
      return AddMessageType.NO_VALUE;
    }
    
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
}
