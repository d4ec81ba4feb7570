/*
 * Collects a subject name, a schema type and schema text, and registers them in a schema registry
 * when OK is pressed. The constructor builds the form with init, packs it and then applies the
 * dialog's stored user settings. The save method checks the name first and then the schema, calls
 * addSubject and closes the dialog. OK (after a successful add), Cancel and Escape all close
 * through wantToExit, which stores the dialog's settings before disposing it. isCreated then
 * reports whether the registry accepted a subject.
 */
package com.talribex.ui;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.SchemaRegistry;
import com.talribex.common.StringUtils;
import com.talribex.ui.common.SchemaTextArea;
import com.talribex.ui.common.StringValidator;
import com.talribex.ui.common.ValidatingField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog for adding a new subject with its first schema to a schema registry.
 */
public class AddSubjectDialog
    extends JDialog {

     private final static Logger LOG = LoggerFactory.getLogger(AddSubjectDialog.class);

     /**
      * Key for this dialog's user settings; the same key is used by loadDialog in the constructor
      * and saveDialog in wantToExit, so what is saved is what is loaded next time.
      */
     private final static String dialogKey = "add_subject";

     protected SchemaRegistry schemaRegistry;
     protected ValidatingField subjectField;
     protected JComboBox<String> typeCombo;
     protected SchemaTextArea schemaArea;
     /**
      * Set only after addSubject returns without an exception, so it stays false after Cancel,
      * Escape, a validation error or a registry failure.
      */
     protected boolean created = false;

     public AddSubjectDialog(Frame parent, boolean modal, SchemaRegistry schemaRegistry) {
          super(parent, I18NHelper.getUIString("addsubjectdialog_title"), modal);
          this.schemaRegistry = schemaRegistry;

          // A failure while building or restoring settings is only logged, so the caller still
          // gets a dialog, possibly incomplete.
          try {
               init();
               pack();
               Environment.getEnv().getUserSettings().loadDialog(this, dialogKey, .7, parent);
          } catch (Exception ex) {
               LOG.warn("Error initializing add subject dialog", ex);
          }
     }

     protected void init() {
          JPanel generalPanel = new JPanel(new GridBagLayout());
          GridBagConstraints c = new GridBagConstraints();
          c.weightx = 1.0;
          c.weighty = .01;
          c.fill = GridBagConstraints.BOTH;
          c.insets = new Insets(2, 2, 2, 2);

          subjectField = new ValidatingField(new StringValidator(1, 255, false));
          c.gridwidth = 1;
          generalPanel.add(new JLabel(I18NHelper.getUIString("commonui_subject")), c);
          // REMAINDER ends the grid row, so each label and its input share one row.
          c.gridwidth = GridBagConstraints.REMAINDER;
          generalPanel.add(subjectField, c);

          // The selected item's text is passed unchanged to addSubject as the schema type, and
          // AVRO is the preselected first item.
          typeCombo = new JComboBox<>(new String[] {"AVRO", "JSON", "PROTOBUF"});
          c.gridwidth = 1;
          generalPanel.add(new JLabel(I18NHelper.getUIString("commonui_type")), c);
          c.gridwidth = GridBagConstraints.REMAINDER;
          generalPanel.add(typeCombo, c);

          schemaArea = new SchemaTextArea();
          // Starts on AVRO to match the combo's initial selection, because the listener below only
          // fires on a later change.
          schemaArea.setSchemaType("AVRO");
          // The highlighting follows the chosen schema type.
          typeCombo.addActionListener(e -> schemaArea.setSchemaType((String) typeCombo.getSelectedItem()));
          // gridwidth is still REMAINDER here, so the schema label and the scroll pane each fill a
          // whole row.
          generalPanel.add(new JLabel(I18NHelper.getUIString("commonui_schema")), c);
          // Only the schema area gets weight 1.0 against the 0.01 of the earlier rows, so almost
          // all extra height goes to it when the dialog grows.
          c.weighty = 1.0;
          generalPanel.add(new JScrollPane(schemaArea), c);

          JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
          JButton okButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_okbutton"));
          JButton cancelButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_cancelbutton"));
          buttonPanel.add(okButton);
          buttonPanel.add(cancelButton);
          okButton.addActionListener(e -> save());
          cancelButton.addActionListener(e -> wantToExit());

          // Escape anywhere in the window closes the dialog like Cancel, acting on key release.
          getRootPane().registerKeyboardAction(e -> wantToExit(),
                    KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);

          setLayout(new BorderLayout());
          add(generalPanel, BorderLayout.CENTER);
          add(buttonPanel, BorderLayout.SOUTH);
     }

     private void wantToExit() {
          Environment.getEnv().getUserSettings().saveDialog(dialogKey, this);
          dispose();
     }

     /**
      * Adds the subject to the registry; created becomes true only when the registry accepts it.
      */
     protected void save() {
          try {
               String name = subjectField.getText();
               String schema = schemaArea.getText();

               // The name is checked before the schema, so at most one error is shown per click,
               // and the dialog stays open for correction.
               if(StringUtils.allWhitespace(name) || !subjectField.isValid()) {
                    MessageDialog.showErrorDialog(this, I18NHelper.getUIString("addsubjectdialog_missing_name"),
                         "addserverconnectiondialog_fill_all_fields");
                    return;
               }

               if(StringUtils.allWhitespace(schema)) {
                    MessageDialog.showErrorDialog(this, I18NHelper.getUIString("addsubjectdialog_missing_schema"),
                         "addserverconnectiondialog_fill_all_fields");
                    return;
               }

               // Any exception from the registry is caught below and shown, and the dialog stays
               // open with created still false.
               schemaRegistry.addSubject(name, typeCombo.getSelectedItem().toString(), schema);

               created = true;
               MessageDialog.showMessageDialog(this, "addsubjectdialog_subject_added", "commonui_success");
               wantToExit();
          }
          catch(Exception ex) {
               LOG.info("Error adding subject", ex);
               MessageDialog.showExceptionDialog(this, ex, "addsubjectdialog_error_adding_subject");
          }
     }

     public boolean isCreated() {
          return created;
     }
}
