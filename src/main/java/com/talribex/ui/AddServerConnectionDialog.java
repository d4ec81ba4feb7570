/*
 * Collects the name, bootstrap servers, version, optional schema registry, security and JAAS
 * settings for a new Kafka server connection placed under a given server group. getConnection
 * validates the fields and assembles a ServerConnection. save stores that connection in the
 * environment's connection settings, keeps it in conn and closes the dialog. test builds a
 * throwaway connection, runs it through AsyncConnectionDialog and offers to save it on success.
 * The ping button splits the first bootstrap entry into host and port and reports the PingDialog
 * outcome. Subclasses can override useSecurity to hide the security panel and fall back to
 * plaintext.
 */
package com.talribex.ui;

import com.talribex.common.Constants;
import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.SchemaRegistry;
import com.talribex.common.StringUtils;
import com.talribex.common.servergroup.ServerGroup;
import com.talribex.enums.BrokerSecurityType;
import com.talribex.model.ServerConnection;
import com.talribex.ui.common.PingDialog;
import com.talribex.ui.common.SoloTabbedPane;
import com.talribex.ui.common.StringValidator;
import com.talribex.ui.common.ValidatingField;
import com.talribex.ui.common.VersionCombo;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.UnknownHostException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.apache.kafka.common.config.ConfigDef;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog to add a new server connection.
 */
public class AddServerConnectionDialog extends JDialog
{
	private static final Logger LOG = LoggerFactory.getLogger(AddServerConnectionDialog.class);

	/**
	 * Key under which the user settings restore this dialog's geometry in the constructor and
	 * store it again in wantToExit.
	 */
	private static final String dialogKey = "add_server_connection";

	/**
	 * Descriptor for the saved connection, or null if cancelled.
	 */
	protected ServerConnection conn = null;

	/**
	 * getConnection rejects this when it is all whitespace or when the field reports itself
	 * invalid, and stores the name trimmed.
	 */
	protected ValidatingField nameField;

	/**
	 * Comma separated list of bootstrap servers
	 */
	protected ValidatingField bootstrapServersField;

	/**
	 * Version (kafka) used
	 */
	protected VersionCombo versionCombo;

	/**
	 * Schema registry to use (if any)
	 */
	protected JComboBox<Object> registryCombo;

	/**
	 * Broker security panel references
	 */
	protected BrokerSecurityPanel brokerSecurityPanel;
	/**
	 * Lives on its own JAAS tab; its text becomes the connection's JAAS config and is also exposed
	 * to the security panel through a supplier.
	 */
	protected BrokerJaasPanel	  jaasPanel;
	
	/**
	 * Ping button on dialog
	 */
	protected JButton brokerPingButton;


	/**
	 * Constructor.
	 *
	 * @param	parent			Parent frame
	 * @param	modal			Modal dialog?
	 * @param	parentGroup		Group the new connection is added to
	 */
	public AddServerConnectionDialog(Frame parent, boolean modal, ServerGroup parentGroup)
	{
		super(parent, I18NHelper.getUIString("addserverconnectiondialog_title"), modal);
		// Both parent fields are set before init so that ping, test and save can use them later;
		// an exception while building or sizing is only printed, and the dialog is still
		// constructed.
		this.parentFrame = parent;
		this.parentGroup = parentGroup;
		try
		{
			init();
			pack();
			// Runs after pack, once components have preferred sizes, and pairs with saveDialog in
			// wantToExit under the same dialogKey.
			Environment.getEnv().getUserSettings().loadDialog(this, dialogKey, 0.70, parent);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Initialize the dialog components.
	 */
	protected void init()
	{
		JPanel connectionPanel = new JPanel(new GridBagLayout());
		// One constraints object is reused and mutated for every add, so each setting carries over
		// to later components until changed; gridwidth REMAINDER ends a row, and the next add with
		// gridwidth 1 starts a new one.
		GridBagConstraints constraints = new GridBagConstraints();
		connectionPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_general"))); //$NON-NLS-1$

		nameField = new ValidatingField(new StringValidator(1, 255, false));
		constraints.weightx = 1;
		constraints.weighty = 0.01;
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(2, 2, 2, 2);
		constraints.gridwidth = 1;
		connectionPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_name_field")), constraints); //$NON-NLS-1$
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		connectionPanel.add(nameField, constraints);

		// Created ahead of the bootstrap row so it can be placed at the end of that row.
		brokerPingButton = new JButton(I18NHelper.getUIString("commonui_ping")); //$NON-NLS-1$
		brokerPingButton.addActionListener((e) -> { pingBroker(); });

		constraints.gridwidth = 1;
		bootstrapServersField = new ValidatingField(new StringValidator(1, 255, false));
		connectionPanel.add(new JLabel(I18NHelper.getUIString("commonui_bootstrap_servers")), constraints); //$NON-NLS-1$
		connectionPanel.add(bootstrapServersField, constraints);
		// The ping button closes the bootstrap row without stretching; fill, weight and insets are
		// then restored for the rows that follow.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.01;
		constraints.insets = new Insets(1, 0, 1, 0);
		connectionPanel.add(brokerPingButton, constraints);

		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(2, 2, 2, 2);

		versionCombo = new VersionCombo();
		versionCombo.setToolTipText(I18NHelper.getUIString("addserverconnectiondialog_version_combo_tooltip")); //$NON-NLS-1$
		constraints.gridwidth = 1;
		connectionPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_version_combo_field")), constraints); //$NON-NLS-1$
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		connectionPanel.add(versionCombo, constraints);

		constraints.gridwidth = 1;
		this.registryCombo = new JComboBox<>();
		connectionPanel.add(new JLabel(I18NHelper.getUIString("commonui_schema_registry")), constraints); //$NON-NLS-1$
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		connectionPanel.add(this.registryCombo, constraints);

		List<SchemaRegistry> registries = Environment.getEnv().getRegistrySettings().getSchemaRegistries();
		// Item 0 is a localized text entry meaning no registry; getRegistryId maps any selection
		// that is not a SchemaRegistry, this one included, to Constants.ID_UNDEF.
		registryCombo.addItem(I18NHelper.getUIString("broker_advanced_panel_no_schema_registry")); //$NON-NLS-1$
		
		for(SchemaRegistry schemaRegistry: registries)
		{
			registryCombo.addItem(schemaRegistry);
		}
		
		brokerSecurityPanel = new BrokerSecurityPanel(true);

		JPanel propertiesPanel = new JPanel(new GridBagLayout());
		// constraints still has gridwidth REMAINDER from the registry row, so the general panel
		// and the security panel each take a full row; the blank label with weighty 1.0 below them
		// absorbs the spare height.
		propertiesPanel.add(connectionPanel, constraints);
		propertiesPanel.add(brokerSecurityPanel, constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		propertiesPanel.add(new JLabel(" "), constraints); //$NON-NLS-1$
		
		jaasPanel = new BrokerJaasPanel();	
		// The lambda reads the JAAS tab each time it is called, so the security panel gets the
		// current text rather than the text at build time.
		brokerSecurityPanel.setJaasConfigSupplier(()->jaasPanel.getConfig());

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
		JButton testButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_testbutton")); //$NON-NLS-1$
		JButton okButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_okbutton")); //$NON-NLS-1$
		JButton cancelButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_cancelbutton")); //$NON-NLS-1$
		buttonPanel.add(testButton);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		testButton.addActionListener((e) -> { test(); });

		okButton.addActionListener((event) -> { save(); });
		// Cancel clears conn before closing, so a caller reading it afterwards gets null.
		cancelButton.addActionListener((event) -> { conn = null; wantToExit(); });

		//
		// Cancel on ESCAPE
		//
		this.getRootPane().registerKeyboardAction((event) -> { wantToExit(); }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);
		
		// Properties and JAAS settings sit on two tabs, with the button row below both.
		SoloTabbedPane tabbedPane = new SoloTabbedPane();
		
		tabbedPane.add(ServerContentPanel.PROPERTIES, propertiesPanel);
		tabbedPane.add(ServerContentPanel.JAAS, jaasPanel);

		setLayout(new BorderLayout());
		add(tabbedPane, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);

		// Events fired while the combo was being built never reach this listener, so the explicit
		// call at the end of init sets the initial panel visibility.
		versionCombo.addActionListener((ActionEvent evt) -> { versionChanged();});
		
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent ev)
			{
				wantToExit();
			}
		});
		
		versionChanged();
	}

	/**
	 * Ignores which version is chosen and only shows or hides the security panel according to
	 * useSecurity, so an override that returns false keeps the panel hidden.
	 */
	protected void versionChanged()
	{
		brokerSecurityPanel.setVisible(useSecurity());
	}
	/**
	 * Save the dialog position and close.
	 */
	private void wantToExit()
	{
		// Cancel, Escape, window closing and a successful save all close through here, so the
		// geometry is stored however the dialog ends.
		if (!StringUtils.allWhitespace(dialogKey))
			Environment.getEnv().getUserSettings().saveDialog(dialogKey, this);

		dispose();
	}

	
	/**
	 * Override to return false where the security settings should be ignored.
	 * 
	 * @return true if we use our security settings, on false we ignore special security settings.
	 */
	protected boolean useSecurity()
	{
		// When an override returns false, getConnection skips the panel check and uses PLAINTEXT
		// and empty strings for the security and JAAS values.
		return true;
	}
	
	/**
	 * @return the bootstrap servers
	 */
	public String getBootstrapServers()
	{
		// Returned untrimmed; this is the exact text the new connection stores and the text the
		// ping parses.
		return bootstrapServersField.getText();
	}
	
	
	/**
	 * @return get server connection built from dialog textfields.
	 */
	protected ServerConnection getConnection(long groupId)
	{
		// Returns null after showing an error for the first failed check, in the order name,
		// bootstrap servers, security panel check; test and save treat null as a signal to keep
		// the dialog open.
		String name = nameField.getText();
		String bootstrapServers = getBootstrapServers();
		
		if(StringUtils.allWhitespace(name) || !nameField.isValid())
		{
			MessageDialog.showErrorDialog(this, I18NHelper.getUIString("addserverconnectiondialog_missing_name"), "addserverconnectiondialog_fill_all_fields"); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		
		if (StringUtils.allWhitespace(bootstrapServers))
		{
			MessageDialog.showErrorDialog(this, I18NHelper.getUIString("addserverconnectiondialog_missing_bootstrapservers"), "addserverconnectiondialog_fill_all_fields"); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		
		try
		{
			// Any exception from the check is shown as it is and stops the build.
			if (useSecurity())
				brokerSecurityPanel.check();
		}
		catch (Exception e)
		{
			MessageDialog.showExceptionDialog(this, e, "commonui_error"); //$NON-NLS-1$
			return null;
		}
		
		// Each value falls back to PLAINTEXT or an empty string when security is off; the SSL
		// hostname flag two lines down is read from the panel in both cases.
		BrokerSecurityType brokerSecurityType 		= useSecurity() ? brokerSecurityPanel.getBrokerSecurityType()  : BrokerSecurityType.PLAINTEXT;
		String trustStoreLocation 	   				= useSecurity() ? brokerSecurityPanel.getTrustStoreLocation()   : ""; //$NON-NLS-1$
		String trustStorePassword       			= useSecurity() ? brokerSecurityPanel.getTrustStorePassword()   : ""; //$NON-NLS-1$
		String keyStoreLocation         			= useSecurity() ? brokerSecurityPanel.getKeyStoreLocation()     : ""; //$NON-NLS-1$
		String keyStorePassword         			= useSecurity() ? brokerSecurityPanel.getKeyStorePassword()     : ""; //$NON-NLS-1$
		String keyStorePrivatekey       			= useSecurity() ? brokerSecurityPanel.getKeyStorePrivatekey()   : ""; //$NON-NLS-1$
		String saslMechanism       					= useSecurity() ? brokerSecurityPanel.getSaslMechanism()   	    : ""; //$NON-NLS-1$
		String saslCallback							= useSecurity() ? brokerSecurityPanel.getSaslCallback()   	    : ""; //$NON-NLS-1$
		String saslEndpointToken    				= useSecurity() ? brokerSecurityPanel.getSaslEndpoint()   	    : ""; //$NON-NLS-1$
		String jaas 								= useSecurity() ? jaasPanel.getConfig()   	    : ""; //$NON-NLS-1$
		Boolean validateSslEndpointHostname			= brokerSecurityPanel.getValidateSslEndpointHostname();

		// The second argument is null and the 2181 and "/" arguments are fixed values, not dialog
		// fields; the name is trimmed but the bootstrap string is not.
		final ServerConnection ret = new ServerConnection(versionCombo.getSelectedValue(),
														  null,
														  groupId,
														  StringUtils.trim(name), 
														  "",
														  2181L, //default value
														  "/", //default value
														  brokerSecurityType,
														  trustStoreLocation,
														  trustStorePassword,
														  keyStoreLocation,
														  keyStorePassword,
														  keyStorePrivatekey,
														  bootstrapServers,
														  validateSslEndpointHostname,
														  saslMechanism,
														  saslCallback,
														  saslEndpointToken,
														  jaas);
		
		// Set after construction; it is ID_UNDEF when the placeholder item is selected.
		ret.setSchemaRegistryId(getRegistryId());
		return ret;
	}

	
	/**
	 * Set once in the constructor; parentGroup supplies the group id for save, and parentFrame
	 * owns the ping and connection-progress dialogs.
	 */
	protected ServerGroup parentGroup;
	protected Frame parentFrame;
	
	public Long getRegistryId()
	{
		// A null selection also fails instanceof and yields ID_UNDEF.
		if (this.registryCombo.getSelectedItem() instanceof SchemaRegistry)
		{
			SchemaRegistry schemaRegistry = (SchemaRegistry)this.registryCombo.getSelectedItem();
			return schemaRegistry.getId();
		}
		else
			return Constants.ID_UNDEF;

	}

	/**
	 * Ping the bootstrapped servers.
	 * <p>Only the first server in the list is pinged.</p>
	 */
	protected void pingBroker()
	{
		String servers = bootstrapServersField.getText();
		if (StringUtils.allWhitespace(servers))
		{
			MessageDialog.showErrorDialog(this, I18NHelper.getUIString("addserverconnectiondialog_missing_bootstrapservers"), "addserverconnectiondialog_fill_all_fields"); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		
		String host;
		int port;

		try
		{
			// Kafka's LIST parsing splits on commas, and only the first entry is used, cut at its
			// first colon; for example "b1:9092,b2:9093" gives host b1 and port 9092. An entry
			// with no colon, or with a non-numeric port, throws and lands in the catch.
			List<String> list = (List<String>) ConfigDef.parseType("", servers, ConfigDef.Type.LIST); //$NON-NLS-1$
			String first = list.get(0);						// first string
			host = first.substring(0, first.indexOf(':'));	// get host
			String portString = first.substring(first.indexOf(':') + 1); // get int port
			port = Integer.parseInt(portString);
		}
		catch(Exception e)
		{
			MessageDialog.showErrorDialog(this, I18NHelper.getUIString("addserverconnectiondialog_parse_bootstrap_failed"), "addserverconnectiondialog_ping_failed"); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}

		ping(host, port);
	}

	/**
	 * Ping broker at host/port
	 *
	 * @param	host		Hostname
	 * @param	port		Port number
	 */
	protected void ping(String host, int port)
	{
		PingDialog d = new PingDialog(parentFrame, host, port);
		d.ping();

		// A ping the user cancelled reports nothing; otherwise an unknown host gets a message
		// naming the host, any other exception goes to showPingError, and no exception counts as
		// success.
		if (!d.isUserCancel())
		{
			final Exception e = d.getException();
			if (e instanceof UnknownHostException)
				MessageDialog.showErrorDialog(this, I18NHelper.getUIString("commonui_unknown_host", host), "addserverconnectiondialog_ping_failed"); //$NON-NLS-1$ //$NON-NLS-2$
			else if (e != null)
				showPingError(d);
			else
				showPingSuccess(d);
		}
	}

	/**
	 * Show resolved address for errors
	 *
	 * @param	d		PingDialog
	 */
	private void showPingError(PingDialog d)
	{
		// When a resolved address is visible, the error dialog offers it for copying; otherwise
		// only the message is shown.
		if (d.hasVisibleResolvedAddress())
			MessageDialog.showErrorDialogWithCopy(
				this,
				d.getExceptionMessage(),
				"addserverconnectiondialog_ping_failed",
				d.getResolvedAddress());
		else
			MessageDialog.showErrorDialog(
				this,
				d.getExceptionMessage(),
				"addserverconnectiondialog_ping_failed");
	}

	/**
	 * Show resolved address for success
	 *
	 * @param	d		PingDialog
	 */
	private void showPingSuccess(PingDialog d)
	{
		// Same split as showPingError: the copy variant is used only when a resolved address is
		// visible.
		if (d.hasVisibleResolvedAddress())
			MessageDialog.showInfoDialogWithCopy(
				this,
				d.getSuccessMessage(),
				"commonui_success",
				d.getResolvedAddress());
		else
			MessageDialog.showInfoDialog(
				this,
				d.getSuccessMessage(),
				"commonui_success");
	}

	
	/**
	 * Test that the connection can be used
	 */
	protected void test()
	{
		try
		{
			// Group id -1 marks a throwaway connection that is never added; save later rebuilds
			// the connection from the fields with the real group id.
			ServerConnection temp = getConnection(-1L);
			
			if (null == temp)
				return;
			
			AsyncConnectionDialog dialog = new AsyncConnectionDialog(parentFrame);
			// The progress dialog is modal, so this returns once the attempt finishes or the user
			// cancels; a failure's exception is rethrown so the outer catch logs and shows it.
			dialog.show(temp);

			if (dialog.getException() != null)
				throw dialog.getException();

			
			// Disconnect errors are swallowed so that a successful test still reaches the confirm
			// prompt.
			try
			{
				if (temp.isConnected())
					temp.disconnect();
			}
			catch (Exception e){}
			
			
			// connected() is false after a cancel, so a cancelled test ends without a prompt.
			if (dialog.connected())
			{
				int iSelection =
					MessageDialog.showConfirmDialog(
							this,
							"addserverconnectiondialog_testsuccess_want_to_add",
							"addserverconnectiondialog_test_successful",
							JOptionPane.YES_NO_OPTION);
			
				if (iSelection == JOptionPane.YES_OPTION)
					save();
			}
		}
		catch (Exception ex)
		{
			LOG.info("Error testing connection", ex);
			MessageDialog.showExceptionDialog(this, ex, "commonui_error"); //$NON-NLS-1$
		}
	}

	/**
	 * Save connection and get all the details.
	 */
	protected void save()
	{
		try
		{
			// When validation fails, getConnection has already shown the error and the dialog
			// stays open for correction.
			conn = getConnection(parentGroup.getId());
			
			if (null != conn)
			{
				Environment.getEnv().getServerConnectionSettings().addConnection(conn);
				wantToExit();
			}
		}
		catch (Exception ex)
		{
			LOG.info("Error saving connection", ex);
			MessageDialog.showExceptionDialog(this, ex, "addserverconnectiondialog_error_adding_connection"); //$NON-NLS-1$
		}
	}
}
