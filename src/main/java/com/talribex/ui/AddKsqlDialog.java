/*
 * Collects the details for a new ksqlDB connection (name, endpoint, key and secret) and either
 * tests them or adds them to the environment's ksqlDB settings. getKsqlDB() validates the fields
 * and builds the KsqlDB object that test() and save() both use. test() hands it to
 * ConnectionTestSupport; save() registers it, sets created and closes. A ping button on the
 * endpoint row checks the endpoint text alone. The Cancel, Escape, window-close and
 * successful-save paths all go through wantToExit(), which stores the window state and disposes.
 */
package com.talribex.ui;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.KsqlDB;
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

public class AddKsqlDialog
    extends JDialog {

     private final static Logger LOG = LoggerFactory.getLogger(AddKsqlDialog.class);

     private final static String dialogKey = "add_ksqldb";

     /**
      * Given to the ping button and the connection test as their parent frame.
      */
     protected Frame parentFrame;

     protected ValidatingField nameField;
     protected ValidatingField endpointField;
     protected ValidatingField keyField;
     protected JPasswordField secretField;
     protected JButton endpointPingButton;

     /**
      * The last object built by save(); only Cancel resets it to null.
      */
     protected KsqlDB ksqlDB;
     /**
      * True only once addKsqlDB has returned without throwing.
      */
     protected boolean created = false;

     public AddKsqlDialog(Frame parent, boolean modal) {
          super(parent, I18NHelper.getUIString("addksqldbdialog_title"), modal);
          this.parentFrame = parent;

          try {
               // The layout is built before pack() sizes the window, and stored settings are
               // applied last; any failure is logged as a warning rather than thrown.
               init();
               pack();

               // Load the settings for this dialog
               Environment.getEnv().getUserSettings().loadDialog(this, dialogKey, .7, parent);
          } catch (Exception ex) {
               LOG.warn("Error initializing add ksqlDB dialog", ex);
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
          // Rows get a tiny vertical weight so the filler label at the bottom, with weight 1.0,
          // takes the spare height.
          c.weighty = .01;
          c.anchor = GridBagConstraints.NORTH;
          c.fill = GridBagConstraints.BOTH;
          c.insets = new Insets(2, 2, 2, 2);
          c.gridwidth = 1;
          generalPanel.add(new JLabel(I18NHelper.getUIString("addksqldbdialog_name_field")), c);
          c.gridwidth = GridBagConstraints.REMAINDER;
          generalPanel.add(nameField, c);
          nameField.setToolTipText(I18NHelper.getUIString("addksqldbdialog_name_field_tooltip"));

          c.gridwidth = 1;
          generalPanel.add(new JLabel(I18NHelper.getUIString("addksqldbdialog_endpoint_field")), c);

          endpointField = new ValidatingField(new StringValidator(1, 255, false));
          // With gridwidth still 1, the endpoint field does not end the row; the ping button
          // placed next does.
          generalPanel.add(endpointField, c);

          // The lambda reads the endpoint at click time, so the ping uses the current text; the
          // missing-endpoint message key is passed along with it.
          endpointPingButton = EndpointPingSupport.createPingButton(parentFrame, this, () -> endpointField.getText(),
                    "addksqldbdialog_missing_endpoint");

          // Ping button at the end of the endpoint row
          c.gridwidth = GridBagConstraints.REMAINDER;
          // Vertical fill and weight 0.01 keep the button at its own width while the endpoint
          // field stretches.
          c.fill = GridBagConstraints.VERTICAL;
          c.weightx = 0.01;
          c.insets = new Insets(1, 0, 4, 0);
          generalPanel.add(endpointPingButton, c);

          // Puts back the fill, weight and insets used for normal rows; skipping this would give
          // the key and secret rows the button's layout.
          c.weightx = 1.0;
          c.fill = GridBagConstraints.BOTH;
          c.insets = new Insets(2, 2, 2, 2);

          c.gridwidth = 1;
          generalPanel.add(new JLabel(I18NHelper.getUIString("addksqldbdialog_key_field")), c);
          c.gridwidth = GridBagConstraints.REMAINDER;

          // This field's validity is not checked in getKsqlDB(), so whatever is typed is copied
          // into the result.
          keyField = new ValidatingField(new StringValidator(1, 255, true));
          generalPanel.add(keyField, c);

          c.gridwidth = 1;
          generalPanel.add(new JLabel(I18NHelper.getUIString("addksqldbdialog_secret_field")), c);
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
          // Cancel clears ksqlDB before closing; Escape and the window close button leave it as it
          // was.
          cancelButton.addActionListener(e -> {
               ksqlDB = null;
               wantToExit();
          });

          getRootPane().registerKeyboardAction(e -> wantToExit(),
                    KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);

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
          // The key is a fixed non-blank string, so the window state is saved on every exit.
          if (!StringUtils.allWhitespace(dialogKey)) {
               Environment.getEnv().getUserSettings().saveDialog(dialogKey, this);
          }
          dispose();
     }

     protected void save() {
          try {
               // Bad input makes getKsqlDB() throw rather than return null, so the error is shown
               // and the dialog stays open.
               ksqlDB = getKsqlDB();
               if (null != ksqlDB) {
                    Environment.getEnv().getKsqlDBSettings().addKsqlDB(ksqlDB);
                    created = true;
                    wantToExit();
               }
          } catch (Exception ex) {
               LOG.info("Error adding KsqlDB", ex);
               MessageDialog.showExceptionDialog(this, ex, "addksqldbdialog_error_adding_connection");
          }
     }

     protected void test() {
          try {
               // The same checks as save() apply, but nothing is stored and created does not
               // change.
               ConnectionTestSupport.test(this, parentFrame, getKsqlDB());
          } catch (Exception ex) {
               LOG.info("Error testing ksqlDB connection", ex);
               MessageDialog.showExceptionDialog(this, ex, "commonui_error");
          }
     }

     protected KsqlDB getKsqlDB() throws Exception {
          KsqlDB ret = new KsqlDB();
          String name = nameField.getText();
          String endpoint = endpointField.getText();

          // The name is tested first; for example, with "   " as the name and an empty endpoint,
          // only the missing-name error is raised.
          if (StringUtils.allWhitespace(name) || !nameField.isValid()) {
               throw I18NHelper.createException("addksqldbdialog_missing_name");
          }
          if (StringUtils.allWhitespace(endpoint) || !endpointField.isValid()) {
               throw I18NHelper.createException("addksqldbdialog_missing_endpoint");
          }
          ret.setName(name);
          ret.setEndpoint(endpoint);
          ret.setKey(keyField.getText());
          // The password field's text is read as a String, and an empty field gives an empty
          // secret.
          ret.setSecret(secretField.getText());

          return (ret);
     }

     public boolean isCreated() {
          return (created);
     }
}
