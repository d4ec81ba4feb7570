/*
 * Shows a form where the user enters a connector name and a free-text configuration, then sends
 * them to the KafkaConnect instance given at construction. init() builds the name row, the config
 * editor and the OK/Cancel buttons. save() checks both inputs, copies them into an
 * AddConnectorBean and passes it to kafkaConnect.addConnector. Window state is loaded from user
 * settings in the constructor and stored again by closeDialog(), which every exit path calls.
 * Callers read isCreated() after the dialog is disposed.
 */
package com.talribex.ui;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.KafkaConnect;
import com.talribex.common.StringUtils;
import com.talribex.model.AddConnectorBean;
import com.talribex.ui.common.StringValidator;
import com.talribex.ui.common.UIUtils;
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
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

public class AddKafkaConnectConnectorDialog
    extends JDialog {

     /**
      * Key for this dialog's window state in the user settings; the constructor loads it and
      * closeDialog() saves it, so both must use the same value.
      */
     private final static String dialogKey = "add_kafka_connect_connector";

     private final KafkaConnect kafkaConnect;

     /**
      * Set to true only after addConnector returns without throwing; it stays false on cancel, on
      * a failed check or on an error.
      */
     private boolean created;

     private ValidatingField nameField;
     private JTextArea configArea;
     
     public AddKafkaConnectConnectorDialog(Frame parent, 
                                 boolean modal,
                                 KafkaConnect kafkaConnect) {
          super(parent, I18NHelper.getUIString("addkafkaconnectconnectordialog_title"), modal);
          this.kafkaConnect = kafkaConnect;
          
          // The layout must exist before pack() can size the window, and stored settings are
          // applied after that; any exception is only printed, so construction still returns a
          // dialog.
          try {
               init();
               pack();
               
               // Load the settings for this dialog
               Environment.getEnv().getUserSettings().loadDialog(this, dialogKey,  .7, parent);
          }
          catch (Exception ex) {
               ex.printStackTrace();
          }
     }
     
     
     private void init() {
          GridBagConstraints c = new GridBagConstraints();
          JPanel generalPanel = new JPanel(new GridBagLayout());
          generalPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_general")));
          
          c.weightx = 1.0;
          // A small row weight here and weight 1.0 on the filler label below make the filler take
          // the extra height, which keeps the name row at the top.
          c.weighty = .01;
          c.anchor = GridBagConstraints.NORTH;
          c.fill = GridBagConstraints.BOTH;
          c.insets = new Insets(2, 2, 2, 2);
          nameField = new ValidatingField(new StringValidator(1, 255, false));
          c.gridwidth = 1;
          generalPanel.add(new JLabel(I18NHelper.getUIString("commonui_name")), c);
          // Width 1 for the label and REMAINDER for the field end the grid row after the field.
          c.gridwidth = GridBagConstraints.REMAINDER;
          generalPanel.add(nameField, c);

          c.gridwidth = GridBagConstraints.REMAINDER;
          c.weighty = 1.0;
          generalPanel.add(new JLabel(" "), c);
          
          JPanel configPanel = new JPanel(new BorderLayout());
          configPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_config")));
          
          // Starts as an empty-brace template; this text is not all whitespace, so the
          // blank-config check in save() fires only if the user clears it.
          configArea = new JTextArea("{\n\n}");
          configPanel.add(new JScrollPane(configArea), BorderLayout.CENTER);
          
          UIUtils.setMonospaceFont(configPanel);

          JPanel propertiesPanel = new JPanel(new BorderLayout());
          propertiesPanel.add(generalPanel, BorderLayout.NORTH);
          propertiesPanel.add(configPanel, BorderLayout.CENTER);

          JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10,3));
          JButton okButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_okbutton"));
          JButton cancelButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_cancelbutton"));
          
          okButton.addActionListener(e -> save());
          cancelButton.addActionListener(e -> closeDialog());
          
          buttonPanel.add(okButton);
          buttonPanel.add(cancelButton);
          
          // Escape fires on key release and goes through closeDialog(), so settings are saved as
          // they are on Cancel.
          getRootPane().registerKeyboardAction(e -> closeDialog(),
                                               KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true),
                                               JComponent.WHEN_IN_FOCUSED_WINDOW);
          
          setLayout(new BorderLayout());
          add(propertiesPanel, BorderLayout.CENTER);
          add(buttonPanel, BorderLayout.SOUTH);
          
          addWindowListener(new WindowAdapter() {
               @Override
               public void windowClosing(WindowEvent ev) {
                    closeDialog();
               }
          });
     }
          
     private void save() {
          try {
               String name = nameField.getText();
               String config = configArea.getText();
               
               // The name is checked first, so if both inputs are blank only the name error shows;
               // the field's own validator must also accept the name.
               if(StringUtils.allWhitespace(name) || !nameField.isValid()) {
                    MessageDialog.showErrorDialog(
                         this, 
                         I18NHelper.getUIString("addkafkaconnectconnectordialog_missing_name"),
                         "commonui_error");
                    return;
               }
               if(StringUtils.allWhitespace(config)) {
                    MessageDialog.showErrorDialog(
                         this, 
                         I18NHelper.getUIString("addkafkaconnectconnectordialog_missing_config"),
                         "commonui_error");
                    return;
               }
               
               AddConnectorBean bean = new AddConnectorBean();
               bean.setName(name);
               bean.setConfig(config);

               // If this throws, created stays false and the catch shows the error while the
               // dialog stays open for correction.
               kafkaConnect.addConnector(bean);
               
               created = true;
               
               MessageDialog.showMessageDialog(
                                              this, 
                                              "addkafkaconnectconnectordialog_create_successful",
                                              "commonui_success");
               closeDialog();
          }
          catch(Exception ex) {
               MessageDialog.showExceptionDialog(this, ex, "addkafkaconnectconnectordialog_error_adding_connector");
          }
     }
     
     /**
      * Saving comes before dispose() so the window's current state is what gets stored.
      */
     private void closeDialog() {
          Environment.getEnv().getUserSettings().saveDialog(dialogKey, this);
          dispose();
     }
     
     public boolean isCreated() {
          return(created);
     }
}
