/*
 * Swing panel that edits a server connection's broker security settings and checks them. It offers
 * a security-type combo, SSL truststore and keystore fields, and SASL fields, and it can test an
 * OAuth token endpoint. The constructor builds the widgets, and every type change goes through
 * setControls, which shows or hides the SSL and SASL widgets. load copies a connection into the
 * widgets and save copies them back. check validates the store files before saving. The endpoint
 * test reads client credentials from the JAAS text given by setJaasConfigSupplier, sends the token
 * request on a SwingWorker thread and shows the reply in a dialog.
 */
package com.talribex.ui;

import com.talribex.common.FileUtils;
import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.enums.BrokerSecurityType;
import com.talribex.model.ServerConnection;
import com.talribex.ui.common.BrokerSecurityTypeCombo;
import com.talribex.ui.common.StringValidator;
import com.talribex.ui.common.UIUtils;
import com.talribex.ui.common.ValidatingField;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class BrokerSecurityPanel extends JPanel {

    protected ValidatingField trustStoreLocationField;
    protected JButton trustStoreLocationTestButton;

    protected JPasswordField trustStorePasswordField;
    protected JLabel trustStoreLocationLabel = new JLabel(I18NHelper.getUIString("addserverconnectiondialog_trust_store_location"));
    protected JLabel trustStorePasswordLabel = new JLabel(I18NHelper.getUIString("addserverconnectiondialog_trust_store_password"));

    protected ValidatingField keyStoreLocationField;
    protected JButton keyStoreLocationTestButton;

    protected JPasswordField keyStorePasswordField;
    protected JPasswordField keyStorePrivatekeyField;
    protected JCheckBox validateSslEndpointHostnameCheck;
    protected JLabel keyStoreLocationLabel = new JLabel(I18NHelper.getUIString("addserverconnectiondialog_key_store_location"));
    protected JLabel keyStorePasswordLabel = new JLabel(I18NHelper.getUIString("addserverconnectiondialog_key_store_password"));
    protected JLabel keyStorePrivatekeyLabel = new JLabel(I18NHelper.getUIString("addserverconnectiondialog_key_store_privatekey"));
    protected JLabel validateSslEndpointHostnameLabel = new JLabel(I18NHelper.getUIString("addserverconnectiondialog_validate_ssl_hostname"));
    protected JPanel saslPanel;
    protected JTextField saslMechanismField;
    protected JTextField saslCallbackField;
    protected JTextField saslEndpointField;
    protected JButton saslEndpointTestButton;
    protected BrokerSecurityTypeCombo securityTypeCombo;
    /**
     * Set only by load. In edit mode setControls reads it, so editability depends on a connection
     * having been loaded.
     */
    protected ServerConnection serverConnection;
    /**
     * When true, every control is editable whatever the connection state. When false, controls are
     * editable only while the loaded connection is not connected.
     */
    protected boolean addMode;

    protected JLabel saslDescriptionLabel = new JLabel();
    protected JLabel sslDescriptionLabel = new JLabel(I18NHelper.getUIString("broker_security_panel_ssl_description"));
    /**
     * Defaults to an empty config, so the endpoint test fails with the missing-login-module error
     * until a real supplier is set.
     */
    private Supplier<String> jaasConfigSupplier = () -> "";

    /**
     * One GridBagConstraints object is reused for every row, so each row sets its own width, fill,
     * weight and insets again rather than relying on what the previous row left behind.
     */
    public BrokerSecurityPanel(boolean addMode) {
        GridBagConstraints constraints = new GridBagConstraints();
        this.addMode = addMode;

        JPanel securityPanel = new JPanel(new GridBagLayout());
        securityPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_broker_security")));

        securityTypeCombo = new BrokerSecurityTypeCombo();
        constraints.weightx = 1.0D;
        constraints.weighty = 0.01D;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridwidth = 1;
        securityPanel.add(new JLabel(I18NHelper.getUIString("commonui_type")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        securityPanel.add(securityTypeCombo, constraints);

        trustStoreLocationField = new ValidatingField(new StringValidator(1, 255, true));
        trustStorePasswordField = new JPasswordField();
        // The keystore button built below also takes the private-key field. This truststore button
        // gets only the location and password.
        trustStoreLocationTestButton = StoreLocationTestSupport.createTestButton(
                this,
                trustStoreLocationField,
                trustStorePasswordField,
                "Kafka truststore");
        constraints.weightx = 1.0D;
        constraints.weighty = 0.01D;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridwidth = 1;
        securityPanel.add(trustStoreLocationLabel, constraints);
        securityPanel.add(trustStoreLocationField, constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        // The test button ends the row at its preferred size with a tiny weight, so the location
        // field takes the spare width. The lines after it restore fill, weight and insets for the
        // next row.
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0.01D;
        constraints.insets = new Insets(1, 0, 1, 0);
        securityPanel.add(trustStoreLocationTestButton, constraints);
        constraints.weightx = 1.0D;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.weightx = 1.0D;
        constraints.weighty = 0.01D;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridwidth = 1;
        securityPanel.add(trustStorePasswordLabel, constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        securityPanel.add(trustStorePasswordField, constraints);

        keyStoreLocationField = new ValidatingField(new StringValidator(1, 255, true));
        keyStorePasswordField = new JPasswordField();
        keyStorePrivatekeyField = new JPasswordField();
        keyStoreLocationTestButton = StoreLocationTestSupport.createTestButton(
                this,
                keyStoreLocationField,
                keyStorePasswordField,
                keyStorePrivatekeyField,
                "Kafka keystore");
        constraints.weightx = 1.0D;
        constraints.weighty = 0.01D;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridwidth = 1;
        securityPanel.add(keyStoreLocationLabel, constraints);
        securityPanel.add(keyStoreLocationField, constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0.01D;
        constraints.insets = new Insets(1, 0, 1, 0);
        securityPanel.add(keyStoreLocationTestButton, constraints);
        constraints.weightx = 1.0D;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.weightx = 1.0D;
        constraints.weighty = 0.01D;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridwidth = 1;
        securityPanel.add(keyStorePasswordLabel, constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        securityPanel.add(keyStorePasswordField, constraints);

        constraints.weightx = 1.0D;
        constraints.weighty = 0.01D;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridwidth = 1;
        securityPanel.add(keyStorePrivatekeyLabel, constraints);

        constraints.gridwidth = GridBagConstraints.REMAINDER;
        securityPanel.add(keyStorePrivatekeyField, constraints);

        validateSslEndpointHostnameCheck = new JCheckBox();
        constraints.weightx = 1.0D;
        constraints.weighty = 0.01D;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridwidth = 1;
        securityPanel.add(validateSslEndpointHostnameLabel, constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        securityPanel.add(validateSslEndpointHostnameCheck, constraints);
        // A blank label acts as a spacer row above the SSL and SASL description labels.
        securityPanel.add(new JLabel(" "), constraints);

        securityPanel.add(sslDescriptionLabel , constraints);
        securityPanel.add(saslDescriptionLabel , constraints);

        saslPanel = new JPanel(new GridBagLayout());
        saslPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_sasl_configuration")));
        constraints.weightx = 1.0D;
        constraints.weighty = 0.01D;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridwidth = 1;
        saslMechanismField = new JTextField();
        saslPanel.add(new JLabel(I18NHelper.getUIString("commonui_sasl_mechanism")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        saslPanel.add(saslMechanismField, constraints);
        // Preset so a new connection starts with a mechanism. load replaces it with the stored
        // value.
        saslMechanismField.setText("PLAIN");

        constraints.gridwidth = 1;
        saslCallbackField = new JTextField();
        saslPanel.add(new JLabel(I18NHelper.getUIString("commonui_sasl_callback")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        saslPanel.add(saslCallbackField, constraints);

        constraints.gridwidth = 1;
        saslEndpointField = new JTextField();
        saslEndpointTestButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_testbutton"));
        // The test reads the JAAS config through jaasConfigSupplier, not from the fields on this
        // panel.
        saslEndpointTestButton.addActionListener(e -> testSaslEndpoint());
        saslPanel.add(new JLabel(I18NHelper.getUIString("commonui_sasl_endpoint_token")), constraints);
        saslPanel.add(saslEndpointField, constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0.01D;
        constraints.insets = new Insets(1, 0, 1, 0);
        saslPanel.add(saslEndpointTestButton, constraints);
        constraints.weightx = 1.0D;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2, 2, 2, 2);

        // Keeps visibility and editability in step with the selected type each time the combo
        // fires an action.
        securityTypeCombo.addActionListener(evt -> {
            setControls(securityTypeCombo.getSelectedValue());
        });

        // At this point serverConnection is still null. In edit mode (addMode false) every control
        // therefore starts disabled until load runs setControls again.
        setControls(BrokerSecurityType.PLAINTEXT);

        setLayout(new GridBagLayout());
        // gridwidth is still REMAINDER from the SASL endpoint row, so the security panel and the
        // SASL panel each take a full row, one above the other.
        add(securityPanel, constraints);
        add(saslPanel, constraints);
    }

    /**
     * Stores the connection before anything else, because the final setControls call uses it to
     * decide whether the widgets are editable.
     */
    public void load(ServerConnection serverConnection) {
        this.serverConnection = serverConnection;
        securityTypeCombo.setSelectedItem(serverConnection.getBrokerSecurityType());
        trustStoreLocationField.setText(serverConnection.getTrustStoreLocation());
        trustStorePasswordField.setText(serverConnection.getTrustStorePassword());
        keyStoreLocationField.setText(serverConnection.getKeyStoreLocation());
        keyStorePasswordField.setText(serverConnection.getKeyStorePassword());
        keyStorePrivatekeyField.setText(serverConnection.getKeyStorePrivatekey());
        validateSslEndpointHostnameCheck.setSelected(serverConnection.getValidateSslEndpointHostname());
        saslMechanismField.setText(serverConnection == null ? "" : serverConnection.getSaslMechanism());
        saslCallbackField.setText(serverConnection == null ? "" : serverConnection.getSaslCallback());
        saslEndpointField.setText(serverConnection == null ? "" : serverConnection.getSaslEndpointToken());

        // Called explicitly so visibility and enabled state match the loaded type and connection
        // state, whatever events the combo fired during setSelectedItem.
        setControls(serverConnection.getBrokerSecurityType());
    }

    /**
     * Writes every widget value into the given connection. The SASL fields are copied even when
     * the type is not SASL.
     */
    public void save(ServerConnection serverConnection) {
        var type = getBrokerSecurityType();

        // For non-SSL types the SSL widgets are blanked first. The connection then stores empty
        // store settings and an unchecked hostname flag instead of leftovers from an earlier SSL
        // choice. The visible fields are cleared as well.
        if (!type.isSSL()) {
            trustStoreLocationField.setText("");
            trustStorePasswordField.setText("");
            keyStoreLocationField.setText("");
            keyStorePasswordField.setText("");
            keyStorePrivatekeyField.setText("");
            validateSslEndpointHostnameCheck.setSelected(false);
        }

        serverConnection.setBrokerSecurityType(type);
        serverConnection.setTrustStoreLocation(getTrustStoreLocation());
        serverConnection.setTrustStorePassword(getTrustStorePassword());
        serverConnection.setKeyStoreLocation(getKeyStoreLocation());
        serverConnection.setKeyStorePassword(getKeyStorePassword());
        serverConnection.setKeyStorePrivatekey(getKeyStorePrivatekey());
        serverConnection.setValidateSslEndpointHostname(getValidateSslEndpointHostname());
        serverConnection.setSaslMechanism(getSaslMechanism());
        serverConnection.setSaslCallback(getSaslCallback());
        serverConnection.setSaslEndpointToken(getSaslEndpoint());
    }

    public BrokerSecurityType getBrokerSecurityType() {
        return securityTypeCombo.getSelectedValue();
    }

    public String getTrustStoreLocation() {
        return trustStoreLocationField.getText();
    }

    public String getTrustStorePassword() {
        // JPasswordField only exposes its content as a char array, so it is turned into a String
        // here. The same holds for the keystore password and private key.
        return new String(trustStorePasswordField.getPassword());
    }

    public String getKeyStoreLocation() {
        return keyStoreLocationField.getText();
    }

    public String getKeyStorePassword() {
        return new String(keyStorePasswordField.getPassword());
    }

    public boolean getValidateSslEndpointHostname() {
        return validateSslEndpointHostnameCheck.isSelected();
    }

    public String getKeyStorePrivatekey() {
        return new String(keyStorePrivatekeyField.getPassword());
    }

    public String getSaslMechanism() {
        return saslMechanismField.getText();
    }

    public String getSaslCallback() {
        return saslCallbackField.getText();
    }

    public String getSaslEndpoint() {
        return saslEndpointField.getText();
    }

    public void setJaasConfigSupplier(Supplier<String> jaasConfigSupplier) {
        // A null argument falls back to an empty supplier, so jaasConfigSupplier.get() never meets
        // a null supplier.
        this.jaasConfigSupplier = jaasConfigSupplier == null ? () -> "" : jaasConfigSupplier;
    }

    /**
     * Validates only SSL types; other types pass without checks. For each store, a password
     * without a location is rejected, and the keystore also rejects a private key without a
     * location. A given location must exist and must open through FileUtils.detectStoreType with
     * its password. Example: a blank truststore location with password "x" throws the
     * no-truststore error before any file is touched.
     */
    public void check() throws Exception {

        var type = securityTypeCombo.getSelectedValue();

        if (type.isSSL()) {
            if (StringUtils.allWhitespace(trustStoreLocationField.getText()) && !StringUtils.allWhitespace(trustStorePasswordField.getText())) {
                throw I18NHelper.createException("broker_security_panel_no_truststore");
            }

            if (!StringUtils.allWhitespace(trustStoreLocationField.getText())) {
                var path = Paths.get(trustStoreLocationField.getText());
                if (!Files.exists(path)) {
                    throw I18NHelper.createException("broker_security_panel_truststore_not_present");
                }

                // A null store type means the file could not be opened with the given password,
                // and it is reported as unreadable.
                var ks = FileUtils.detectStoreType(path.toString(), new String(trustStorePasswordField.getPassword()), "Kafka truststore");

                if (ks == null) {
                    throw I18NHelper.createException("broker_security_panel_truststore_cant_open");
                }
            }

            if (StringUtils.allWhitespace(keyStoreLocationField.getText()) && !StringUtils.allWhitespace(keyStorePasswordField.getText())) {
                throw I18NHelper.createException("broker_security_panel_no_keystore");
            }

            if (StringUtils.allWhitespace(keyStoreLocationField.getText()) && !StringUtils.allWhitespace(keyStorePrivatekeyField.getText())) {
                throw I18NHelper.createException("broker_security_panel_no_keystore2");
            }

            if (!StringUtils.allWhitespace(keyStoreLocationField.getText())) {
                var path = Paths.get(keyStoreLocationField.getText());
                if (!Files.exists(path)) {
                    throw I18NHelper.createException("broker_security_panel_keystore_not_present");
                }

                // Only the keystore password is used to open the file; the private-key field plays
                // no part in this check.
                var ks = FileUtils.detectStoreType(path.toString(), new String(keyStorePasswordField.getPassword()), "Kafka keystore");
                if (ks == null) {
                    throw I18NHelper.createException("broker_security_panel_keystore_cant_open");
                }
            }
        }
    }

    /**
     * Sets visibility from the type and enabled state from addMode and the connection. Example:
     * editing a loaded connection whose isConnected() returns true disables everything, including
     * the type combo, yet the widgets for the chosen type stay visible.
     */
    protected void setControls(BrokerSecurityType type) {

        saslDescriptionLabel.setVisible(type.isSASL());
        if (type.isSASL()) {
            // The SASL help text is fetched again each time a SASL type is applied, not once at
            // construction.
            String help = UIUtils.getSASLError();
            saslDescriptionLabel.setText(help);
        }

        sslDescriptionLabel.setVisible(type.isSSL());

        var editable = false;
        if (addMode) {
            editable = true;
        } else {
            editable = serverConnection != null && !serverConnection.isConnected();
        }

        securityTypeCombo.setEnabled(editable);
        trustStoreLocationField.setEnabled(editable);
        trustStoreLocationTestButton.setEnabled(editable);
        trustStorePasswordField.setEnabled(editable);
        keyStoreLocationField.setEnabled(editable);
        keyStoreLocationTestButton.setEnabled(editable);
        keyStorePasswordField.setEnabled(editable);
        keyStorePrivatekeyField.setEnabled(editable);
        validateSslEndpointHostnameCheck.setEnabled(editable);
        // The whole SASL panel is hidden for non-SASL types, so its individual fields need no
        // separate visibility calls.
        saslPanel.setVisible(type.isSASL());
        saslMechanismField.setEnabled(editable);
        saslCallbackField.setEnabled(editable);
        saslEndpointField.setEnabled(editable);
        saslEndpointTestButton.setEnabled(editable);

        var showSSL = type.isSSL();

        trustStoreLocationLabel.setVisible(showSSL);
        trustStorePasswordLabel.setVisible(showSSL);
        trustStoreLocationField.setVisible(showSSL);
        trustStoreLocationTestButton.setVisible(showSSL);
        trustStorePasswordField.setVisible(showSSL);
        keyStoreLocationLabel.setVisible(showSSL);
        keyStoreLocationField.setVisible(showSSL);
        keyStoreLocationTestButton.setVisible(showSSL);
        keyStorePasswordLabel.setVisible(showSSL);
        keyStorePasswordField.setVisible(showSSL);
        keyStorePrivatekeyLabel.setVisible(showSSL);
        keyStorePrivatekeyField.setVisible(showSSL);
        validateSslEndpointHostnameCheck.setVisible(showSSL);
        validateSslEndpointHostnameLabel.setVisible(showSSL);
    }

    /**
     * Runs on the event thread. The endpoint check and JAAS parsing happen here, and any failure
     * goes straight to an exception dialog. Only the HTTP request runs on the worker thread.
     * Credentials come from the first non-blank alias, for example clientId before client.id,
     * client_id and oauth.client.id.
     */
    private void testSaslEndpoint() {
        var endpoint = StringUtils.trim(saslEndpointField.getText());
        var jaasConfig = jaasConfigSupplier.get();

        if (StringUtils.allWhitespace(endpoint)) {
            MessageDialog.showErrorDialog(this, I18NHelper.getUIString("broker_security_panel_missing_sasl_endpoint"), "commonui_error");
            return;
        }

        try {
            var jaasOptions = parseOAuthJaasOptions(jaasConfig);
            var clientId = getRequiredOption(jaasOptions, "clientId", "client.id", "client_id", "oauth.client.id");
            var clientSecret = getRequiredOption(jaasOptions, "clientSecret", "client.secret", "client_secret", "oauth.client.secret");
            var scope = getOptionalOption(jaasOptions, "scope", "oauth.scope");

            // Turned on only after parsing succeeds, so a missing credential never leaves the
            // button disabled or the wait cursor showing.
            setSaslEndpointTestRunning(true);

            // done() runs back on the event thread. It restores the button and cursor before
            // anything else, so they recover even when get() throws the background failure, which
            // is then shown as an exception dialog.
            new SwingWorker<OAuthTokenTestResult, Void>() {

                @Override
                protected OAuthTokenTestResult doInBackground() throws Exception {
                    return requestOAuthToken(endpoint, clientId, clientSecret, scope);
                }

                @Override
                protected void done() {
                    setSaslEndpointTestRunning(false);
                    try {
                        var result = get();
                        var dialog = new OAuthTokenTestResultDialog(
                                SwingUtilities.getWindowAncestor(BrokerSecurityPanel.this),
                                result.statusCode,
                                result.isSuccess(),
                                result.tokenType,
                                result.expiresIn,
                                formatOAuthTokenTestResult(result));

                        dialog.setVisible(true);
                    } catch (Exception e) {
                        MessageDialog.showExceptionDialog(BrokerSecurityPanel.this, e, "broker_security_panel_oauth_token_failed");
                    }
                }
            }.execute();
        } catch (Exception e) {
            MessageDialog.showExceptionDialog(this, e, "broker_security_panel_oauth_token_failed");
        }
    }

    /**
     * Only the test button is disabled while a test runs. The wait cursor is set on the enclosing
     * window and skipped when the panel is not yet inside one.
     */
    private void setSaslEndpointTestRunning(boolean running) {
        saslEndpointTestButton.setEnabled(!running);
        if (SwingUtilities.getWindowAncestor(this) != null) {
            SwingUtilities.getWindowAncestor(this).setCursor(running ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor());
        }
    }

    /**
     * Reads key=value options that follow the first occurrence of the OAuth bearer login module
     * class name, after an optional control flag, stopping at ';'. Example:
     * `OAuthBearerLoginModule required clientId="a\"b" scope=read;` gives clientId → a"b and scope
     * → read. A repeated key overwrites the earlier value but keeps the earlier position.
     */
    private Map<String, String> parseOAuthJaasOptions(String jaasConfig) throws Exception {
        if (StringUtils.allWhitespace(jaasConfig) || !jaasConfig.contains("org.apache.kafka.common.security.oauthbearer.OAuthBearerLoginModule")) {
            throw I18NHelper.createException("broker_security_panel_oauth_login_module_missing");
        }

        var ret = new LinkedHashMap<String, String>();
        var index = jaasConfig.indexOf("org.apache.kafka.common.security.oauthbearer.OAuthBearerLoginModule") + "org.apache.kafka.common.security.oauthbearer.OAuthBearerLoginModule".length();
        index = skipJaasControlFlag(jaasConfig, index);

        // Each pass reads one option and leaves index just past its value. A key with no following
        // '=' ends parsing, and options read before it are kept.
        while (index < jaasConfig.length()) {
            index = skipJaasWhitespace(jaasConfig, index);
            if (index >= jaasConfig.length() || jaasConfig.charAt(index) == ';') {
                break;
            }

            var keyStart = index;
            // A key ends at '=' or whitespace. Because whitespace is skipped on both sides of '=',
            // `clientId = abc` parses the same as `clientId=abc`.
            while (index < jaasConfig.length() && jaasConfig.charAt(index) != '=' && !Character.isWhitespace(jaasConfig.charAt(index))) {
                index++;
            }
            var key = jaasConfig.substring(keyStart, index);

            index = skipJaasWhitespace(jaasConfig, index);
            if (index >= jaasConfig.length() || jaasConfig.charAt(index) != '=') {
                break;
            }
            index = skipJaasWhitespace(jaasConfig, index + 1);

            String value;
            if (index < jaasConfig.length() && (jaasConfig.charAt(index) == '"' || jaasConfig.charAt(index) == '\'')) {
                var quote = jaasConfig.charAt(index++);
                var builder = new StringBuilder();
                while (index < jaasConfig.length()) {
                    var c = jaasConfig.charAt(index++);
                    // A backslash copies the next character literally, so an escaped quote stays
                    // inside the value. If the closing quote is missing, the value runs to the end
                    // of the text.
                    if (c == '\\' && index < jaasConfig.length()) {
                        builder.append(jaasConfig.charAt(index++));
                    } else if (c == quote) {
                        break;
                    } else {
                        builder.append(c);
                    }
                }
                value = builder.toString();
            } else {
                var valueStart = index;
                // An unquoted value ends at whitespace or ';'. With `key=;` the value is empty,
                // and the next pass stops at the ';'.
                while (index < jaasConfig.length() && !Character.isWhitespace(jaasConfig.charAt(index)) && jaasConfig.charAt(index) != ';') {
                    index++;
                }
                value = jaasConfig.substring(valueStart, index);
            }

            ret.put(key, value);
        }

        return ret;
    }

    /**
     * Matches one of the four JAAS control flags without regard to case, and skips it only when
     * whitespace or the end of the text follows. Otherwise index is returned unchanged, so
     * `requiredX` would be read as the start of a key.
     */
    private int skipJaasControlFlag(String jaasConfig, int index) {
        index = skipJaasWhitespace(jaasConfig, index);
        for (var controlFlag : new String[]{"required", "requisite", "sufficient", "optional"}) {
            if (jaasConfig.regionMatches(true, index, controlFlag, 0, controlFlag.length())) {
                var endIndex = index + controlFlag.length();
                if (endIndex >= jaasConfig.length() || Character.isWhitespace(jaasConfig.charAt(endIndex))) {
                    return skipJaasWhitespace(jaasConfig, endIndex);
                }
            }
        }
        return index;
    }

    private int skipJaasWhitespace(String value, int index) {
        while (index < value.length() && Character.isWhitespace(value.charAt(index))) {
            index++;
        }
        return index;
    }

    /**
     * The error message names the first alias, for example "clientId", whichever of its aliases
     * the user might have meant.
     */
    private String getRequiredOption(Map<String, String> options, String... names) throws Exception {
        var ret = getOptionalOption(options, names);
        if (StringUtils.allWhitespace(ret)) {
            throw I18NHelper.createException("umessages", "broker_security_panel_oauth_missing_credential", names[0]);
        }
        return ret;
    }

    /**
     * Tries the aliases in the given order and returns the first value that
     * StringUtils.allWhitespace does not flag. If none qualifies, it returns an empty string.
     */
    private String getOptionalOption(Map<String, String> options, String... names) {
        for (var name : names) {
            var value = options.get(name);
            if (!StringUtils.allWhitespace(value)) {
                return value;
            }
        }
        return "";
    }

    /**
     * Sends an OAuth client-credentials POST with 15 second connect and read timeouts, and returns
     * the result for any status instead of throwing on errors. Example body:
     * `grant_type=client_credentials&client_id=a&client_secret=b`, with scope added only when it
     * is not blank.
     */
    private OAuthTokenTestResult requestOAuthToken(String endpoint, String clientId, String clientSecret, String scope) throws Exception {
        var connection = (HttpURLConnection) new URL(endpoint).openConnection();
        connection.setRequestMethod("POST");
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestProperty("Accept", "application/json");

        var body = new StringBuilder();
        appendFormValue(body, "grant_type", "client_credentials");
        appendFormValue(body, "client_id", clientId);
        appendFormValue(body, "client_secret", clientSecret);
        if (!StringUtils.allWhitespace(scope)) {
            appendFormValue(body, "scope", scope);
        }

        var bodyBytes = body.toString().getBytes(StandardCharsets.UTF_8);
        // The length is taken from the UTF-8 bytes, not the characters, so credentials with
        // non-ASCII text still declare the correct size.
        connection.setRequestProperty("Content-Length", String.valueOf(bodyBytes.length));
        try (var outputStream = connection.getOutputStream()) {
            outputStream.write(bodyBytes);
        }

        var responseCode = connection.getResponseCode();
        var response = readResponse(connection, responseCode);
        var token = extractAccessToken(response);
        var tokenType = extractJsonValue(response, "token_type");
        var expiresIn = extractJsonValue(response, "expires_in");

        return new OAuthTokenTestResult(responseCode, response, token, tokenType, expiresIn);
    }

    private String formatOAuthTokenTestResult(OAuthTokenTestResult result) {
        // Only a 2xx reply that contains a token is shown as a decoded JWT. Any other reply is
        // shown as the response body formatted as JSON.
        if (result.isSuccess() && !StringUtils.allWhitespace(result.accessToken)) {
            return OAuthTokenTestResultDialog.formatJwt(result.accessToken);
        }

        return StringUtils.formatJson(result.response);
    }

    /**
     * Puts '&' before every pair except the first, and encodes both name and value the way
     * URLEncoder does, so scope "read write" becomes scope=read+write.
     */
    private void appendFormValue(StringBuilder body, String name, String value) throws Exception {
        if (body.length() > 0) {
            body.append('&');
        }
        body.append(URLEncoder.encode(name, StandardCharsets.UTF_8.name()));
        body.append('=');
        body.append(URLEncoder.encode(value, StandardCharsets.UTF_8.name()));
    }

    private String readResponse(HttpURLConnection connection, int responseCode) throws Exception {
        // Status 400 and above is read from the error stream, which can be null when the server
        // sends no body. That case gives an empty response rather than an exception.
        var inputStream = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
        if (inputStream == null) {
            return "";
        }

        try (inputStream) {
            return new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private String extractAccessToken(String response) {
        return extractJsonValue(response, "access_token");
    }

    /**
     * Finds the first place the quoted key appears in the text and reads the value after the next
     * colon. Unquoted values run to the next ',' or '}' and are trimmed. Example: `"expires_in":
     * 3600}` gives "3600". A missing key or colon gives an empty string.
     */
    private String extractJsonValue(String response, String key) {
        var responseKey = "\"" + key + "\"";
        var keyIndex = response.indexOf(responseKey);
        if (keyIndex < 0) {
            return "";
        }

        var colonIndex = response.indexOf(':', keyIndex + responseKey.length());
        if (colonIndex < 0) {
            return "";
        }

        var valueIndex = colonIndex + 1;
        while (valueIndex < response.length() && Character.isWhitespace(response.charAt(valueIndex))) {
            valueIndex++;
        }

        // When the colon is the last character, valueIndex equals the length, and the unquoted
        // branch returns an empty substring.
        if (valueIndex >= response.length() || response.charAt(valueIndex) != '"') {
            var endIndex = valueIndex;
            while (endIndex < response.length() && response.charAt(endIndex) != ',' && response.charAt(endIndex) != '}') {
                endIndex++;
            }
            return response.substring(valueIndex, endIndex).trim();
        }

        var quoteIndex = valueIndex;
        var ret = new StringBuilder();
        // In a quoted value a backslash is dropped and the next character kept, so `\/` becomes
        // "/". A string with no closing quote falls through to the empty result.
        for (int i = quoteIndex + 1; i < response.length(); i++) {
            var c = response.charAt(i);
            if (c == '\\' && i + 1 < response.length()) {
                ret.append(response.charAt(i + 1));
                i++;
            } else if (c == '"') {
                return ret.toString();
            } else {
                ret.append(c);
            }
        }

        return "";
    }

    /**
     * Immutable carrier that moves the HTTP outcome from the worker thread to done(). isSuccess
     * covers 200 through 299, so 204 counts as success and 301 does not.
     */
    private static class OAuthTokenTestResult {
        private final int statusCode;
        private final String response;
        private final String accessToken;
        private final String tokenType;
        private final String expiresIn;

        private OAuthTokenTestResult(int statusCode, String response, String accessToken, String tokenType, String expiresIn) {
            this.statusCode = statusCode;
            this.response = response;
            this.accessToken = accessToken;
            this.tokenType = tokenType;
            this.expiresIn = expiresIn;
        }

        private boolean isSuccess() {
            return statusCode >= 200 && statusCode <= 299;
        }
    }
}
