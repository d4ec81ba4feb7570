/*
 * Shows and edits one selected server connection in a tabbed Swing panel: a properties tab with
 * general, security and ZooKeeper settings, plus JAAS, ACL, quota and metadata quorum tabs.
 * setServer copies the connection into the fields and sub-panels, and updateButtons then locks or
 * unlocks the controls according to whether that connection is connected. A listener on the shared
 * environment refreshes the buttons and the visible tab whenever the shown connection connects or
 * disconnects. isUpdated compares the form against the stored connection, and updateServer
 * validates the form before writing it back. connect either disconnects or, after offering to save
 * pending edits, connects through an asynchronous dialog.
 */
package com.talribex.ui;

import com.talribex.common.Constants;
import com.talribex.common.Environment;
import com.talribex.common.EnvironmentChangeAdapter;
import com.talribex.common.I18NHelper;
import com.talribex.common.NumberUtils;
import com.talribex.common.SchemaRegistry;
import com.talribex.common.StringUtils;
import com.talribex.model.ServerConnection;
import com.talribex.ui.common.IntegerValidator;
import com.talribex.ui.common.PingDialog;
import com.talribex.ui.common.SoloTabbedPane;
import com.talribex.ui.common.StringValidator;
import com.talribex.ui.common.ValidatingField;
import com.talribex.ui.common.VersionCombo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.UnknownHostException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.kafka.common.config.ConfigDef;

/**
 * Panel to show the server content
 */
public class ServerContentPanel extends JPanel {
    /**
     * Placeholder that is always the first combo entry; getRegistryId maps it to
     * Constants.ID_UNDEF because it is a String, not a SchemaRegistry.
     */
    private static final String UNDEF_REGISTRY_ITEM = I18NHelper.getUIString("broker_advanced_panel_no_schema_registry");
    /**
     * Connection currently shown; null until setServer is called, and every action method returns
     * early or disables its controls while it is null.
     */
    private ServerConnection serverConnection = null;

    protected Frame parentFrame;
    protected ValidatingField nameField;
    protected ValidatingField bootStrapServersField;

    protected ValidatingField hostField;
    protected ValidatingField portField;
    protected ValidatingField chrootField;
    protected JLabel zookeeperDescriptionLabel = new JLabel(I18NHelper.getUIString("servercontentpanel_zookeeper_description"));
    protected VersionCombo versionCombo;
    protected JComboBox<Object> registryCombo;

    protected BrokerSecurityPanel brokerSecurityPanel;
    protected BrokerJaasPanel jaasPanel;
    protected ACLContentPanel aclPanel;
    protected QuotaContentPanel quotaPanel;
    protected MetadataQuorumContentPanel metadataQuorumPanel;

    protected SoloTabbedPane tabbedPane;
    private final BrowserPanel browserPanel;


    protected JButton brokerPingButton;
    protected JButton zookeeperPingButton;

    protected JButton updateButton;
    protected JButton reconnectButton;
    protected JButton connectButton;

    /**
     * Tab titles, resolved once when the class loads; PROPERTIES and JAAS are public, the other
     * three are private.
     */
    public final static String PROPERTIES = I18NHelper.getUIString("servercontentpanel_properties_tab");
    public final static String JAAS = I18NHelper.getUIString("commonui_jaas_config");
    private final static String ACL = I18NHelper.getUIString("commonui_acl");
    private final static String QUOTAS = I18NHelper.getUIString("commonui_quotas");
    private final static String QUORUM = I18NHelper.getUIString("commonui_quorum");

    /**
     * Construct the panel.
     */
    public ServerContentPanel(Frame parent, BrowserPanel browserPanel) {
        this.parentFrame = parent;
        this.browserPanel = browserPanel;
        try {
            // The listener matches the event's connection by identity, so connect and disconnect
            // events for other connections are ignored.
            Environment.getEnv().addChangeListener(new EnvironmentChangeAdapter() {
                @Override
                public void serverConnectionConnected(ServerConnection temp) {
                    if (temp == serverConnection) {
                        updateButtons();
                        delayedTabChanged();
                    }
                }

                @Override
                public void serverConnectionDisconnected(ServerConnection temp) {
                    if (temp == serverConnection) {
                        updateButtons();
                        delayedTabChanged();
                    }
                }
            });

            // init runs after the listener is registered; any exception from either step is
            // printed to stderr and the constructor still returns normally.
            init();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * invokeLater queues tabChanged on the Swing event thread, so the tab reload runs after the
     * current event has finished, whichever thread raised the connection event.
     */
    private void delayedTabChanged() {
        SwingUtilities.invokeLater(this::tabChanged);
    }

    /**
     * Init the GUI.
     */
    protected void init() {
        // One constraints object is reused for every add, and GridBagLayout copies it on each add,
        // so each later change affects only components added afterwards; that is why weightx, fill
        // and insets are set back after each ping button.
        GridBagConstraints constraints = new GridBagConstraints();
        JPanel generalPanel;
        JPanel zookeeperPanel;

        generalPanel = new JPanel(new GridBagLayout());
        zookeeperPanel = new JPanel(new GridBagLayout());

        generalPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_general")));
        zookeeperPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_zookeeper")));

        constraints.weightx = 1.0;
        constraints.weighty = 0.01;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2, 2, 2, 2);

        // Name must be between 1 and 255 characters long.
        nameField = new ValidatingField(new StringValidator(1, 255, false));
        nameField.setToolTipText(I18NHelper.getUIString("addserverconnectiondialog_name_field_tooltip"));
        generalPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_name_field")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(nameField, constraints);

        brokerPingButton = new JButton(I18NHelper.getUIString("commonui_ping"));
        brokerPingButton.addActionListener(e -> pingBroker());

        constraints.gridwidth = 1;
        bootStrapServersField = new ValidatingField(new StringValidator(1, 255, false));
        generalPanel.add(new JLabel(I18NHelper.getUIString("commonui_bootstrap_servers")), constraints);
        generalPanel.add(bootStrapServersField, constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        // The ping button keeps its natural size and gets only a tiny share of extra width, so the
        // text field on its row takes the stretch.
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0.01;
        constraints.insets = new Insets(1, 0, 1, 0);
        generalPanel.add(brokerPingButton, constraints);

        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2, 2, 2, 2);

        versionCombo = new VersionCombo();
        versionCombo.setToolTipText(I18NHelper.getUIString("addserverconnectiondialog_version_combo_tooltip"));
        constraints.gridwidth = 1;
        generalPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_version_combo_field")),
                constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(versionCombo, constraints);

        constraints.gridwidth = 1;
        registryCombo = new JComboBox<>();
        generalPanel.add(new JLabel(I18NHelper.getUIString("commonui_schema_registry")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(registryCombo, constraints);
        // Filled only after the combo exists; the placeholder is added first, so it becomes the
        // initial selection.
        initRegistryCombo();

        zookeeperPingButton = new JButton(I18NHelper.getUIString("commonui_ping"));
        zookeeperPingButton.addActionListener(e -> pingZookeeper());

        // A minimum length of 0 lets the ZooKeeper host stay empty, which updateServer treats as
        // no ZooKeeper settings at all.
        hostField= new ValidatingField(new StringValidator(0, 255, true));
        hostField.setToolTipText(I18NHelper.getUIString("addserverconnectiondialog_host_field_tooltip"));
        constraints.gridwidth = 1;
        zookeeperPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_host_field")), constraints);
        zookeeperPanel.add(hostField, constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0.01;
        constraints.insets = new Insets(1, 0, 1, 0);
        zookeeperPanel.add(zookeeperPingButton, constraints);
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2, 2, 2, 2);

        // Port accepts integers from 0 to 999999.
        portField = new ValidatingField(new IntegerValidator(0, 999999,true));
        portField.setToolTipText(I18NHelper.getUIString("addserverconnectiondialog_port_field_tooltip"));
        constraints.gridwidth = 1;
        zookeeperPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_port_field")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        zookeeperPanel.add(portField, constraints);

        chrootField = new ValidatingField(new StringValidator(1, 255, false));
        chrootField.setToolTipText(I18NHelper.getUIString("addserverconnectiondialog_chroot_field_tooltip"));
        // Default chroot shown before any connection is loaded; setServer overwrites it.
        chrootField.setText("/");
        constraints.gridwidth = 1;
        zookeeperPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_chroot_field")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        zookeeperPanel.add(chrootField, constraints);
        // Blank label that adds an empty row of spacing above the description.
        zookeeperPanel.add(new JLabel(" "), constraints);
        zookeeperPanel.add(zookeeperDescriptionLabel, constraints);

        brokerSecurityPanel = new BrokerSecurityPanel(false);
        aclPanel= new ACLContentPanel(browserPanel);
        quotaPanel = new QuotaContentPanel(browserPanel);
        metadataQuorumPanel = new MetadataQuorumContentPanel();


        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
        reconnectButton = new JButton(I18NHelper.getUIString("servercontentpanel_reconnectbutton"));
        connectButton = new JButton(I18NHelper.getUIString("servercontentpanel_connectbutton"));
        updateButton = new JButton(I18NHelper.getUIString("servercontentpanel_updatebutton"));
        buttonPanel.add(reconnectButton);
        buttonPanel.add(connectButton);
        buttonPanel.add(updateButton);

        updateButton.addActionListener(event -> updateServer(true));

        connectButton.addActionListener(event -> connect());

        reconnectButton.addActionListener(event -> reconnect());

        // gridwidth is still REMAINDER from the chroot row, so the general, security and ZooKeeper
        // panels each take a full row; the final spacer has weighty 1.0 and takes the leftover
        // height, which keeps them at the top.
        JPanel propertiesPanel = new JPanel(new GridBagLayout());
        propertiesPanel.add(generalPanel, constraints);
        propertiesPanel.add(brokerSecurityPanel, constraints);
        propertiesPanel.add(zookeeperPanel, constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        propertiesPanel.add(new JLabel(" "), constraints);

        jaasPanel = new BrokerJaasPanel();
        // The security panel reads the JAAS text from the JAAS tab on demand through this method
        // reference, not from a copy.
        brokerSecurityPanel.setJaasConfigSupplier(jaasPanel::getConfig);
        tabbedPane = new SoloTabbedPane();
        tabbedPane.add(PROPERTIES, propertiesPanel);
        tabbedPane.add(JAAS, jaasPanel);
        tabbedPane.add(ACL, aclPanel);
        tabbedPane.add(QUOTAS, quotaPanel);
        tabbedPane.add(QUORUM, metadataQuorumPanel);

        // Every tab switch triggers a load of the newly selected tab.
        tabbedPane.addChangeListener(e -> tabChanged());

        setLayout(new BorderLayout());
        add(tabbedPane, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Rebuilds the combo from the environment's current registry settings on each call, so
     * registries added since the last call show up; the placeholder always sits at index 0.
     */
    private void initRegistryCombo() {
        List<SchemaRegistry> registries = Environment.getEnv().getRegistrySettings().getSchemaRegistries();
        registryCombo.removeAllItems();
        registryCombo.addItem(UNDEF_REGISTRY_ITEM);
        for (SchemaRegistry schemaRegistry : registries) {
            registryCombo.addItem(schemaRegistry);
        }
    }

    /**
     * Reload the server connection.
     */
    public void reconnect() {
        // No connection shown means there is nothing to reconnect.
        if (null == serverConnection) {
            return;
        }

        try {
            // After the disconnect, connect takes its connect branch, so pending edits can trigger
            // the save prompt before connecting again.
            serverConnection.disconnect();
            connect();
        } catch (Exception ex) {
            MessageDialog.showExceptionDialog(this, ex, "serverscontentpanel_error_connecting");
        }
    }

    /**
     * Method pingBroker.
     */
    protected void pingBroker() {
        String host, servers, portString;
        int port;

        // Pings only the first bootstrap server; blank input is rejected before any parsing.
        servers = bootStrapServersField.getText();
        if (StringUtils.allWhitespace(servers)) {
            MessageDialog.showErrorDialog(this,
                    I18NHelper.getUIString("addserverconnectiondialog_missing_bootstrapservers"),
                    "addserverconnectiondialog_fill_all_fields");
            return;
        }

        try {
            // Kafka's LIST type splits the text on commas and trims the entries. Example:
            // "b1:9092, b2:9092" gives ["b1:9092", "b2:9092"], so the host is "b1" and the port is
            // 9092. An entry with no colon makes substring throw, and a non-numeric port makes
            // parseInt throw; both go to the parse-failure dialog.
            List<String> list = (List<String>) ConfigDef.parseType("", servers, ConfigDef.Type.LIST);
            String first = list.get(0);
            host = first.substring(0, first.indexOf(':'));
            portString = first.substring(first.indexOf(':') + 1);
            port = Integer.parseInt(portString);
        } catch (Exception e) {
            MessageDialog.showErrorDialog(this,
                    I18NHelper.getUIString("addserverconnectiondialog_parse_bootstrap_failed"),
                    "addserverconnectiondialog_ping_failed");
            return;
        }

        ping(host, port);
    }

    /**
     * Method pingZookeeper.
     */
    protected  void pingZookeeper() {
        // The port text is trimmed before validation and parsing, while the host is used exactly
        // as typed.
        String host, p;

        host = hostField.getText();
        p = StringUtils.trim(portField.getText());
        // The host must be non-blank and must also pass its field validator, whose minimum length
        // of 0 would otherwise accept it empty.
        if (StringUtils.allWhitespace(host) || false == hostField.isValid()) {
            MessageDialog.
                    showErrorDialog(this,
                            I18NHelper.getUIString("addserverconnectiondialog_missing_host"),
                            "addserverconnectiondialog_fill_all_fields");
            return;
        }

        if (StringUtils.allWhitespace(p) ||  false == portField.isValid()) {
            MessageDialog.
                    showErrorDialog(this,
                            I18NHelper.getUIString("addserverconnectiondialog_missing_port"),
                            "addserverconnectiondialog_fill_all_fields");
            return;
        }

        ping(host, Integer.parseInt(p));
    }

    protected void ping(String host, int port) {
        // The dialog performs the ping and keeps the outcome; a user cancel ends quietly with no
        // message.
        PingDialog d = new PingDialog(parentFrame, host, port);
        d.ping();
        if (d.isUserCancel()) {
            return;
        }

        Exception e = d.getException();
        // An unresolvable host gets its own message naming the host; any other exception shows the
        // dialog's error text.
        if (e instanceof UnknownHostException) {
            MessageDialog.showErrorDialog(this,
                    I18NHelper.getUIString("commonui_unknown_host", host),
                    "addserverconnectiondialog_ping_failed");
        } else if (e != null) {
            showPingError(d);
        } else {
            showPingSuccess(d);
        }
    }

    /**
     * When the dialog has a resolved address to show, the error dialog also offers that address
     * for copying.
     */
    private void showPingError(PingDialog d) {
        if (d.hasVisibleResolvedAddress()) {
            MessageDialog.showErrorDialogWithCopy(this, d.getExceptionMessage(), "addserverconnectiondialog_ping_failed", d.getResolvedAddress());
        }
        else {
            MessageDialog.showErrorDialog(this, d.getExceptionMessage(), "addserverconnectiondialog_ping_failed");
        }
    }

    /**
     * Same as showPingError, but for the success message.
     */
    private void showPingSuccess(PingDialog d) {
        if (d.hasVisibleResolvedAddress()) {
            MessageDialog.showInfoDialogWithCopy(this, d.getSuccessMessage(), "commonui_success", d.getResolvedAddress());
        }
        else {
            MessageDialog.showInfoDialog(this, d.getSuccessMessage(), "commonui_success");
        }
    }

    /**
     * Method isUpdated.
     *
     * @return boolean
     */
    private boolean isUpdated() {
        // Returns true at the first form value that differs from the stored connection, and false
        // when no connection is shown.
        if (null == serverConnection) {
            return false;
        }

        if (serverConnection.getVersion() != versionCombo.getSelectedValue()) {
            return true;
        }

        if (false == StringUtils.safeEquals(nameField.getText(), serverConnection.getName())) {
            return true;
        }

        // A stored null port becomes "", so an empty port field counts as unchanged. Example: a
        // stored 2181 matches a field reading "2181".
        String s = "";
        if (null != serverConnection.getPort()) {
            s = serverConnection.getPort().toString();
        }
        // The ZooKeeper fields are compared only while they are visible, so hidden fields never
        // count as edits.
        if (portField.isVisible() && false == StringUtils.safeEquals(portField.getText(), s)) {
            return true;
        }
        if (chrootField.isVisible() && false == StringUtils.safeEquals(chrootField.getText(), serverConnection.getChroot())) {
            return true;
        }
        if (hostField.isVisible() && false == StringUtils.safeEquals(hostField.getText(), serverConnection.getHost())) {
            return true;
        }
        if (false == StringUtils.safeEquals(brokerSecurityPanel.getTrustStoreLocation(), serverConnection.getTrustStoreLocation())) {
            return true;
        }
        if (false == StringUtils.safeEquals(brokerSecurityPanel.getTrustStorePassword(), serverConnection.getTrustStorePassword())) {
            return true;
        }

        if (false == StringUtils.safeEquals(brokerSecurityPanel.getKeyStoreLocation(), serverConnection.getKeyStoreLocation())) {
            return true;
        }
        if (false == StringUtils.safeEquals(brokerSecurityPanel.getKeyStorePassword(), serverConnection.getKeyStorePassword())) {
            return true;
        }
        if (false == StringUtils.safeEquals(brokerSecurityPanel.getKeyStorePrivatekey(), serverConnection.getKeyStorePrivatekey())) {
            return true;
        }
        if (brokerSecurityPanel.getBrokerSecurityType() != serverConnection.getBrokerSecurityType()) {
            return true;
        }
        if (false == StringUtils.safeEquals(jaasPanel.getConfig(), serverConnection.getJaasConfig())) {
            return true;
        }
        // With the placeholder selected, getRegistryId gives ID_UNDEF, which is compared with the
        // stored registry id.
        if (false == NumberUtils.safeEquals(getRegistryId(), serverConnection.getSchemaRegistryId())) {
            return true;
        }
        if (false == StringUtils.safeEquals(getBootstrapServers(), serverConnection.getBootstrapServers())) {
            return true;
        }
        if (false == StringUtils.safeEquals(brokerSecurityPanel.getSaslMechanism(), serverConnection.getSaslMechanism())) {
            return true;
        }
        if (false == StringUtils.safeEquals(brokerSecurityPanel.getSaslEndpoint(), serverConnection.getSaslEndpointToken())) {
            return true;
        }
        if (false == StringUtils.safeEquals(brokerSecurityPanel.getSaslCallback(), serverConnection.getSaslCallback())) {
            return true;
        }

        return false;
    }


    /**
     * Method is called when the tab is changed.
     */
    protected void tabChanged() {
        // Only the ACL, quota and quorum tabs load data; the properties and JAAS tabs do nothing
        // here. The wait cursor is always reset in finally, even when a load throws and its error
        // is shown.
        Component panel;

        panel = tabbedPane.getSelectedComponent();
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (panel == aclPanel) {
                loadAcl();
            } else if (panel == quotaPanel) {
                loadQuotas();
            } else if (panel == metadataQuorumPanel) {
                loadMetadataQuorum();
            }
        } catch (Exception ex) {
            MessageDialog.showExceptionDialog(this, ex, "commonui_error");
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Method loadAcl.
     */
    protected void loadAcl() {
        aclPanel.load();
    }

    /**
     * Method loadQuotas.
     */
    protected void loadQuotas() {
        quotaPanel.load();
    }

    /**
     * Method loadMetadataQuorum.
     */
    protected void loadMetadataQuorum() {
        metadataQuorumPanel.load();
    }

    /**
     * Method updateButtons.
     */
    protected void updateButtons() {
        // Fields can be edited only when a connection is selected and not connected. Reconnect is
        // enabled only while connected, and connect is enabled whenever a connection is selected,
        // because it also disconnects.
        boolean editable = serverConnection != null && !serverConnection.isConnected();
        zookeeperPingButton.setEnabled(editable);
        brokerPingButton.setEnabled(editable);
        nameField.setEditable(editable);
        portField.setEditable(editable);
        chrootField.setEditable(editable);
        hostField.setEditable(editable);
        // The bootstrap field is enabled or disabled, while the other text fields are only made
        // read-only.
        bootStrapServersField.setEnabled(editable);
        reconnectButton.setEnabled(serverConnection != null && serverConnection.isConnected());
        connectButton.setEnabled(serverConnection != null);
        updateButton.setEnabled(editable);
        versionCombo.setEnabled(editable);
        registryCombo.setEnabled(editable);

        // The security controls are only set while a connection is selected.
        if (serverConnection != null) {
            brokerSecurityPanel.setControls(serverConnection.getBrokerSecurityType());
        }
        jaasPanel.setControls(editable);
        // The sub-panels receive the connection even when it is null.
        aclPanel.setServerConnection(serverConnection);
        quotaPanel.setServerConnection(serverConnection);
        metadataQuorumPanel.setServerConnection(serverConnection);
        // The button label follows the connection state: connect while disconnected, disconnect
        // while connected.
        if (serverConnection != null) {
            if (!serverConnection.isConnected()) {
                connectButton.setText(I18NHelper.getUIString("serverscontentpanel_connectbutton"));
            } else {
                connectButton.setText(I18NHelper.getUIString("serverscontentpanel_disconnectbutton"));
            }
        }
    }


    /**
     * Connect to the server, or disconnect if already connected.
     */
    public void connect() {
        // Works as a toggle: it disconnects a connected server and connects a disconnected one.
        if (null == serverConnection) {
            return;
        }

        // The save prompt appears only when the server is disconnected and the form differs from
        // the stored values. Cancel aborts. Yes saves without a success message and aborts if
        // validation fails. No, or closing the dialog (CLOSED_OPTION), connects with the stored
        // values and leaves the edits in the form.
        if (false == serverConnection.isConnected() && isUpdated()) {
            int iSelection = JOptionPane.showConfirmDialog(this,
                    I18NHelper.getUIString("serverscontentpanel_updated_question"),
                    I18NHelper.getUIString("serverscontentpanel_updated_question_title"),
                    JOptionPane.YES_NO_CANCEL_OPTION);

            if (iSelection == JOptionPane.CANCEL_OPTION) {
                return;
            }
            if (iSelection == JOptionPane.YES_OPTION && false == updateServer(false)) {
                return;
            }
        }

        try {
            if (serverConnection.isConnected()) {
                // The wait cursor is set only for the disconnect; finally resets it on both paths.
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                serverConnection.disconnect();
            } else {
                // The dialog records any connection failure instead of throwing it, and it is
                // rethrown here so it reaches the same error dialog as a failed disconnect.
                AsyncConnectionDialog dialog = new AsyncConnectionDialog(MainFrame.getInstance());
                dialog.show(serverConnection);
                if (dialog.getException() != null) {
                    throw dialog.getException();
                }
            }
        } catch (Exception ex) {
            MessageDialog.showExceptionDialog(this, ex, "serverscontentpanel_error_connecting");
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

    }


    /**
     * Method setServer.
     * @param server ServerConnection
     */
    public void setServer(ServerConnection server) {
        // A null server clears the text fields. The version and registry selections are touched
        // only for a non-null server, so after null they keep their previous values.
        this.serverConnection = server;

        nameField.setEditable((server != null));
        portField.setEditable((server != null));
        chrootField.setEditable((server != null));
        hostField.setEditable((server != null));

        nameField.setText((server == null) ? "" : server.getName());
        portField.setText((server == null || server.getPort() == null) ? "" : "" + server.getPort());
        hostField.setText((server == null || server.getHost() == null) ? "" : server.getHost());
        bootStrapServersField.setText((server == null) ? "" : server.getBootstrapServers());
        chrootField.setText((server == null) ? "" : server.getChroot());
        if (null != server) {
            versionCombo.setSelectedItem(server.getVersion());
        }

        if (null != server) {
            SchemaRegistry schemaRegistry = server.getSchemaRegistry();
            // The combo is rebuilt before selecting. setSelectedItem on a non-editable combo only
            // selects an item equal to one in the list, so an unmatched registry leaves the
            // placeholder selected.
            initRegistryCombo();
            if (null != schemaRegistry) {
                registryCombo.setSelectedItem(schemaRegistry);
            } else {
                registryCombo.setSelectedItem(UNDEF_REGISTRY_ITEM);
            }
        }


        // The visible tab is reloaded directly, because the tab-change listener does not fire when
        // the selected tab stays the same.
        brokerSecurityPanel.load(server);
        aclPanel.setServerConnection(server);
        quotaPanel.setServerConnection(server);
        metadataQuorumPanel.setServerConnection(server);

        if (tabbedPane.getSelectedComponent() == aclPanel) {
            aclPanel.load();
        }
        if (tabbedPane.getSelectedComponent() == quotaPanel) {
            quotaPanel.load();
        }
        if (tabbedPane.getSelectedComponent() == metadataQuorumPanel) {
            metadataQuorumPanel.load();
        }

        jaasPanel.setServerConnection(server);

        // Runs after the fields are filled, and overrides the editable flags set above: fields
        // stay locked while the connection is connected.
        updateButtons();
        // Forces a fresh layout and repaint after the fields and sub-panels have changed.
        this.revalidate();
        this.repaint();
    }

    /**
     * Returns the raw field text, untrimmed, and is also used for the isUpdated comparison.
     */
    public String getBootstrapServers() {
        return bootStrapServersField.getText();
    }

    /**
     * Validates in a fixed order and stops at the first failure with a message and a false result,
     * leaving the connection untouched. The connection is written only when every check passes.
     * serverConnection must be non-null; the update button is enabled only when a connection is
     * selected, and connect checks for null first.
     */
    public boolean updateServer(boolean showSuccessMessage) {
        String name, host, port, chroot, bootstrapServers;

        name = nameField.getText();
        host = hostField.getText();
        port= portField.getText();
        chroot = chrootField.getText();
        bootstrapServers = getBootstrapServers();

        // The name must contain a non-space character and also pass its validator (1 to 255
        // characters).
        if (name == null || name.trim().isEmpty() || false == nameField.isValid()) {
            MessageDialog.
                    showErrorDialog(this,
                            I18NHelper.getUIString("addserverconnectiondialog_missing_name"),
                            "addserverconnectiondialog_fill_all_fields");
            return false;
        }


        if (StringUtils.allWhitespace(bootstrapServers)) {
            MessageDialog.
                    showErrorDialog(this,
                            I18NHelper.getUIString("addserverconnectiondialog_missing_bootstrapservers"),
                            "addserverconnectiondialog_fill_all_fields");
            return false;
        }


        // ZooKeeper settings are optional: an empty host skips the host and chroot checks, and a
        // port is only checked when one is given.
        if (false == StringUtils.allWhitespace(port) && false == portField.isValid()) {
            MessageDialog.
                    showErrorDialog(this,
                            I18NHelper.getUIString("addserverconnectiondialog_missing_port"),
                            "addserverconnectiondialog_fill_all_fields");
            return false;
        }

        // A non-blank host must still satisfy its field validator.
        if (false == StringUtils.allWhitespace(host) && false == hostField.isValid()) {
            MessageDialog.
                    showErrorDialog(this,
                            I18NHelper.getUIString("addserverconnectiondialog_missing_host"),
                            "addserverconnectiondialog_fill_all_fields");
            return false;
        }

        // Once a host is given, a port and a chroot become required, and the chroot must be
        // absolute. Example: "kafka" is rejected, while "/kafka" and "/" pass. With a blank host
        // the chroot is saved as typed, even empty.
        if (false == StringUtils.allWhitespace(host)) {
            if (StringUtils.allWhitespace(port)) {
                MessageDialog.
                        showErrorDialog(this,
                                I18NHelper.getUIString("addserverconnectiondialog_missing_port"),
                                "addserverconnectiondialog_fill_all_fields");
                return false;
            }

            if (StringUtils.allWhitespace(chroot)) {
                MessageDialog.
                        showErrorDialog(this,
                                I18NHelper.getUIString("addserverconnectiondialog_missing_chroot"),
                                "addserverconnectiondialog_fill_all_fields");
                return false;
            }

            if (false == chroot.startsWith("/")) {
                MessageDialog.
                        showErrorDialog(this,
                                I18NHelper.getUIString("addserverconnectiondialog_invalid_chroot"),
                                "addserverconnectiondialog_fill_all_fields");
                return false;
            }
        }

        // The security panel reports invalid settings by throwing, and the message is shown in an
        // exception dialog.
        try {
            brokerSecurityPanel.check();
        } catch (Exception e) {
            MessageDialog.showExceptionDialog(this, e, "commonui_error");
            return false;
        }

        serverConnection.setName(name);
        serverConnection.setBootstrapServers(bootstrapServers);
        // A blank port is stored as null, which isUpdated later reads as "", so the saved state
        // compares equal to the form.
        serverConnection.setPort(StringUtils.allWhitespace(port) ? null : Long.valueOf(Long.parseLong(port)));
        serverConnection.setHost(host);
        serverConnection.setChroot(chroot);
        serverConnection.setVersion(versionCombo.getSelectedValue());
        serverConnection.setSchemaRegistryId(getRegistryId());
        // The security panel writes its own settings into the connection.
        brokerSecurityPanel.save(serverConnection);
        serverConnection.setJaasConfig(jaasPanel.getConfig());


        // Only the update button asks for the success message; the save from connect passes false.
        if (showSuccessMessage) {
            MessageDialog.showMessageDialog(this, "servercontenetpanel_server_updated", "servercontenetpanel_server_updated_title");
        }

        return true;
    }

    /**
     * Only a real SchemaRegistry entry has an id; the String placeholder, or a null selection,
     * gives ID_UNDEF.
     */
    public Long getRegistryId() {
        if (registryCombo.getSelectedItem() instanceof SchemaRegistry) {
            SchemaRegistry schemaRegistry = (SchemaRegistry) registryCombo.getSelectedItem();
            return schemaRegistry.getId();
        }
        return Constants.ID_UNDEF;
    }

}
