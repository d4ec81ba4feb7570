/*
 * Collects the details for a new Kafka Connect connection (name, endpoint, key and secret) and
 * either tests them or stores them in the environment's Kafka Connect settings. getConnect()
 * validates the fields and builds the KafkaConnect object. test() passes that object to
 * ConnectionTestSupport, while save() registers it, marks the dialog as created and closes it. A
 * ping button beside the endpoint checks the endpoint text by itself. The Cancel, Escape,
 * window-close and successful-save paths all run wantToExit(), which stores the window state
 * before disposing.
 */
package com.talribex.ui;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.KafkaConnect;
import com.talribex.common.StringUtils;
import com.talribex.ui.common.SoloTabbedPane;
import com.talribex.ui.common.StringValidator;
import com.talribex.ui.common.ValidatingField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddKafkaConnectDialog
    extends JDialog {

     private final static Logger LOG = LoggerFactory.getLogger(AddKafkaConnectDialog.class);
     
     private final static String dialogKey = "add_kafka_connect";
     
     /**
      * Passed as the parent frame to the ping button and to the connection test.
      */
     protected Frame parentFrame;
     protected ValidatingField nameField;
     protected ValidatingField endpointField;
     protected ValidatingField keyField;
     protected JPasswordField secretField;
     protected JButton endpointPingButton;
     
     /**
      * Holds the object built by save(); Cancel resets it to null, but Escape and window closing
      * leave it unchanged.
      */
     protected KafkaConnect connect;
     /**
      * Becomes true only after addConnect succeeds in save().
      */
     protected boolean created = false;
     
     public AddKafkaConnectDialog(Frame parent, boolean modal) {
          super(parent, I18NHelper.getUIString("addkafkaconnectdialog_title"), modal);
          this.parentFrame = parent;
          
          try {
               // init() has to run before pack() so there is a layout to measure; failures are
               // logged as warnings and the dialog is still returned.
               init();
               pack();
               
               // Load the settings for this dialog
               Environment.getEnv().getUserSettings().loadDialog(this, dialogKey,  .7, parent);
          }
          catch (Exception ex) {
               LOG.warn("Error initializing add Kafka Connect dialog", ex);
          }
     }
     
     protected void init() {
          // Create a panel for general stuff
          JPanel generalPanel = new JPanel(new GridBagLayout());
          GridBagConstraints c = new GridBagConstraints();
          generalPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_general")));

          // Create labels and fields
          nameField = new ValidatingField(new StringValidator(1, 255, false));
          
          c.weightx = 1.0;
          // A small row weight here against 1.0 on the trailing filler label pushes all rows to
          // the top of the panel.
          c.weighty = .01;
          c.anchor = GridBagConstraints.NORTH;
          c.fill = GridBagConstraints.BOTH;
          c.insets = new Insets(2, 2, 2, 2);
          c.gridwidth = 1;
          generalPanel.add(new JLabel(I18NHelper.getUIString("addkafkaconnectdialog_name_field")), c);
          c.gridwidth = GridBagConstraints.REMAINDER;
          generalPanel.add(nameField, c); 
          nameField.setToolTipText(I18NHelper.getUIString("addkafkaconnectdialog_name_field_tooltip"));
          
          c.gridwidth = 1;
          generalPanel.add(new JLabel(I18NHelper.getUIString("addkafkaconnectdialog_endpoint_field")), c);
          
          endpointField = new ValidatingField(new StringValidator(1, 255, false));
          // gridwidth is still 1 from the label, so this field shares its row with the ping button
          // added next.
          generalPanel.add(endpointField, c);
          
          // The supplier reads the endpoint text when the button is clicked, so the ping uses
          // whatever the user has typed; the missing-endpoint message key is passed along with it.
          endpointPingButton = EndpointPingSupport.createPingButton(
               parentFrame, 
               this, 
               () -> endpointField.getText(), 
               "addkafkaconnectdialog_missing_endpoint");
          
           // Ping button at the end of the endpoint row
           c.gridwidth = GridBagConstraints.REMAINDER;
           // Vertical fill and a near-zero horizontal weight keep the button narrow and give the
           // spare width to the endpoint field.
           c.fill = GridBagConstraints.VERTICAL;
           c.weightx = 0.01;
           c.insets = new Insets(1, 0, 4, 0);
           generalPanel.add(endpointPingButton, c);
           
           // Restores the values changed for the button; without this the key and secret rows
           // would inherit the narrow, vertical-only settings.
           c.weightx = 1.0;
           c.fill = GridBagConstraints.BOTH;
           c.insets = new Insets(2, 2, 2, 2);
           
          c.gridwidth = 1;
          generalPanel.add(new JLabel(I18NHelper.getUIString("addkafkaconnectdialog_key_field")), c);
          c.gridwidth = GridBagConstraints.REMAINDER;
          
          // getConnect() checks the validity of name and endpoint but not of this field, so its
          // text is copied as typed.
          keyField = new ValidatingField(new StringValidator(1, 255, true));
          generalPanel.add(keyField, c);

          c.gridwidth = 1;
          generalPanel.add(new JLabel(I18NHelper.getUIString("addkafkaconnectdialog_secret_field")), c);
          c.gridwidth = GridBagConstraints.REMAINDER;

          // Setup field to hide password text
          secretField = new JPasswordField();
          
          generalPanel.add(secretField, c);
          c.gridwidth = GridBagConstraints.REMAINDER;
          c.weighty = 1.0;
          c.fill = GridBagConstraints.BOTH;
          generalPanel.add(new JLabel(" "), c);
          
          // Create a panel for buttons
          JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
          JButton testButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_testbutton"));
          JButton okButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_okbutton"));
          JButton cancelButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_cancelbutton"));
          
          buttonPanel.add(testButton);
          buttonPanel.add(okButton);
          buttonPanel.add(cancelButton);
          
          testButton.addActionListener(e -> test());
          okButton.addActionListener(e -> save());
          // Cancel clears connect before closing, so a cancelled dialog keeps no built connection.
          cancelButton.addActionListener(e -> {
               connect = null;
               wantToExit();
          });
          
          getRootPane().registerKeyboardAction(
                    e -> wantToExit(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);
          
          // Create a panel for all panels that we want to show in tabs
          SoloTabbedPane tabbedPane = new SoloTabbedPane();
          tabbedPane.add(ServerContentPanel.PROPERTIES, generalPanel);
          
          setLayout(new BorderLayout());
          add(tabbedPane, BorderLayout.CENTER);
          add(buttonPanel, BorderLayout.SOUTH);
          
          addWindowListener(new WindowAdapter() {
               @Override
               public void windowClosing(WindowEvent ev) {
                    wantToExit();
               }
          });
     }
     
     private void wantToExit() {
          // dialogKey is a non-blank constant, so here the settings are always saved before
          // dispose().
          if(!StringUtils.allWhitespace(dialogKey)) {
               Environment.getEnv().getUserSettings().saveDialog(dialogKey, this);
          }
          dispose();
     }
     
     protected void save() {
          try {
               // getConnect() throws on bad input instead of returning null, so a failed check
               // ends in the catch and the dialog stays open showing the message.
               connect = getConnect();
               if(null != connect) {
                    Environment.getEnv().getKafkaConnectSettings().addConnect(connect);
                    created = true;
                    wantToExit();
               }
          }
          catch(Exception ex) {
               LOG.info("Error adding kafka connect", ex);
               MessageDialog.showExceptionDialog(this, ex, "addkafkaconnectdialog_error_adding_connection");
          }
     }
     
     protected void test() {
          try {
               // Runs the same checks as save() but stores nothing and leaves created unchanged.
               ConnectionTestSupport.test(this, parentFrame, getConnect());
          }
          catch(Exception ex) {
               LOG.info("Error testing Kafka Connect connection", ex);
               MessageDialog.showExceptionDialog(this, ex, "commonui_error");
          }
     }
     
     protected KafkaConnect getConnect() throws Exception {
          KafkaConnect ret = new KafkaConnect();
          String name = nameField.getText();
          String endpoint = endpointField.getText();
          
          // The name is checked before the endpoint, so a blank name together with a blank
          // endpoint reports only the missing name.
          if(StringUtils.allWhitespace(name) || !nameField.isValid()) {
               throw I18NHelper.createException("addkafkaconnectdialog_missing_name");
          }
          if(StringUtils.allWhitespace(endpoint) || !endpointField.isValid()) {
               throw I18NHelper.createException("addkafkaconnectdialog_missing_endpoint");
          }
          ret.setName(name);
          ret.setEndpoint(endpoint);
          ret.setKey(keyField.getText());
          // An empty password field gives an empty secret string.
          ret.setSecret(secretField.getText());
          
          return(ret);
     }
     
     public boolean isCreated() {
          return(created);
     }
}
