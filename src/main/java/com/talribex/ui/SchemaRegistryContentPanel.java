/*
 * Shows one SchemaRegistry's connection settings in editable fields on a properties tab, next to
 * subjects and config tabs that load their data whenever they are selected. setServer copies the
 * registry's values into the fields and calls updateButtons, which hands the registry to both
 * sub-panels and locks the fields while it is connected. The environment listener registered in
 * the constructor reacts when the displayed registry connects or disconnects: it refreshes the
 * buttons and queues a reload of the selected tab. Edits reach the registry only through
 * updateServer, after check() accepts them. connect() first offers to apply unsaved edits, while
 * test() works on a separate registry built from the fields.
 */
package com.talribex.ui;

import com.talribex.common.Environment;
import com.talribex.common.EnvironmentChangeAdapter;
import com.talribex.common.FileUtils;
import com.talribex.common.I18NHelper;
import com.talribex.common.SchemaRegistry;
import com.talribex.common.StringUtils;
import com.talribex.ui.common.SoloTabbedPane;
import com.talribex.ui.common.StringValidator;
import com.talribex.ui.common.ValidatingField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * A custom panel that provides access to the schema registry connection
 * properties, together with tabs for its subjects and config. The subjects and
 * config tabs are loaded when they are activated.
 * </p>
 *
 */
public class SchemaRegistryContentPanel extends JPanel
{
    private final static Logger LOG = LoggerFactory.getLogger(SchemaRegistryContentPanel.class);

    /**
     * Registry currently displayed, or null when none is shown. reconnect, connect and isUpdated
     * return early on null, and updateButtons then disables every button except none being
     * connected.
     */
    private SchemaRegistry schemaRegistry = null;

    /**
     * Owner frame handed to the endpoint ping button and to the connection test.
     */
    protected Frame parentFrame;

    /**
     * Passed to the subjects tab when it is created in init.
     */
    private final BrowserPanel browserPanel;

    protected SoloTabbedPane tabbedPane;

    protected ValidatingField nameField;
    protected ValidatingField endpointField;
    protected ValidatingField keyField;
    protected JPasswordField secretField;
    protected JButton endpointPingButton;

    protected ValidatingField registrySSLTruststoreLocationField;
    protected JButton registrySSLTruststoreLocationTestButton;
    protected JPasswordField registrySSLTruststorePasswordField;
    protected ValidatingField registrySSLKeystoreLocationField;
    protected JButton registrySSLKeystoreLocationTestButton;
    protected JPasswordField registrySSLKeystorePasswordField;
    protected JPasswordField registrySSLKeystorePrivateKeyField;

    protected SubjectsContentPanel subjectsPanel;
    protected SchemaRegistryConfigPanel configPanel;


    protected JButton updateButton;
    protected JButton reconnectButton;
    protected JButton connectButton;
    protected JButton testButton;

    /**
     * Tab titles, resolved once when the class loads. selectPanel matches a caller's tab name
     * against SUBJECTS and CONFIG, ignoring case.
     */
    public final static String PROPERTIES = I18NHelper.getUIString("servercontentpanel_properties_tab");
    public final static String SUBJECTS = I18NHelper.getUIString("commonui_subjects");
    public final static String CONFIG = I18NHelper.getUIString("commonui_config");


    /**
     * The constructor
     *
     * @param parent
     */
    public SchemaRegistryContentPanel(Frame parent, final BrowserPanel browserPanel)
    {
        this.parentFrame = parent;
        this.browserPanel = browserPanel;

        // we need to know when a schema registry is connected or disconnected so that we can refresh
        try
        {

            // The listener compares registries by reference, so only the exact instance passed to
            // setServer triggers a refresh. Events for any other registry, even one with the same
            // settings, are ignored.
            Environment.getEnv().addChangeListener(new EnvironmentChangeAdapter()
            {
                @Override
                public void schemaRegistryConnected(final SchemaRegistry temp)
                {
                    if (temp == schemaRegistry)
                    {
                        updateButtons();
                        delayedTabChanged();
                    }

                }

                @Override
                public void schemaRegistryDisconnected(final SchemaRegistry temp)
                {
                    if (temp == schemaRegistry)
                    {
                        updateButtons();
                        delayedTabChanged();
                    }
                }

            });
            // init runs after the listener is registered, inside the same try. A failure in either
            // is logged and not rethrown, so the constructor still returns normally.
            init();

        }
        catch(final Exception ex)
        {
            LOG.warn("Error initializing schema registry content panel", ex);
        }
    }


    /**
     * Initialise the panel
     */
    protected void init()
    {
        // One constraints object is reused for every row, and each property stays in force until
        // it is reassigned. Each row therefore sets gridwidth to 1 for its leading label and
        // REMAINDER for its last component. After a side button is added, weightx, fill and insets
        // are put back to 1, BOTH and 2-pixel insets for the following rows.
        final GridBagConstraints constraints = new GridBagConstraints();

        final JPanel generalPanel = new JPanel(new GridBagLayout());
        generalPanel.setBorder(BorderFactory
                .createTitledBorder(I18NHelper.getUIString("commonui_general")));

        // Name
        nameField = new ValidatingField(new StringValidator(1, 255, false));
        constraints.weightx = 1;
        constraints.weighty = .01;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridwidth = 1;
        generalPanel.add(new JLabel(
                I18NHelper.getUIString("addschemaregistrydialog_name_field")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(nameField, constraints);
        nameField.setToolTipText(
                I18NHelper.getUIString("addschemaregistrydialog_name_field_tooltip"));

        // Endpoint
        constraints.gridwidth = 1;
        generalPanel.add(new JLabel(
                I18NHelper.getUIString("addschemaregistrydialog_endpoint_field")), constraints);
        // The endpoint field keeps gridwidth 1 so the ping button can end the same row.
        endpointField = new ValidatingField(new StringValidator(1, 255, false));
        generalPanel.add(endpointField, constraints);

        // The supplier reads the endpoint text when the button is pressed, not now, so the ping
        // always uses what is currently typed. The message key is passed along with it.
        endpointPingButton = EndpointPingSupport.createPingButton(
                parentFrame,
                this,
                ()->endpointField.getText(),
                "addschemaregistrydialog_missing_endpoint"
        );

        constraints.gridwidth = GridBagConstraints.REMAINDER;
        // A tiny weightx and vertical-only fill keep the button at its natural width, while the
        // neighbouring field takes the spare horizontal space.
        constraints.weightx=0.01;
        constraints.fill = GridBagConstraints.VERTICAL;
        constraints.insets = new Insets(1, 0, 4, 0);
        generalPanel.add(endpointPingButton,constraints);
        constraints.weightx=1;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2, 2, 2, 2);

        // Key
        constraints.gridwidth = 1;
        generalPanel.add(new JLabel(
                I18NHelper.getUIString("addschemaregistrydialog_key_field")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        keyField = new ValidatingField(new StringValidator(1, 255, true));
        generalPanel.add(keyField, constraints);

        // Secret
        constraints.gridwidth = 1;
        generalPanel.add(new JLabel(
                I18NHelper.getUIString("addschemaregistrydialog_secret_field")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        secretField = new JPasswordField();
        generalPanel.add(secretField, constraints);

        // truststore location
        constraints.gridwidth = 1;
        registrySSLTruststoreLocationField = new ValidatingField(new StringValidator(1, 255, true));
        registrySSLTruststorePasswordField = new JPasswordField();
        // The test button is given the live location and password fields, so it checks whatever
        // they contain when it is pressed.
        registrySSLTruststoreLocationTestButton = StoreLocationTestSupport.createTestButton(this,
                registrySSLTruststoreLocationField, registrySSLTruststorePasswordField, "Schema Registry truststore");
        generalPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_trust_store_location")),
                constraints);
        generalPanel.add(registrySSLTruststoreLocationField, constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.VERTICAL;
        constraints.weightx = 0.01;
        constraints.insets = new Insets(1, 0, 4, 0);

        generalPanel.add(registrySSLTruststoreLocationTestButton,constraints);
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2,  2, 2, 2);
        //truststore password
        constraints.gridwidth = 1;
        generalPanel.add(new JLabel(
                        I18NHelper.getUIString("addserverconnectiondialog_trust_store_password")),
                constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(registrySSLTruststorePasswordField, constraints);


        // keystore location in
        constraints.gridwidth = 1;
        registrySSLKeystoreLocationField = new ValidatingField(new StringValidator(1, 255, true));
        registrySSLKeystorePasswordField = new JPasswordField();
        registrySSLKeystorePrivateKeyField = new JPasswordField();
        // Unlike the truststore button, the keystore test button is also given the private key
        // field.
        registrySSLKeystoreLocationTestButton = StoreLocationTestSupport.createTestButton(this,
                registrySSLKeystoreLocationField, registrySSLKeystorePasswordField, registrySSLKeystorePrivateKeyField
                , "Schema Registry keystore");

        generalPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_key_store_location")),
                constraints);
        generalPanel.add(registrySSLKeystoreLocationField, constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.VERTICAL;
        constraints.weightx = 0.01;
        constraints.insets = new Insets(1, 0, 4, 0);

        generalPanel.add(registrySSLKeystoreLocationTestButton,constraints);
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2,  2, 2, 2);

        // keystore password
        constraints.gridwidth = 1;
        generalPanel.add(new JLabel(
                        I18NHelper.getUIString("addserverconnectiondialog_key_store_password")),
                constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(registrySSLKeystorePasswordField, constraints);

        // key
        constraints.gridwidth = 1;
        generalPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_key_store_privatekey")),
                constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(registrySSLKeystorePrivateKeyField, constraints);



        // A blank label with weighty 1 takes all the spare vertical space, because the real rows
        // use weighty .01. This keeps the property rows packed at the top.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weighty = 1;
        constraints.fill = GridBagConstraints.BOTH;
        generalPanel.add(new JLabel(" "), constraints);


        // Both sub-panels start without a registry; updateButtons supplies it later through
        // setSchemaRegistry.
        subjectsPanel = new SubjectsContentPanel(browserPanel);
        configPanel = new SchemaRegistryConfigPanel();
        // buttons
        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
        testButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_testbutton"));
        reconnectButton = new JButton(I18NHelper.getUIString("servercontentpanel_reconnectbutton"));
        connectButton = new JButton(I18NHelper.getUIString("servercontentpanel_connectbutton"));
        updateButton = new JButton(I18NHelper.getUIString("servercontentpanel_updatebutton"));
        buttonPanel.add(testButton);
        buttonPanel.add(reconnectButton);
        buttonPanel.add(connectButton);
        buttonPanel.add(updateButton);

        // listeners
        testButton.addActionListener(e -> test());

        // The update button asks for the success dialog, while connect() applies edits through
        // updateServer(false) silently.
        updateButton.addActionListener(e -> updateServer(true));
        connectButton.addActionListener(e -> connect());
        reconnectButton.addActionListener(e -> reconnect());

        final JPanel propertiesPanel = new JPanel(new BorderLayout());
        propertiesPanel.add(generalPanel, BorderLayout.CENTER);
        propertiesPanel.add(buttonPanel, BorderLayout.SOUTH);
        // Create the tabbed pane and add tabs
        tabbedPane = new SoloTabbedPane();

        tabbedPane.add(PROPERTIES, propertiesPanel);
        tabbedPane.add(SUBJECTS, subjectsPanel);
        tabbedPane.add(CONFIG, configPanel);

        // Every tab switch calls tabChanged, which reloads the subjects or config tab when it
        // becomes selected.
        tabbedPane.addChangeListener(e -> tabChanged());

        setLayout(new BorderLayout());
        add(tabbedPane, BorderLayout.CENTER);

    }

    /**
     * Disconnects and then runs connect(). Because the registry is now disconnected, connect() may
     * first ask about unsaved edits and then opens the async connection dialog. Errors from the
     * disconnect step are shown here; connect() shows its own.
     */
    public void reconnect()
    {
        if (null == schemaRegistry)
        {
            return;
        }
        try
        {
            this.schemaRegistry.disconnect();
            connect();
        }
        catch(final Exception ex)
        {
            MessageDialog.showExceptionDialog(this, ex, "serverscontentpanel_error_connecting");
        }

    }

    /**
     * Reports whether any field differs from the stored registry, checking the fields one by one
     * with StringUtils.safeEquals and returning true at the first difference. For example, a name
     * field of "prod" against a stored name of "prod-1" returns true without looking at the other
     * fields. With no registry it always returns false.
     */
    private boolean isUpdated()
    {

        if (null == schemaRegistry)
        {
            return false;
        }

        // check some fields what has changed
        // strings
        if (false == StringUtils.safeEquals(nameField.getText(), schemaRegistry.getName()))
        {
            return true;
        }
        if (false == StringUtils.safeEquals(endpointField.getText(), schemaRegistry.getEndpoint()))
        {
            return true;
        }
        if (false == StringUtils.safeEquals(keyField.getText(), schemaRegistry.getKey()))
        {
            return true;
        }
        if (false == StringUtils.safeEquals(this.getSSLTruststoreLocation(),
                schemaRegistry.getTruststoreLocation()))
        {
            return true;
        }
        if (false == StringUtils.safeEquals(this.getSSLTruststorePassword(),
                schemaRegistry.getTruststorePassword()))
        {

            return true;
        }
        if (false == StringUtils.safeEquals(this.getSSLKeystoreLocation(),
                schemaRegistry.getKeystoreLocation()))
        {
            return true;
        }
        if (false == StringUtils.safeEquals(this.getSSLKeystorePassword(),
                schemaRegistry.getKeystorePassword()))
        {

            return true;
        }
        if (false == StringUtils.safeEquals(this.getSSLKeystorePrivateKey(),
                schemaRegistry.getKeystorePrivateKey()))
        {

            return true;
        }
        if (false == StringUtils.safeEquals(secretField.getText(), schemaRegistry.getSecret()))
        {
            return true;
        }
        return false;
    }

    /**
     * @return the SSL truststore location
     */
    public String getSSLTruststoreLocation()
    {
        return this.registrySSLTruststoreLocationField.getText();
    }

    /**
     * @return the SSL truststore password
     */
    public String getSSLTruststorePassword()
    {
        // The password field's char array is turned into a String so it can be compared with and
        // stored in the registry.
        return new String(this.registrySSLTruststorePasswordField.getPassword());
    }

    /**
     * @return the SSL keystore location
     */
    public String getSSLKeystoreLocation()
    {
        return this.registrySSLKeystoreLocationField.getText();
    }

    /**
     * @return the SSL keystore password
     */
    public String getSSLKeystorePassword()
    {
        return new String(this.registrySSLKeystorePasswordField.getPassword());
    }

    /**
     * @return the SSL keystore private key
     */
    public String getSSLKeystorePrivateKey()
    {
        return new String(this.registrySSLKeystorePrivateKeyField.getPassword());
    }

    /**
     * Connects the {@link SchemaRegistry} that this panel is displaying
     */
    public void connect()
    {
        if (null == schemaRegistry)
        {
            return;
        }
        // if we are not connected and the user has made updates or not
        // saved the current connection then prompt for action
        if (false == schemaRegistry.isConnected())
        {
            if (isUpdated())
            {
                final int iSelection = JOptionPane.showConfirmDialog(this,
                        I18NHelper.getUIString("schemaregistrycontentpanel_updated_question"),
                        I18NHelper.getUIString("serverscontentpanel_updated_question_title"),
                        JOptionPane.YES_NO_CANCEL_OPTION);

                if (iSelection == JOptionPane.CANCEL_OPTION)
                {
                    return;
                }
                else if (iSelection == JOptionPane.YES_OPTION)
                {
                    if (false == updateServer(false))
                    {
                        // assume updateServer gave user error dialog
                        return;
                    }

                }
            }
        }

        try
        {
            // The same button disconnects a connected registry; updateButtons switches its label
            // to match. When connecting, AsyncConnectionDialog records any failure instead of
            // throwing it, so the failure is fetched after show returns and rethrown to reach the
            // error dialog.
            if (schemaRegistry.isConnected())
            {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                schemaRegistry.disconnect();
            }
            else
            {
                final AsyncConnectionDialog dialog = new AsyncConnectionDialog(MainFrame.getInstance());
                dialog.show(this.schemaRegistry);
                if (dialog.getException() != null)
                {
                    throw dialog.getException();
                }
            }
            // connect action handled by listener
        }
        catch(final Exception ex)
        {
            MessageDialog.showExceptionDialog(this, ex, "serverscontentpanel_error_connecting");
        }
        finally
        {
            // Runs on every path, so the wait cursor set for a disconnect never stays on.
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Update the server that this panel is displaying
     */
    public boolean updateServer(final boolean showSuccessMessage)
    {

        try
        {
            check();
        }
        catch(final Exception e)
        {
            MessageDialog.showErrorDialog(this, e.getMessage(),
                    "addschemaregistrydialog_error_updating_connection");
            return false;
        }

        final String name = nameField.getText();
        final String endpoint = endpointField.getText();
        final String key = keyField.getText();
        // The secret is read with getText() on the password field, giving the same String form
        // that isUpdated compares against.
        final String secret = secretField.getText();

        this.schemaRegistry.setName(name);
        this.schemaRegistry.setEndpoint(endpoint);
        schemaRegistry.setKey(key);
        schemaRegistry.setSecret(secret);
        this.schemaRegistry.setTruststoreLocation(this.getSSLTruststoreLocation());
        this.schemaRegistry.setTruststorePassword(this.getSSLTruststorePassword());
        this.schemaRegistry.setKeystoreLocation(this.getSSLKeystoreLocation());
        this.schemaRegistry.setKeystorePassword(this.getSSLKeystorePassword());
        this.schemaRegistry.setKeystorePrivateKey(this.getSSLKeystorePrivateKey());
        if (showSuccessMessage)
        {
            MessageDialog.showMessageDialog(this, "schemaregistrycontentpanel_server_updated",
                    "schemaregistrycontentpanel_server_updated_title");
        }
        return true;
    }

    /**
     * Test the connection that this panel is representing
     */
    protected void test()
    {
        // Tests a fresh registry built by getRegistry, so the displayed registry is not changed by
        // testing. A validation failure from check() surfaces here as an exception dialog.
        try
        {
            ConnectionTestSupport.test(this, parentFrame, getRegistry());
        }
        catch(final Exception ex)
        {
            MessageDialog.showExceptionDialog(this, ex, "commonui_error");
        }
    }

    /**
     * @return A new {@link SchemaRegistry} built from the fields of this panel.
     */
    protected SchemaRegistry getRegistry() throws Exception
    {

        // Validation runs before the object is built, so invalid input throws and no registry is
        // returned.
        check();
        final SchemaRegistry ret = new SchemaRegistry();
        ret.setName(nameField.getText());
        ret.setEndpoint(endpointField.getText());

        ret.setKey(keyField.getText());
        ret.setSecret(secretField.getText());
        ret.setTruststoreLocation(this.getSSLTruststoreLocation());
        ret.setTruststorePassword(this.getSSLTruststorePassword());
        ret.setKeystoreLocation(this.getSSLKeystoreLocation());
        ret.setKeystorePassword(this.getSSLKeystorePassword());
        ret.setKeystorePrivateKey(this.getSSLKeystorePrivateKey());

        return ret;

    }

    /**
     * Checks run in a fixed order: name, endpoint, truststore, keystore. The first failure throws
     * an exception carrying that localized message key. A value counts as missing when
     * StringUtils.allWhitespace is true, and the name and endpoint must also pass their field
     * validators.
     */
    protected void check()
            throws Exception
    {
        final String name = nameField.getText();
        final String endpoint = endpointField.getText();

        if (StringUtils.allWhitespace(name) || (nameField.isValid() == false))
        {
            throw I18NHelper.createException("addschemaregistrydialog_missing_name");
        }

        // check that we have an endpoint
        if (StringUtils.allWhitespace(endpoint) || (endpointField.isValid() == false))
        {
            throw I18NHelper.createException("addschemaregistrydialog_missing_endpoint");
        }

        // A truststore password without a location is rejected. For example, a blank location with
        // the password "x" throws no_truststore before any file is examined.
        if (StringUtils.allWhitespace(this.registrySSLTruststoreLocationField.getText()) &&
                StringUtils.allWhitespace(this.registrySSLTruststorePasswordField.getText()) == false)
        {
            throw I18NHelper.createException("broker_advanced_panel_no_truststore");
        }
        // A given truststore path must exist and must open with the entered password.
        // FileUtils.detectStoreType returning null, meaning no store type could be read, is
        // treated as unopenable.
        if (StringUtils.allWhitespace(this.registrySSLTruststoreLocationField.getText()) == false)
        {
            final Path path = Paths.get(this.registrySSLTruststoreLocationField.getText());
            if (Files.exists(path) == false)
            {
                throw I18NHelper.createException("broker_advanced_panel_truststore_not_present");
            }
            if (FileUtils.
                    detectStoreType(path.toString(), new String(this.registrySSLTruststorePasswordField.getPassword()), "Schema Registry truststore") == null)
            {
                throw I18NHelper.createException("broker_advanced_panel_truststore_cant_open");
            }
        }
        // A keystore password or a private key without a keystore location is rejected, each with
        // its own message.
        if (StringUtils.allWhitespace(this.registrySSLKeystoreLocationField.getText()))
        {
            if (StringUtils.allWhitespace(this.registrySSLKeystorePasswordField.getText()) == false)
            {
                throw I18NHelper.createException("broker_advanced_panel_no_keystore");
            }
        }
        // private key yes but the keystore location no ?
        if (StringUtils.allWhitespace(this.registrySSLKeystoreLocationField.getText()))
        {
            if (StringUtils.allWhitespace(this.registrySSLKeystorePrivateKeyField.getText()) == false)
            {
                throw I18NHelper.createException("broker_advanced_panel_no_keystore2");
            }
        }

        // A given keystore path must exist and open with the keystore password. The private key is
        // not used in this check.
        if (StringUtils.allWhitespace(this.registrySSLKeystoreLocationField.getText()) == false)
        {
            final Path path = Paths.get(this.registrySSLKeystoreLocationField.getText());
            if (Files.exists(path) == false)
            {
                throw I18NHelper.createException("broker_advanced_panel_keystore_not_present");
            }
            if (FileUtils.
                    detectStoreType(path.toString(), new String(this.registrySSLKeystorePasswordField.getPassword()), "Schema Registry keystore") == null)
            {
                throw I18NHelper.createException("broker_advanced_panel_keystore_cant_open");
            }
        }
    }

    /**
     * Enable or disable the buttons depending on the connection state
     */
    protected void updateButtons()
    {
        // Fields and the test/update buttons are usable only when a registry is shown and
        // disconnected, so a connected registry cannot be edited. For example, when connected,
        // reconnect is enabled, connect is enabled and labelled as disconnect, and test/update are
        // disabled. With null, every button is disabled and the connect label is left as it was.
        final boolean editable = (schemaRegistry != null) && (false == schemaRegistry.isConnected());

        reconnectButton.setEnabled((schemaRegistry != null) && schemaRegistry.isConnected());
        connectButton.setEnabled(schemaRegistry != null);
        testButton.setEnabled(editable);
        updateButton.setEnabled(editable);
        // The sub-panels receive the current registry here, including null, so a later load()
        // works on what is displayed.
        this.subjectsPanel.setSchemaRegistry(schemaRegistry);
        this.configPanel.setSchemaRegistry(schemaRegistry);

        updateFields(editable);

        // The connect button toggles its label with the state, because connect() disconnects when
        // already connected.
        if (schemaRegistry != null)
        {
            if (!schemaRegistry.isConnected())
            {
                connectButton
                        .setText(I18NHelper.getUIString("serverscontentpanel_connectbutton"));
            }
            else
            {
                connectButton
                        .setText(I18NHelper.getUIString("serverscontentpanel_disconnectbutton"));
            }
        }
    }

    /**
     * Applies one editable flag to every input and to the ping and store-test buttons, so they
     * lock and unlock together.
     */
    private void updateFields(boolean editable)
    {
        nameField.setEditable(editable);
        endpointField.setEditable(editable);
        endpointPingButton.setEnabled(editable);
        keyField.setEditable(editable);
        secretField.setEditable(editable);
        registrySSLTruststoreLocationField.setEditable(editable);
        registrySSLTruststoreLocationTestButton.setEnabled(editable);
        registrySSLTruststorePasswordField.setEditable(editable);
        registrySSLKeystoreLocationField.setEditable(editable);
        registrySSLKeystoreLocationTestButton.setEnabled(editable);
        registrySSLKeystorePasswordField.setEditable(editable);
        registrySSLKeystorePrivateKeyField.setEditable(editable);
    }

    /**
     * Selects the subjects or config tab when the name matches its title, ignoring case. Any other
     * value, including null handled by the caller, leaves the current tab selected.
     */
    private void selectPanel(String panel)
    {
        // open specific panel
        if (SUBJECTS.equalsIgnoreCase(panel))
        {
            tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(SUBJECTS));
        }
        else if (CONFIG.equalsIgnoreCase(panel))
        {
            tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(CONFIG));
        }
    }

    /**
     * Set the {@link SchemaRegistry} that this panel is showing
     *
     * @param schemaRegistry
     * @param panel The tab to display. If {@code null}, wont change the active tab {@link #PROPERTIES}
     * {@link #SUBJECTS} or {@link #CONFIG}
     */
    public void setServer(final SchemaRegistry schemaRegistry, String panel)
    {
        // The editable state comes from the new argument before the field is assigned. Passing
        // null clears every field to an empty string.
        boolean editable = (schemaRegistry != null) && (false == schemaRegistry.isConnected());
        this.schemaRegistry = schemaRegistry;
        updateFields(editable);
        nameField.setText((schemaRegistry == null) ? "" : schemaRegistry.getName());
        endpointField.setText((schemaRegistry == null) ? "" : schemaRegistry.getEndpoint());
        keyField.setText((schemaRegistry == null) ? "" : schemaRegistry.getKey());
        secretField.setText((schemaRegistry == null) ? "" : schemaRegistry.getSecret());

        registrySSLTruststoreLocationField
                .setText((schemaRegistry == null) ? "" : schemaRegistry.getTruststoreLocation());
        registrySSLTruststorePasswordField
                .setText((schemaRegistry == null) ? "" : schemaRegistry.getTruststorePassword());
        registrySSLKeystoreLocationField
                .setText((schemaRegistry == null) ? "" : schemaRegistry.getKeystoreLocation());
        registrySSLKeystorePasswordField
                .setText((schemaRegistry == null) ? "" : schemaRegistry.getKeystorePassword());
        registrySSLKeystorePrivateKeyField
                .setText((schemaRegistry == null) ? "" : schemaRegistry.getKeystorePrivateKey());

        // updateButtons hands the registry to the sub-panels before the tab selection loads one.
        updateButtons();

        // Selection happens after updateButtons, so a tab change here loads against the new
        // registry.
        if(null != panel)
        {
            selectPanel(panel);
        }

        // tell Swing we updated fields
        revalidate();
        repaint();
    }

    /**
     * Invoke the tab changed but do it later on the Swing event loop.
     */
    private void delayedTabChanged()
    {
        // Queues tabChanged on the Swing event thread, so the reload runs after the current event
        // finishes rather than inside the environment listener's callback.
        SwingUtilities.invokeLater(() ->
        { tabChanged(); });
    }

    /**
     * An event is fired when the tab is changed
     */
    protected void tabChanged()
    {
        // Loads the selected tab on every call, so returning to a tab reloads it. Load errors are
        // shown in a dialog, and the cursor is reset in finally on both paths.
        final Component panel = tabbedPane.getSelectedComponent();
        try
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (panel == subjectsPanel)
            {
                subjectsPanel.load();
            }
            else if (panel == configPanel)
            {
                configPanel.load();
            }

            // nothing to do. for PROPERTIES

        }
        catch(final Exception ex)
        {
            MessageDialog.showExceptionDialog(this, ex, "commonui_error");
        }
        finally
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

    }

}
