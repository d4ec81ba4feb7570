/*
 * Collects the settings of a schema registry and either tests them or stores them. The settings
 * are a name, an endpoint, an optional key and secret, and an optional SSL truststore and keystore
 * with their passwords and private key. Both the Test and OK buttons rely on getRegistry, which
 * validates the fields and the store files and only then copies the values into a new
 * SchemaRegistry, throwing a localized exception on the first problem. OK passes the result to the
 * registry settings of the Environment and sets the created flag, while Test hands it to
 * ConnectionTestSupport without storing it. Cancel, Escape and the window close button all end in
 * wantToExit, which saves the dialog geometry and disposes the dialog.
 */
package com.talribex.ui;

import com.talribex.common.Environment;
import com.talribex.common.FileUtils;
import com.talribex.common.I18NHelper;
import com.talribex.common.SchemaRegistry;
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
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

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

/**
 * This dialog is used to add a new schema registry. It also initiates a test connection with the endpoint that
 * the user specifies.
 */
public class AddSchemaRegistryDialog extends JDialog {
    private static final Logger LOG = LoggerFactory.getLogger(AddSchemaRegistryDialog.class);

    // ----------------------------------------------------------------------------
    // Constants
    // ----------------------------------------------------------------------------
    private static final String dialogKey = "add_schema_registry";

    // ----------------------------------------------------------------------------
    // GUI components
    // ----------------------------------------------------------------------------
    protected Frame parentFrame;
    protected ValidatingField nameField;
    protected ValidatingField endpointField;
    protected ValidatingField keyField;
    /**
     * The secret and the store passwords use JPasswordField, so their text is masked on screen;
     * getRegistry and the getters convert them to String when building the registry.
     */
    protected JPasswordField secretField;
    protected JButton endpointPingButton;
    /**
     * Each location field is paired with a test button that StoreLocationTestSupport builds from
     * that field and its password field; the keystore button also receives the private-key field.
     */
    protected ValidatingField registrySSLTruststoreLocationField;
    protected JButton registrySSLTruststoreLocationTestButton;
    protected JPasswordField registrySSLTruststorePasswordField;
    protected ValidatingField registrySSLKeystoreLocationField;
    protected JButton registrySSLKeystoreLocationTestButton;
    protected JPasswordField registrySSLKeystorePasswordField;
    protected JPasswordField registrySSLKeystorePrivateKeyField;

    // ----------------------------------------------------------------------------
    // Other fields
    // ----------------------------------------------------------------------------
    protected SchemaRegistry registry;
    /**
     * Set only after the registry has been added to the registry settings; callers read it through
     * isCreated once the dialog closes.
     */
    protected boolean created = false;

    /**
     * Constructor
     *
     * @param parent the parent component
     * @param modal true, if the dialog should be modal
     */
    public AddSchemaRegistryDialog(Frame parent, boolean modal) {
        super(parent, I18NHelper.getUIString("addschemaregistrydialog_title"), modal);
        // Kept so that the endpoint ping button and the connection test can use the owning frame.
        parentFrame = parent;

        // A failure during setup is logged as a warning, and the partly built dialog is still
        // returned to the caller.
        try {
            // init GUI components
            init();

            // pack it
            pack();

            // load persistent dialog settings
            Environment.getEnv().getUserSettings().loadDialog(this, dialogKey, 0.7, parent);
            
        }
        catch (Exception ex) {
            LOG.warn("Error initializing add schema registry dialog", ex);
        }
    }


    // ----------------------------------------------------------------------------
    // Implementation
    // ----------------------------------------------------------------------------

	/**
	 * Initializes the components of this dialog.
	 */
    protected void init() {
        JPanel generalPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        // general fields
        generalPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_general")));

        // name field
        nameField = new ValidatingField(new StringValidator(1, 255, false));
        // These defaults apply to every label and field; rows with a trailing button change
        // weightx, fill and insets for the button only and then restore these values.
        c.weightx = 1.0;
        c.weighty = 0.01;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(2,2,2,2);
        c.gridwidth = 1;
        // Each row adds a label with gridwidth 1 and a component with REMAINDER, which gives a
        // two-column grid of label and input.
        generalPanel.add(new JLabel(I18NHelper.getUIString("addschemaregistrydialog_name_field")), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(nameField, c);
        nameField.setToolTipText(I18NHelper.getUIString("addschemaregistrydialog_name_field_tooltip"));

        // endpoint field
        c.gridwidth = 1;
        generalPanel.add(new JLabel(I18NHelper.getUIString("addschemaregistrydialog_endpoint_field")), c);
        endpointField = new ValidatingField(new StringValidator(1, 255, false));
        // gridwidth is still 1 here, so the endpoint field shares its row with the ping button
        // that follows.
        generalPanel.add(endpointField, c);
        // Add the verify button for the Registry URL field
        endpointPingButton = EndpointPingSupport.createPingButton(
                parentFrame,
                this,
                () -> endpointField.getText(),
                "addschemaregistrydialog_missing_endpoint"
        );
        // The button closes the row and stays narrow with weightx 0.01; it fills only vertically,
        // so it matches the field's height without widening.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.VERTICAL;
        c.weightx = 0.01;
        c.insets = new Insets(1, 0, 4, 0);
        generalPanel.add(endpointPingButton, c);
        // Restoring the defaults is required because c is shared; without it the key row below
        // would inherit the narrow weight, the vertical-only fill and the tight insets.
        c.weightx = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(2,2,2,2);

        // key field
        c.gridwidth = 1;
        generalPanel.add(new JLabel(I18NHelper.getUIString("addschemaregistrydialog_key_field")), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        keyField = new ValidatingField(new StringValidator(1, 255, true));
        generalPanel.add(keyField, c);

        // secret field
        c.gridwidth = 1;
        generalPanel.add(new JLabel(I18NHelper.getUIString("addschemaregistrydialog_secret_field")), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        secretField = new JPasswordField();
        generalPanel.add(secretField, c);

        // truststore location
        c.gridwidth = 1;
        // The location field and password component are created before the test button because the
        // button is built around these exact instances.
        registrySSLTruststoreLocationField = new ValidatingField(new StringValidator(1, 255, true));
        registrySSLTruststorePasswordField = new JPasswordField();
        registrySSLTruststoreLocationTestButton = StoreLocationTestSupport.createTestButton(
                this,
                registrySSLTruststoreLocationField,
                registrySSLTruststorePasswordField,
                "Schema Registry truststore"
        );
        // The row labels reuse the server connection dialog's message keys.
        generalPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_trust_store_location")), c);
        generalPanel.add(registrySSLTruststoreLocationField, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.VERTICAL;
        c.weightx = 0.01;
        c.insets = new Insets(1, 0, 4, 0);
        generalPanel.add(registrySSLTruststoreLocationTestButton, c);
        c.weightx = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(2,2,2,2);

        // truststore password
        c.gridwidth = 1;
        generalPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_trust_store_password")), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(registrySSLTruststorePasswordField, c);

        // keystore location
        c.gridwidth = 1;
        registrySSLKeystoreLocationField = new ValidatingField(new StringValidator(1, 255, true));
        registrySSLKeystorePasswordField = new JPasswordField();
        registrySSLKeystorePrivateKeyField = new JPasswordField();
        registrySSLKeystoreLocationTestButton = StoreLocationTestSupport.createTestButton(
                this,
                registrySSLKeystoreLocationField,
                registrySSLKeystorePasswordField,
                registrySSLKeystorePrivateKeyField,
                "Schema Registry keystore"
        );
        generalPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_key_store_location")), c);
        generalPanel.add(registrySSLKeystoreLocationField, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.VERTICAL;
        c.weightx = 0.01;
        c.insets = new Insets(1, 0, 4, 0);
        generalPanel.add(registrySSLKeystoreLocationTestButton, c);
        c.weightx = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(2,2,2,2);

        // keystore password
        c.gridwidth = 1;
        generalPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_key_store_password")), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(registrySSLKeystorePasswordField, c);

        // keystore private key
        c.gridwidth = 1;
        generalPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_key_store_privatekey")), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(registrySSLKeystorePrivateKeyField, c);

        c.gridwidth = GridBagConstraints.REMAINDER;
        // Blank filler that takes all spare height so that the form rows stay at the top.
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        generalPanel.add(new JLabel(" "), c);

        // add buttons
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
        JButton testButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_testbutton"));
        JButton okButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_okbutton"));
        JButton cancelButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_cancelbutton"));

        // The buttons appear right-aligned as Test, OK and Cancel from left to right.
        buttonPanel.add(testButton);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        
        testButton.addActionListener(e -> test());
        okButton.addActionListener(e -> save());
        // Cancel clears any registry left from an earlier save attempt before closing; Escape and
        // window closing call wantToExit directly and leave the field as it is.
        cancelButton.addActionListener(e -> {
            registry = null;
            wantToExit();
        });

        // register escape key
        getRootPane().registerKeyboardAction(e -> wantToExit(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        // The form is the single tab of a SoloTabbedPane, titled with
        // ServerContentPanel.PROPERTIES.
        SoloTabbedPane tabbedPane = new SoloTabbedPane();
        tabbedPane.add(ServerContentPanel.PROPERTIES, generalPanel);
        setLayout(new BorderLayout());
        add(tabbedPane, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

        // Registered inside init, so the window button saves the geometry only if init got this
        // far.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent ev) {
                wantToExit();
            }
        });
    }


    private void wantToExit() {
        // Settings are saved under the same key that loadDialog uses in the constructor, before
        // dispose releases the window.
        if (!StringUtils.allWhitespace(dialogKey)) {
            Environment.getEnv().getUserSettings().saveDialog(dialogKey,this);
        }

        dispose();
    }

    
    /**
     * Saves the registry entered to the registry settings.
     */
    protected void save() {
        try {
            // getRegistry throws on any invalid input, so validation failures are reported through
            // the catch below and the dialog stays open.
            registry = getRegistry();
            if (null != registry) {
                // add this registry to the persistent registry data
                Environment.getEnv().getRegistrySettings().addRegistry(registry);

                // created is set only after addRegistry returns; if persisting throws, the flag
                // stays false and the user can retry.
                created = true;
                wantToExit();
            }
        }
        catch (Exception ex) {
            LOG.info("Error adding schema registry", ex);
            MessageDialog.showExceptionDialog(this, ex, "addschemaregistrydialog_error_adding_connection");
        }
    }


    /**
     * Tests the connection entered.
     */
    protected void test() {
        try {
            // getRegistry runs inside the try, so a validation failure appears as a generic error
            // dialog before any connection is attempted; the built registry is not kept in the
            // registry field.
            ConnectionTestSupport.test(this, parentFrame, getRegistry());
        }
        catch (Exception ex) {
            LOG.info("Error testing schema registry connection", ex);
            MessageDialog.showExceptionDialog(this, ex, "commonui_error");
        }
    }
    
    /**
     * Get the schema registry object
     */
    protected SchemaRegistry getRegistry() throws Exception {
        // Name, endpoint, key and secret are read once up front; the store fields are read again
        // at each check below.
        SchemaRegistry ret = new SchemaRegistry();
        String name = nameField.getText();
        String endpoint = endpointField.getText();
        String key = keyField.getText();
        String secret = secretField.getText();

        // first, some basic validation
        if (StringUtils.allWhitespace(name) || !nameField.isValid()) {
            // Checks run in a fixed order (name, endpoint, truststore, then keystore) and the
            // first failure throws, so the user sees one message at a time.
            throw I18NHelper.createException("addschemaregistrydialog_missing_name");
        }
        if (StringUtils.allWhitespace(endpoint) || !endpointField.isValid()) {
            throw I18NHelper.createException("addschemaregistrydialog_missing_endpoint");
        }        
        
        // A password without a location is rejected. For example, a blank location with password
        // abc throws broker_advanced_panel_no_truststore, while both fields blank skip the
        // truststore entirely.
        if (StringUtils.allWhitespace(registrySSLTruststoreLocationField.getText()) && !StringUtils.allWhitespace(registrySSLTruststorePasswordField.getText())) {
            throw I18NHelper.createException("broker_advanced_panel_no_truststore");
        }
        // When a location is given, the file must exist and FileUtils.detectStoreType must return
        // a type when it opens the file with the entered password; a missing file and an
        // unopenable one produce different messages.
        if (!StringUtils.allWhitespace(registrySSLTruststoreLocationField.getText())) {
            final Path path = Paths.get(registrySSLTruststoreLocationField.getText());
            if (!Files.exists(path)) {
                throw I18NHelper.createException("broker_advanced_panel_truststore_not_present");
            }
            else {
                if (null == FileUtils.detectStoreType(path.toString(), new String(registrySSLTruststorePasswordField.getPassword()), "Schema Registry truststore")) {
                    throw I18NHelper.createException("broker_advanced_panel_truststore_cant_open");
                }
            }
        }

        if (StringUtils.allWhitespace(registrySSLKeystoreLocationField.getText()) && !StringUtils.allWhitespace(registrySSLKeystorePasswordField.getText())) {
            throw I18NHelper.createException("broker_advanced_panel_no_keystore");
        }
        // A private key without a keystore location is rejected with its own message, separate
        // from the one for a password without a location.
        if (StringUtils.allWhitespace(registrySSLKeystoreLocationField.getText()) && !StringUtils.allWhitespace(registrySSLKeystorePrivateKeyField.getText())) {
            throw I18NHelper.createException("broker_advanced_panel_no_keystore2");
        }
        if (!StringUtils.allWhitespace(registrySSLKeystoreLocationField.getText())) {
            final Path path = Paths.get(registrySSLKeystoreLocationField.getText());
            if (!Files.exists(path)) {
                throw I18NHelper.createException("broker_advanced_panel_keystore_not_present");
            }
            else {
                // Only the keystore password is passed to detectStoreType; the private-key field
                // plays no part in this check.
                if (null == FileUtils.detectStoreType(path.toString(), new String(registrySSLKeystorePasswordField.getPassword()), "Schema Registry keystore")) {
                    throw I18NHelper.createException("broker_advanced_panel_keystore_cant_open");
                }
            }
        }

        // now save the input field values to the object
        ret.setName(name);
        // Values are copied into the new object only after every check has passed, so a thrown
        // exception never yields a partly filled registry to the caller.
        ret.setEndpoint(endpoint);
        ret.setKey(key);
        ret.setSecret(secret);
        // The store settings come from the public getters, which return the same field contents
        // that the checks above examined.
        ret.setTruststoreLocation(this.getSSLTruststoreLocation());
        ret.setTruststorePassword(this.getSSLTruststorePassword());
        ret.setKeystoreLocation(this.getSSLKeystoreLocation());
        ret.setKeystorePassword(this.getSSLKeystorePassword());
        ret.setKeystorePrivateKey(this.getSSLKeystorePrivateKey());
        
        return ret;
    }


    // ----------------------------------------------------------------------------
    // Getters / setters
    // ----------------------------------------------------------------------------

    /**
     * Returns true, if successfully created.
     *
     * @return true, if successfully created
     */
    public boolean isCreated() {
        // Stays false after Cancel, Escape or a failed save.
        return created;
    }

    public String getSSLTruststoreLocation() {
        // Returns the location text as typed, untrimmed; getRegistry treats blank text as no
        // truststore.
        return registrySSLTruststoreLocationField.getText();
    }

    public String getSSLTruststorePassword() {
        // getPassword returns a char array, and each call builds a new String from it, which is
        // empty when the field is empty.
        return new String(registrySSLTruststorePasswordField.getPassword());
    }

    public String getSSLKeystoreLocation() {
        return registrySSLKeystoreLocationField.getText();
    }

    public String getSSLKeystorePassword() {
        return new String(registrySSLKeystorePasswordField.getPassword());
    }

    public String getSSLKeystorePrivateKey() {
        return new String(registrySSLKeystorePrivateKeyField.getPassword());
    }
}
