/*
 * Reuses the add-subject form but stores the new subject in the environment's local schema
 * settings. The overridden save() reads the subject name, the selected type and the schema text
 * from fields the parent class provides, checks them, calls addSubject on LocalSchemaSettings and
 * closes the dialog. Errors are shown with a title chosen by getExceptionTitleKey().
 */
package com.talribex.ui;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.LocalSchemaSettings;
import com.talribex.common.StringUtils;

import java.awt.Frame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog for adding a new local subject.
 */
public class AddLocalSubjectDialog
    extends AddSubjectDialog {

     private final static Logger LOG = LoggerFactory.getLogger(AddLocalSubjectDialog.class);

     /**
      * Constructor
      */
     public AddLocalSubjectDialog(Frame parent, boolean modal) {
          // Passes null as the parent's third argument; the title set next replaces the one given
          // through the parent constructor.
          super(parent, modal, null);
          
          setTitle(I18NHelper.getUIString("localschema_add_subject"));
     }
     
     @Override
     protected void save() {
          try {
               String name = subjectField.getText();
               String schema = schemaArea.getText();
               
               // The name must be non-blank and accepted by the field's validator before the
               // schema text is checked.
               if(StringUtils.allWhitespace(name) || !subjectField.isValid()) {
                    MessageDialog.showErrorDialog(
                         this, 
                         I18NHelper.getUIString("addsubjectdialog_missing_name"), 
                         "addserverconnectiondialog_fill_all_fields");
                    return;
               }
               
               if(StringUtils.allWhitespace(schema)) {
                    MessageDialog.showErrorDialog(
                         this, 
                         I18NHelper.getUIString("addsubjectdialog_missing_schema"), 
                         "addserverconnectiondialog_fill_all_fields");
                    return;
               }

               LocalSchemaSettings schemaSettings = Environment.getEnv().getLocalSchemaSettings();
               // If addSubject throws, for example with a parse exception, created stays false and
               // the dialog stays open with the error.
               schemaSettings.addSubject(name, typeCombo.getSelectedItem().toString(), schema);
               
               created = true;
               MessageDialog.showMessageDialog(this, "addsubjectdialog_subject_added", "commonui_success");
               // The window state is stored under "add_subject" before the dialog is disposed.
               Environment.getEnv().getUserSettings().saveDialog("add_subject", this);
               dispose();
          }
          catch(Exception ex) {
               LOG.info("Error adding local subject", ex);
               MessageDialog.showExceptionDialog(this, ex, getExceptionTitleKey(ex));
          }
     }
     
     private String getExceptionTitleKey(Exception ex) {
          // Parse exceptions get a schema-parsing title; any other exception gets the generic
          // add-subject error title.
          if(ex instanceof LocalSchemaSettings.LocalSchemaParseException) {
               return "registrymapper_exception_parsing_schema";
          }
          return "addsubjectdialog_error_adding_subject";
     }
}
