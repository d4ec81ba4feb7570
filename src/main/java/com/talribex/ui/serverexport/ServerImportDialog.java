/*
 * Shows the servers held by an export composite in a tickable table and turns the ticked ones into
 * new server connections. The constructor wraps each export in an import wrapper, builds the
 * layout through init, and restores the saved window geometry. Pressing Import runs imp, which
 * validates names, picks each server's parent group, optionally links or creates a schema registry
 * by endpoint, and only then adds the connections. When the export carries a group tree (root),
 * findGroup rebuilds the matching path of group names under the local group manager.
 */
package com.talribex.ui.serverexport;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.SchemaRegistry;
import com.talribex.common.SchemaRegistrySettings;
import com.talribex.common.StringUtils;
import com.talribex.common.servergroup.ServerGroup;
import com.talribex.common.servergroup.ServerGroupManager;
import com.talribex.model.ServerConnection;
import com.talribex.ui.MessageDialog;
import com.talribex.ui.common.SoloTable;
import com.talribex.ui.common.TableUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerImportDialog extends JDialog
{
	// -------------  PRIVATE ---------------
	
	private static final String 	title		= I18NHelper.getUIString("serverimportdialog_title");
	private static final String 	DIALOG_KEY	= "serverimport";
	private static final Logger 	LOG 		= LoggerFactory.getLogger(ServerImportDialog.class);
	
	/**
	 * Owner frame passed in by the caller.
	 */
	protected Frame									parentFrame;
	/**
	 * One wrapper per export; the table shows these same objects, so ticks made in the table are
	 * read back from this list.
	 */
	protected List<ServerConnectionImportWrapper>	servers;
	/**
	 * Default parent group for imported connections, and the fallback when a group path can't be
	 * matched or created.
	 */
	protected ServerGroup							group;
	protected Environment							env;
	/**
	 * Server table, filled from servers at the end of init.
	 */
	protected SoloTable<ServerConnectionImportWrapper> table;
	/**
	 * Group tree carried by the export, or null; when null the options panel is not shown, so
	 * group import never happens.
	 */
	protected ServerGroup							root;
	
	/**
	 * Starts unticked, so the group structure is imported only when the user asks for it.
	 */
	protected JCheckBox groupsCheck = new JCheckBox(I18NHelper.getUIString("serverimportdialog_import_groups"));
	protected JCheckBox registryCheck = new JCheckBox(I18NHelper.getUIString("serverimportdialog_import_schema_registry"));
	
	/**
	 * Creates a dialog to select which of the exported servers are imported
	 * @param parentFrame - the parent main frame
	 */
	public ServerImportDialog(Frame parentFrame, ServerExportComposite composite, ServerGroup group)
	{
		// Modal, so the caller is blocked until the dialog is disposed.
		super(parentFrame, title, true);
		
		this.env = Environment.getEnv();
		this.servers = new ArrayList<>();
		this.group = group;
		this.root = composite.getRoot();
		
		// Copies every exported field, registry settings included, so imp can rebuild a connection
		// from the wrapper alone.
		for (ServerConnectionExport c : composite.getExports())
		{	
			this.servers.add(new ServerConnectionImportWrapper(			
				c.getName(), c.getGroup(), c.getGroupId(), c.getHost(), c.getPort(), 
				c.getChroot(), c.getTrustStoreLocation(), c.getTrustStorePassword(),
				c.getKeyStoreLocation(), c.getKeyStorePassword(), c.getKeyStorePrivatekey(),
				c.getBootstrapServers(), c.getValidateSslEndpointHostname(), c.getSaslMechanism(),
				c.getSaslCallback(), c.getSaslEndpoint(), c.getJaasConfig(), c.getVersion(),
				c.getBrokerSecurityType(), c.getSchemaRegistry(), c.getSchemaRegistryBasicAuth(),
				c.getSchemaRegistrySSLTruststoreLocation(), c.getSchemaRegistrySSLTruststorePassword(),
				c.getSchemaRegistrySSLKeystoreLocation(), c.getSchemaRegistrySSLKeystorePassword(), c.getSchemaRegistrySSLKeystorePrivateKey(), true)
			);	
		}
				
		// init must run before pack so that pack can size the finished layout.
		init();
		
		this.pack();
		
		// Restores size and position stored under DIALOG_KEY, which closeMe saves again later.
		this.env.getUserSettings().loadDialog(this, DIALOG_KEY, 0.75d, parentFrame);
		
		this.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent ev)
			{
				closeMe();
			}
		});
		
		// Escape disposes the dialog directly, without going through closeMe.
		this.getRootPane().registerKeyboardAction( (e) -> dispose(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}
	
	// ---------------------------------------------------------------------------------------------------------
	// PRIVATE METHODS
	// ---------------------------------------------------------------------------------------------------------	
	
	private void closeMe()
	{	
		// Stores the window geometry under DIALOG_KEY so the next dialog opens at the same size
		// and place.
		this.env.getUserSettings().saveDialog(DIALOG_KEY, this);
	}
	
	@SuppressWarnings("unchecked")
	protected void init()
	{	
		JPanel optionsPanel = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.weightx	= 1;
		constraints.weighty	= 0.01d;
		constraints.anchor	= GridBagConstraints.FIRST_LINE_START; 
		constraints.fill	= GridBagConstraints.BOTH;
		constraints.insets	= new Insets(2, 2, 2, 2); 
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		
		optionsPanel.add(groupsCheck, constraints);
		// Ticked by default, so registries are linked unless the user opts out.
		registryCheck.setSelected(true);
		optionsPanel.add(registryCheck, constraints);
		optionsPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_options")));
			
		JPanel serversPanel = new JPanel(new BorderLayout());
		table = new SoloTable<>(new ServerImportTableFormat(), true);
		// Column 1 gets a check-box renderer.
		table.setBooleanRenderer(1);
		serversPanel.add(new JScrollPane(table), BorderLayout.CENTER);
		serversPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_servers")));
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
		JButton importButton = new JButton(I18NHelper.getUIString("commonui_import"));
		JButton closeButton = new JButton(I18NHelper.getUIString("commonui_close"));
		buttonPanel.add(importButton);
		importButton.addActionListener( e -> { imp(); });	
		buttonPanel.add(closeButton);
		closeButton.addActionListener( e -> { closeMe(); dispose(); });	
		
		this.setLayout(new BorderLayout());
		
		// Without a group tree in the export, neither option can take effect, so the panel is left
		// out.
		if (null != this.root)
			this.add(optionsPanel, BorderLayout.NORTH);
		
		this.add(serversPanel, BorderLayout.CENTER);
		this.add(buttonPanel, BorderLayout.SOUTH);
		
		this.table.addAll(this.servers);
	}
	
	/**
	 * True only when the export has a group tree and the user ticked the groups option.
	 */
	private boolean importGroupStructure()
	{
		// Are there groups, and we require them...
		return (null != this.root) && this.groupsCheck.isSelected();
	}
	
	private void imp()
	{
		try
		{
			// Closes any open cell edit first, so a name or tick still being edited reaches the
			// wrapper before it is read.
			TableUtils.stopCellEditing(this.table);
		
			List<ServerConnectionExport> imports = getImportServers();
			ServerConnectionExport e; // Temporary import connection
			
			// Each check throws before anything is added; the catch below turns it into an error
			// dialog.
			if (imports.isEmpty())
				throw I18NHelper.createException("serverimportdialog_import_no_servers_selected");
			
			// Check the names...
			for (ServerConnectionExport i : imports)
			{
				if (StringUtils.allWhitespace(i.getName()))
					throw I18NHelper.createException("serverimportdialog_blank_server_name");
			
				// A name that already exists locally stops the whole import, not only that server.
				if (this.env.getServerConnectionSettings().findConnection(i.getName()) != null)
					throw I18NHelper.createException("umessages", "serverimportdialog_server_already_exists", i.getName());
			}
				
			List<ServerConnection> connections = new ArrayList<>();
			ServerConnection c;
			SchemaRegistrySettings registrySettings = this.env.getRegistrySettings();
			SchemaRegistry schemaRegistry;
			String registryEndpoint;
			String registryBasicAuth;
			ServerGroup parentGroup;
			boolean createSchemaRegistry = this.registryCheck.isSelected();
			
			// Create them...
			for (ServerConnectionExport ce : imports)
			{
				e = ce;
				parentGroup = this.group;
				
				// Exports without a group id, or a path that findGroup can't resolve, fall back to
				// the dialog's group.
				if (importGroupStructure() && e.getGroupId() != null)
				{
					parentGroup = findGroup(e.getGroupId());
					
					if (null == parentGroup)
						parentGroup = this.group;
				}
				
				c = new ServerConnection(
					e.getVersion(), null, parentGroup.getId(), e.getName(), e.getHost(), 
					StringUtils.allWhitespace(e.getPort()) ? null : Long.valueOf(e.getPort().trim()), 
					e.getChroot(), e.getBrokerSecurityType(),
					e.getTrustStoreLocation(), e.getTrustStorePassword(), 
					e.getKeyStoreLocation(), e.getKeyStorePassword(), e.getKeyStorePrivatekey(),
					e.getBootstrapServers(), e.getValidateSslEndpointHostname(),
					e.getSaslMechanism(), e.getSaslCallback(), e.getSaslEndpoint(),
					e.getJaasConfig());
				
				registryEndpoint = e.getSchemaRegistry();
				
				// Imports that share an endpoint with an existing registry are linked to it, and
				// no new one is created. A new registry takes its name from generateRegistryName.
				if (createSchemaRegistry && !StringUtils.allWhitespace(registryEndpoint))
				{
					schemaRegistry = registrySettings.findRegistryByEndpoint(registryEndpoint);
					registryBasicAuth = e.getSchemaRegistryBasicAuth();
					
					if (null == schemaRegistry)
					{
						LOG.info("Creating a new schema registry for endpoint {}", registryEndpoint);
						schemaRegistry = new SchemaRegistry();
						schemaRegistry.setName(registrySettings.generateRegistryName());
						schemaRegistry.setEndpoint(registryEndpoint);
						
						schemaRegistry.setFromBasicAuth(registryBasicAuth);
						
						schemaRegistry.setKeystoreLocation(e.getSchemaRegistrySSLKeystoreLocation());
						schemaRegistry.setKeystorePassword(e.getSchemaRegistrySSLKeystorePassword());
						schemaRegistry.setKeystorePrivateKey(e.getSchemaRegistrySSLKeystorePrivateKey());
						
						schemaRegistry.setTruststoreLocation(e.getSchemaRegistrySSLTruststoreLocation());
						schemaRegistry.setTruststorePassword(e.getSchemaRegistrySSLTruststorePassword());
						
						registrySettings.addRegistry(schemaRegistry);
						LOG.info("Created a new schema registry {}", schemaRegistry.getName());
					}
					
					c.setSchemaRegistryId(schemaRegistry.getId());
				}
				
				connections.add(c);
			}
			
			// Connections are added only after every export was built, so an exception inside the
			// loop adds no connection.
			if (!connections.isEmpty())
			{
				for (ServerConnection temp : connections)
					this.env.getServerConnectionSettings().addConnection(temp);
				
				MessageDialog.showMessageDialog(this, "serverimportdialog_import_success", "commonui_success");
			}
		}
		catch (Exception e)
		{
			LOG.error("Exception", e);
			MessageDialog.showExceptionDialog(this, e, "commonui_error");
		}
	}
	
	/**
	 * Tries to find a matching group path in the target's group hierarchy. Groups that do not exist are created
	 */
	private ServerGroup findGroup(Long groupId)
	{
		// The id is looked up in the export's tree. Only the names along its path are matched
		// locally, because ids in the export need not match local ids.
		ServerGroup myGroup = this.root.findDescendantById(groupId);
		ServerGroup ret = null;
		
		if (null != myGroup)
		{
			List<ServerGroup> path =  myGroup.path();
			ServerGroupManager manager = Environment.getEnv().getServerGroupManager();
			ServerGroup curr = manager.getRoot();

			// Example: path root, A, B finds or creates A under the local root, then B under A,
			// and returns B. A path holding only the root leaves ret null.
			for (ServerGroup temp : path)
			{
				if (!temp.isRoot())
				{
					ret = curr.findChildByName(temp.getName());
					
					if (null == ret)
					{
						try
						{
							ret = manager.addGroup(temp.getName(), curr);
						}
						catch (Exception e)
						{
							// If a group can't be created, the caller uses its default group.
							return null;
						}
					}
					
					curr = ret;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Gets the servers that have been ticked for import.
	 * @return the servers to import
	 */
	private List<ServerConnectionExport> getImportServers()
	{
		List<ServerConnectionExport> ret = new ArrayList<>();
		
		for (ServerConnectionImportWrapper w : this.servers)
		{
			// Only wrappers ticked for import are returned, in table order. The wrapper type is
			// itself a ServerConnectionExport.
			if (w.isImport())
				ret.add(w);
		}
		
		return ret;
	}
}
