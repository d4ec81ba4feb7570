/*
 * Builds the application's main Swing window and acts as the hub that other UI parts call for user
 * actions. init() assembles the menu bar, a toolbar row with a memory bar, a favorites bar and a
 * tab pane whose first tab is a browser panel, then restores the window layout stored under
 * "main". Most action methods ask for confirmation or open a dialog, call the model object, then
 * report success or show the exception through MessageDialog. A focus listener keeps currentFocus
 * and caretComp current so the edit menu and copy, cut and paste act on the focused component.
 */
package com.talribex.ui;

import com.talribex.clustercompare.ClusterCompareDialog;
import com.talribex.common.Constants;
import com.talribex.common.DataRow;
import com.talribex.common.Environment;
import com.talribex.common.FileUtils;
import com.talribex.common.I18NHelper;
import com.talribex.common.KafkaConnect;
import com.talribex.common.KsqlDB;
import com.talribex.common.LicenseInfo;
import com.talribex.common.SchemaRegistry;
import com.talribex.common.StringUtils;
import com.talribex.common.XMLFileFilter;
import com.talribex.common.servergroup.ServerGroup;
import com.talribex.common.topicfolder.TopicFolder;
import com.talribex.export.ExportDialog;
import com.talribex.favorites.FavoritesNode;
import com.talribex.findmessages.FindDialog;
import com.talribex.generator.GenerateDataDialog;
import com.talribex.importer.ImportDialog;
import com.talribex.model.AclBindingWrapper;
import com.talribex.model.Broker;
import com.talribex.model.Consumer;
import com.talribex.model.IConnectable;
import com.talribex.model.LocalSubject;
import com.talribex.model.Partition;
import com.talribex.model.Quota;
import com.talribex.model.ServerConnection;
import com.talribex.model.ShareGroup;
import com.talribex.model.StreamsGroup;
import com.talribex.model.Subject;
import com.talribex.model.Topic;
import com.talribex.script.ScriptGeneratorContext;
import com.talribex.script.ScriptGeneratorDialog;
import com.talribex.ui.common.BaseTable;
import com.talribex.ui.common.PingDialog;
import com.talribex.ui.common.SoloTabbedPane;
import com.talribex.ui.serverexport.ServerExportComposite;
import com.talribex.ui.serverexport.ServerExportDialog;
import com.talribex.ui.serverexport.ServerExporter;
import com.talribex.ui.serverexport.ServerImportDialog;
import com.talribex.ui.settings.SettingsDialog;
import com.talribex.zookeeper.ZookeeperBrowserDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The frame is its own CaretListener, attached to one focused text component at a time, and its
 * own Printable, paging printableTable through print(Graphics, PageFormat, int).
 */
public class MainFrame extends JFrame implements CaretListener, Printable {

	/**
	 * Set in the constructor before init() runs, so getInstance() already returns this frame while
	 * construction is still in progress; a later MainFrame would replace it.
	 */
	private static MainFrame myInstance = null;
	
	private static Logger LOG = LoggerFactory.getLogger(MainFrame.class);

	/**
	 * Last component that received keyboard focus other than a JRootPane; copy, cut, paste and the
	 * edit menu state all act on it, and it stays null until focus first moves.
	 */
	private Component currentFocus = null;

	private JTabbedPane tabbedPane;
	private MainMenuBar mainMenu;
	private FavoritesBar favoritesBar;
	
	/**
	 * The text component that currently has this frame as caret listener; the focus listener
	 * detaches it before each change, so listeners never pile up on components that lost focus.
	 */
	private JTextComponent caretComp = null;
	/**
	 * Table paged by the Printable callback; it must hold the table before a print job calls
	 * print(Graphics, PageFormat, int), which reads its columns, rows and header.
	 */
	private BaseTable printableTable = null;

	/**
	 * Environment captured in the constructor; most settings reads and saves go through it, though
	 * some methods call Environment.getEnv() directly.
	 */
	private Environment environment;

	/**
	 * Exceptions from loading icons or from init() are only logged, so the constructor always
	 * returns and the frame may be left partly built.
	 */
	public MainFrame()  {
		super();

		// Four icon sizes are passed together so the platform can pick the best fit for each place
		// the window icon appears.
		List<Image> icons = new ArrayList<Image>();
		
		try {
			myInstance = this;

			environment = Environment.getEnv();

			icons.add(I18NHelper.getImage("app_16_16.png").getImage());
			icons.add(I18NHelper.getImage("app_32_32.png").getImage());
			icons.add(I18NHelper.getImage("app_48_48.png").getImage());
			icons.add(I18NHelper.getImage("app_128_128.png").getImage());
			setIconImages(icons);

			init();
		} catch (Exception e) {
			LOG.error("Error initializing main frame", e);
		}
	}

	/**
	 * Called once from the constructor. mainMenu must exist before the focus listener can call
	 * updateEditMenu, and tabbedPane must exist before setTabComponent looks up the browser tab.
	 */
	private void init() throws Exception {
		mainMenu = new MainMenuBar(this);

		// On macOS the menu goes to the system-wide menu bar through Desktop; on other systems it
		// is attached to this frame.
		if (Environment.getEnv().isMAC()) {
			// Required to make global menu work on macOS
			Desktop.getDesktop().setDefaultMenuBar(mainMenu);
		} else {
			setJMenuBar(mainMenu);
		}

		MainToolBar mainToolbar = new MainToolBar(this);
		favoritesBar = new FavoritesBar(this);
		// Initial visibility comes from the show_favorites_bar setting, the same setting
		// setFavoritesBarVisible() writes.
		favoritesBar.setVisible(isFavoritesBarVisible());
		
		BrowserPanel browserPanel = new BrowserPanel(this);

		JPanel tabbedContainer = new JPanel(new BorderLayout());

		// SoloTabbedPane is used on macOS, MainTabbedPane elsewhere; only the latter is given this
		// frame.
		if (Environment.getEnv().isMAC()) {
			tabbedPane = new SoloTabbedPane();
		} else {
			tabbedPane = new MainTabbedPane(this);
		}

		tabbedPane.add(I18NHelper.getUIString("commonui_browser"), browserPanel);

		// Must follow the add above, because setTabComponent finds the panel by its tab index and
		// does nothing if the panel is not in the pane yet.
		setTabComponent(browserPanel, I18NHelper.getUIString("commonui_browser"));

		tabbedContainer.add(tabbedPane, BorderLayout.CENTER);

		JPanel toolbarPanel = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();

		constraints.weightx = 1.0D;
		constraints.weighty = 1.0D;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(0, 0, 0, 0);
		constraints.gridwidth = 1;

		toolbarPanel.add(mainToolbar, constraints);

		// The second cell ends the row with REMAINDER, and its weight of 0.01 against the
		// toolbar's 1.0 splits spare width about 100 to 1: 101 extra pixels give roughly 100 to
		// the toolbar and 1 to the memory bar.
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.NORTHEAST;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.weightx = 0.01D;
		
		toolbarPanel.add(new MemoryBar(), constraints);

		// The toolbar row sits above the favorites bar; both go to the north of the content pane
		// while the tabs fill the centre.
		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(toolbarPanel, BorderLayout.NORTH);
		topPanel.add(favoritesBar, BorderLayout.SOUTH);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(topPanel, BorderLayout.NORTH);
		getContentPane().add(tabbedContainer, BorderLayout.CENTER);

		// Restores the frame's stored geometry under the key "main", the same key wantToExit()
		// saves it to.
		environment.getUserSettings().loadDialog(this, "main", 0.8, null);

		setTitle(Constants.APP_NAME + "  " + Constants.VERSION_STRING);
		// Closing the window does nothing by itself; the listener below asks wantToExit() and ends
		// the JVM with System.exit(0) only when it returns true.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent ev) {
				if (wantToExit()) {
					System.exit(0);
				}
			}
			public void windowOpened(WindowEvent ev) {
				// Runs when the frame is first shown, so the startup dialogs in windowOpen appear
				// over a visible main window.
				windowOpen();
			}
		});

		KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();

		// Each new focus owner first detaches this frame from the previous caret component. Any
		// owner other than a JRootPane becomes currentFocus and refreshes the edit menu, which
		// reattaches the caret listener if it is a text component. A null new owner is ignored, so
		// currentFocus keeps the last component.
		focusManager.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				String prop = e.getPropertyName();
				if ("focusOwner".equals(prop) && e.getNewValue() != null) {
					if (caretComp != null) {
						caretComp.removeCaretListener(MainFrame.this);
					}
					caretComp = null;

					if (!(e.getNewValue() instanceof JRootPane)) {
						currentFocus = (java.awt.Component) e.getNewValue();
						updateEditMenu();
					}
				}
			}
		});

	}

	/**
	 * Shows at most one startup dialog, checked in order: with no servers configured the user is
	 * told and sent straight to adding one; otherwise an invalid license opens the license dialog;
	 * otherwise an ended support period opens its notice. With servers and a valid, current
	 * license nothing is shown.
	 */
	protected void windowOpen() {
		LicenseInfo licenseInfo = Environment.getEnv().getLicense();

		if (environment.getInitialServerCount() < 1) {
			MessageDialog.showMessageDialog(this, "mainframe_no_servers_configured", "mainframe_no_servers_configured_title");
			addServerDialog(); // Show add server dialog immediately to configure a server.
		} else if (!licenseInfo.isValid()) {
			LicenseDialog dialog = new LicenseDialog(this);
			dialog.setVisible(true);
		} else if (licenseInfo.supportExpired()) {
			LicenseDialogSubscriptionEnded dialog = new LicenseDialogSubscriptionEnded(this);
			dialog.setVisible(true);
		}
	}

	/**
	 * Returns true when the application may exit. When the confirm_exit setting is off, the
	 * selection stays YES_OPTION, so the exit goes ahead without asking. A failure
	 * while saving is reported but still returns true, so the app can close even if saving failed.
	 */
	public boolean wantToExit() {
		try {
			int iSelection = JOptionPane.YES_OPTION;

			if (environment.getUserSettings().getBooleanSetting("confirm_exit")) {
				iSelection = MessageDialog.showConfirmDialog(this, "mainframe_want_to_close_application", "mainframe_exit_question", JOptionPane.YES_NO_OPTION);
			}

			if (iSelection != JOptionPane.YES_OPTION) {
				return false;
			}

			// Stores the window layout under "main", the key init() restores it from, then saves
			// the environment.
			environment.getUserSettings().saveDialog("main", this);
			environment.saveEnvironment();

		} catch (Exception ex) {
			LOG.error("Error while trying to exit", ex);
			MessageDialog.showExceptionDialog(this,  ex, "commonui_error");
		}

		return true;
	}

	/**
	 * Get the instance of the MainFrame
	 * @return the instance of the MainFrame
	 */
	public static MainFrame getInstance() {
		return myInstance;
	}

    protected void browserTreeSelectionChanged() {
    }

	/**
	 * A connected connection is refused by throwing, which lands in the catch and is shown as an
	 * error; only disconnected connections reach the confirmation, and any answer but YES leaves
	 * the settings untouched. Unlike the other delete helpers, it returns nothing.
	 */
	protected void deleteServerConnection(ServerConnection temp) {
		if (null == temp) {
			return;
		}

		try {
			if (temp.isConnected()) {
				throw new Exception(I18NHelper.getUIString("browsertree_please_disconnect_first"));
			}

			int iSelection = MessageDialog.showConfirmDialog(this, "serverscontentpanel_want_to_delete_connection", "serverscontentpanel_delete_question", JOptionPane.YES_NO_OPTION);

			if (iSelection != JOptionPane.YES_OPTION) {
				return;
			}

			Environment.getEnv().getServerConnectionSettings().removeConnection(temp);

		} catch (Exception ex) {
			LOG.error("Error deleting server connection", ex);
			MessageDialog.showExceptionDialog(this, ex, "serverscontentpanel_error_removing_connection");
		}
	}
	
	/**
	 * Returns true only when the user confirms and temp.delete() completes; null, a declined
	 * confirmation and a failed delete all give false, the last after logging and an error dialog.
	 */
	protected boolean deleteSubject(Subject temp) {
		if (null == temp) {
			return false;
		}

		try {
			int iSelection = MessageDialog.showConfirmDialog(this, "subjectcontentpanel_want_to_delete_subject", "subjectcontentpanel_delete_question", JOptionPane.YES_NO_OPTION);

			if (iSelection != JOptionPane.YES_OPTION) {
				return false;
			}

			temp.delete();
			return true;
			
		} catch (Exception ex) {
			LOG.error("Error deleting subject", ex);
			MessageDialog.showExceptionDialog(this, ex, "subjectscontentpanel_error_removing_subject");
			return false;
		}
	}
	
	/**
	 * Same flow and message keys as deleteSubject, for a locally stored subject; true only after a
	 * confirmed, successful delete.
	 */
	protected boolean deleteLocalSubject(LocalSubject temp) {
		if (null == temp) {
			return false;
		}

		try {
			int iSelection = MessageDialog.showConfirmDialog(this, "subjectcontentpanel_want_to_delete_subject", "subjectcontentpanel_delete_question", JOptionPane.YES_NO_OPTION);

			if (iSelection != JOptionPane.YES_OPTION) {
				return false;
			}

			temp.delete();
			return true;
		} catch (Exception ex) {
			LOG.error("Error deleting local subject", ex);
			MessageDialog.showExceptionDialog(this, ex, "subjectscontentpanel_error_removing_subject");
			return false;
		}
	}


	/**
	 * Two guards run before the confirmation: a registry still used by a server connection is
	 * refused with that connection's name in the message, then a connected registry is refused.
	 * Both are thrown, shown as error dialogs and give false.
	 */
	protected boolean deleteSchemaRegistry(SchemaRegistry temp) {
		if (null == temp) {
			return false;
		}

		try {
			ServerConnection usedConnection = temp.getUsedConnection();

			if (null != usedConnection) {
				throw new Exception(I18NHelper.getUIString("schemaregistrycontentpanel_registry_used", usedConnection.getName()));
			}

			if (temp.isConnected()) {
				throw new Exception(I18NHelper.getUIString("browsertree_please_disconnect_first"));
			}

			int iSelection = MessageDialog.showConfirmDialog(this, "schemaregistrycontentpanel_want_to_delete_connection", "schemaregistrycontentpanel_delete_question", JOptionPane.YES_NO_OPTION);

			if (iSelection != JOptionPane.YES_OPTION) {
				return false;
			}

			Environment.getEnv().getRegistrySettings().removeRegistry(temp);
			return true;
		} catch (Exception ex) {
			LOG.error("Error deleting schema registry", ex);
			MessageDialog.showExceptionDialog(this, ex, "serverscontentpanel_error_removing_connection");
			return false;
		}
	}

	/**
	 * A connected Kafka Connect entry is refused with the disconnect-first message; otherwise a
	 * confirmed delete removes it from the Kafka Connect settings and returns true.
	 */
	protected boolean deleteKafkaConnect(KafkaConnect temp) {
		if (null == temp) {
			return false;
		}

		try {
			if (temp.isConnected()) {
				throw new Exception(I18NHelper.getUIString("browsertree_please_disconnect_first"));
			}

			int iSelection = MessageDialog.showConfirmDialog(this, "kafkaconnectcontentpanel_want_to_delete_connection", "kafkaconnectcontentpanel_delete_question", JOptionPane.YES_NO_OPTION);

			if (iSelection != JOptionPane.YES_OPTION) {
				return false;
			}

			Environment.getEnv().getKafkaConnectSettings().removeConnect(temp);
			return true;

		} catch (Exception ex) {
			LOG.error("Error deleting Kafka Connect connection", ex);
			MessageDialog.showExceptionDialog(this, ex, "serverscontentpanel_error_removing_connection");
			return false;
		}
	}

	/**
	 * Same pattern for ksqlDB entries: it must be disconnected and confirmed before it is removed
	 * from the ksqlDB settings and true is returned; anything else gives false.
	 */
	protected boolean deleteKsqlDB(KsqlDB temp) {
		if (null == temp) {
			return false;
		}

		try {
			if (temp.isConnected()) {
				throw new Exception(I18NHelper.getUIString("browsertree_please_disconnect_first"));
			}

			int iSelection = MessageDialog.showConfirmDialog(this, "ksqldbcontentpanel_want_to_delete_connection", "ksqldbcontentpanel_delete_question", JOptionPane.YES_NO_OPTION);

			if (iSelection != JOptionPane.YES_OPTION) {
				return false;
			}

			Environment.getEnv().getKsqlDBSettings().removeKsqlDB(temp);
			return true;

		} catch (Exception ex) {
			LOG.error("Error deleting KSQL DB connection", ex);
			MessageDialog.showExceptionDialog(this, ex, "serverscontentpanel_error_removing_connection");
			return false;
		}
	}

	/**
	 * Renames a topic folder. The new name is used only when the dialog is closed with OK. The
	 * topics in the folder are renamed on the connection before the folder's own name changes.
	 */
	public void renameTopicFolder(TopicFolder folder) {
		try {
			JTextField field = new JTextField();
			JOptionPane pane = new JOptionPane(field, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);

			JDialog dialog = pane.createDialog(this, I18NHelper.getUIString("browsertree_popup_folder_name"));

			field.setText(folder.getName());

			dialog.addWindowListener(new WindowAdapter() {
				public void windowOpened(WindowEvent e) {
					field.requestFocus();
				}
			});

			dialog.setVisible(true);

			// pane.getValue() is either null or an Integer; comparing with
			// Integer.valueOf(OK_OPTION).equals treats null, from closing the window, like Cancel
			// without a separate null check.
			if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(pane.getValue())) {
				return;
			}

			String newName = field.getText();

			// An unchanged name does nothing.
			if (!StringUtils.safeEquals(newName, folder.getName())) {
				ServerConnection conn = folder.getServerConnection();

				// A name that checkFolderName does not accept leaves both the topics and the
				// folder unchanged. For an empty folder no topic is renamed and only the folder's
				// name changes.
				if (ServerConnection.checkFolderName(field.getText())) {
					if (!folder.isEmpty()) {
						List<String> children = folder.getChildren();

						// Runs before setName, so if renaming the topics throws, the folder keeps
						// its old name and the error is shown.
						conn.renameTopicFolder(children, newName);
					}

					folder.setName(newName);
					repaint();
				}
			}

		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
	}

	/**
	 * Blank or unchanged names leave the group as it is; any other text becomes the group's new
	 * name, and the frame repaints to show it.
	 */
	public void renameServerGroup(ServerGroup g) {
		try {
			JTextField field = new JTextField();
			JOptionPane pane = new JOptionPane(field, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);

			JDialog dialog = pane.createDialog(this, I18NHelper.getUIString("browsertree_popup_group_name"));

			field.setText(g.getName());

			dialog.addWindowListener(new WindowAdapter() {
				public void windowOpened(WindowEvent e) {
					field.requestFocus();
				}
			});

			dialog.setVisible(true);

			String name = field.getText();

			if (StringUtils.allWhitespace(name)) {
				return;
			}

			if (StringUtils.safeEquals(name, g.getName())) {
				return;
			}

			g.setName(name);
			repaint();

		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
	}

	/**
	 * The root group and any group that still has members are refused with an error dialog; only
	 * an empty, non-root group is passed to the group manager for deletion.
	 */
	public void deleteServerGroup(ServerGroup g) {
		try {
			if (g.isRoot()) {
				throw new Exception(I18NHelper.getUIString("server_group_is_root"));
			}
			if (!g.isEmpty()) {
				throw new Exception(I18NHelper.getUIString("server_group_not_empty"));
			}

			environment.getServerGroupManager().deleteGroup(g);
		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
	}

	/**
	 * A group is added under parentGroup only when OK was pressed and the text is not all
	 * whitespace. The null check is needed because closing the dialog from its window frame leaves
	 * the value null; equals then compares against the boxed OK_OPTION.
	 */
	public void addServerGroup(ServerGroup parentGroup) {
		JTextField field = new JTextField();
		JOptionPane pane = new JOptionPane(field, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);

		JDialog dialog = pane.createDialog(this, I18NHelper.getUIString("browsertree_popup_group_name"));

		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				field.requestFocus();
			}
		});

		dialog.setVisible(true);

		try {
			if (null != pane.getValue()) {
				if (pane.getValue().equals(JOptionPane.OK_OPTION) && !StringUtils.allWhitespace(field.getText())) {
					environment.getServerGroupManager().addGroup(field.getText(), parentGroup);
				}
			}
		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
	}

	/**
	 * Sets the title and icon of the tab holding comp and ignores a component that is not in the
	 * pane. Only a BrowserPanel gets an icon. On macOS a null icon is not applied; elsewhere
	 * setIconAt is called even with null, which clears the tab's icon.
	 */
	private void setTabComponent(Component comp, String title) {
		int ind = tabbedPane.indexOfComponent(comp);
		if (ind < 0) {
			return;
		}

		ImageIcon typeIcon = null;

		if (comp instanceof BrowserPanel) {
			typeIcon = IconHelper.getBrowser();
		}

		if (Environment.getEnv().isMAC()) {
			if (null != typeIcon) {
				tabbedPane.setIconAt(ind, typeIcon);
			}

			tabbedPane.setTitleAt(ind, title);
		} else {
			tabbedPane.setTitleAt(ind, title);
			tabbedPane.setIconAt(ind, typeIcon);
		}
	}

	/**
	 * With no group given, the new server goes into the root group of the server group manager.
	 */
	protected void addServerDialog() {
		addServerDialog(Environment.getEnv().getServerGroupManager().getRoot());
	}

	protected void addServerDialog(ServerGroup serverGroup) {
		AddServerConnectionDialog dialog = new AddServerConnectionDialog(this, true, serverGroup);
		dialog.setVisible(true);
	}

	/**
	 * AsyncConnectionDialog performs the connect. An exception it recorded is rethrown to the
	 * caller, otherwise its connected() result is returned, so callers must handle both a false
	 * result and an exception.
	 */
	protected boolean connect(IConnectable connectable) throws Exception {
		AsyncConnectionDialog dialog = new AsyncConnectionDialog(this, connectable);
		dialog.show(connectable);
		if (dialog.getException() != null) {
			throw dialog.getException();
		}
		return dialog.connected();
	}

	/**
	 * Dialog failures are logged and shown; nothing is returned, so callers cannot tell whether a
	 * message was added.
	 */
	protected void addSingleMessage(Topic topic, Partition partition) {
		try {
			AddMessageDialog dialog = new AddMessageDialog(this, topic, partition);
			dialog.setVisible(true);
		} catch (Exception ex) {
			LOG.error("Error opening add message dialog", ex);
			MessageDialog.showExceptionDialog(this, ex, "asyncdatapanel_error_showing_tablerowdialog_title");
		}
	}

	protected void addMultipleMessages(Topic topic, Partition partition) {
		try {
			AddMultipleMessagesDialog dialog = new AddMultipleMessagesDialog(this, topic, partition);
			dialog.setVisible(true);
		} catch (Exception ex) {
			LOG.error("Error opening add multiple messages dialog", ex);
			MessageDialog.showExceptionDialog(this, ex, "asyncdatapanel_error_showing_tablerowdialog_title");
		}
	}

	/**
	 * A null topic returns false without opening anything; otherwise returns whether the settings
	 * dialog reported a save.
	 */
	protected boolean showTopicSettings(Topic topic) {
		try {
			if (topic == null) {
				return false;
			}

			TopicSettingsDialog dialog = new TopicSettingsDialog(this, topic);
			dialog.setVisible(true);

			return dialog.isSaved();
		} catch (Exception ex) {
			LOG.error("Error opening topic settings dialog", ex);
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
			return false;
		}
	}

	/**
	 * Only BrowserPanel tabs have close behaviour; other components are left untouched.
	 */
	public void closeComponent(Component comp) {
		if (comp instanceof BrowserPanel) {
			((BrowserPanel)comp).close();
		}
	}

	/**
	 * A single connection is wrapped in a one-element list, so both export entry points share the
	 * same dialog path.
	 */
	public void exportServerConnection(ServerConnection c) {
		List<ServerConnection> connections = new ArrayList<>();
		connections.add(c);

		exportServerConnections(connections);
	}

	/**
	 * Exports every connection that the group's getAllServerConnections() returns.
	 */
	public void exportServerConnections(ServerGroup serverGroup) {
		exportServerConnections(serverGroup.getAllServerConnections());
	}

	private void exportServerConnections(List<ServerConnection> connections) {
		ServerExportDialog dialog = new ServerExportDialog(this, connections);
		dialog.setVisible(true);
	}

	/**
	 * Starts the chooser at the location stored under file_serverexport and allows one XML file.
	 * The file is read, parsed by ServerExporter.fromXml and remembered before ServerImportDialog
	 * opens for the target group; read or parse errors are logged and shown. The finally block
	 * restores the default cursor on every path, including when no file is chosen.
	 */
	public void importServerConnections(ServerGroup serverGroup) {
		try {
			File directory = Environment.getEnv().getUserSettings().getFile("file_serverexport");
			File[] files = openInt(this, new XMLFileFilter(), directory, false);

			if (files != null && files.length > 0) {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				File temp = files[0];
				String text = FileUtils.readTextFile(temp.getAbsolutePath());
				ServerExportComposite e = ServerExporter.fromXml(text);

				// Remember the chosen file in the user settings
				Environment.getEnv().getUserSettings().setFile("file_serverexport", temp);

				ServerImportDialog dialog = new ServerImportDialog(this, e, serverGroup );
				dialog.setVisible(true);
			}
		} catch (Exception ex) {
			LOG.error("Error opening exported server connections file", ex);
			MessageDialog.showExceptionDialog(this, ex, "mainframe_error_opening_file");
		} finally {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}

	}

	/**
	 * Always allows closing; the component is not checked.
	 */
	public boolean shouldClose(Component comp) {
		return true;
	}

	/**
	 * Prints printableTable shrunk to page width, keeping one text line at the bottom for the page
	 * number. Example: imageable area 500 by 700, font height 14, table 1000 wide, header 20, rows
	 * 16 with margin 0, giving scale 0.5, pageHeight 686, header 10 and rows 8. Rows per page are
	 * (686 - 10) / 8 = 84, so table height is 672; 200 rows need ceil(200 / 84) = 3 pages, and
	 * pageIndex 3 returns NO_SUCH_PAGE.
	 */
	public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
		Graphics2D g2 = (Graphics2D) g;

		Font temp = environment.getDefaultTextFont();
		g2.setFont(temp);
		g2.setColor(Color.black);

		int fontHeight = g2.getFontMetrics().getHeight();
		int fontDesent = g2.getFontMetrics().getDescent();

		double pageHeight = pageFormat.getImageableHeight() - fontHeight;
		double pageWidth = pageFormat.getImageableWidth();
		double tableWidth = printableTable.getColumnModel().getTotalColumnWidth();

		double scale = 1;

		// Tables narrower than the page print at full size; wider ones shrink, and a table is
		// never enlarged.
		if (tableWidth >= pageWidth) {
			scale = pageWidth / tableWidth;
		}

		double headerHeightOnPage = printableTable.getTableHeader().getHeight() * scale;
		double tableWidthOnPage = tableWidth * scale;

		double oneRowHeight = (printableTable.getRowHeight() + printableTable.getRowMargin()) * scale;
		int numRowsOnAPage = (int) ((pageHeight - headerHeightOnPage) / oneRowHeight);
		double pageHeightForTable = oneRowHeight * numRowsOnAPage;
		int totalNumPages = (int) Math.ceil(((double) printableTable.getRowCount()) / numRowsOnAPage);

		if (pageIndex >= totalNumPages) {
			return NO_SUCH_PAGE;
		}

		g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

		// bottom center
		g2.drawString("Page " + (pageIndex + 1) + " / " + totalNumPages, (int) pageWidth / 2 - 35, ((int) (pageHeight + fontHeight - fontDesent)));

		// Moves below the header, then up by the height of all earlier pages so this page's rows
		// land in the table area; the clip then limits painting to those rows, in the shifted
		// coordinates.
		g2.translate(0f, headerHeightOnPage);
		g2.translate(0f, -pageIndex * pageHeightForTable);

		// If this piece of the table is smaller than the size available, clip to the appropriate bounds.
		g2.setClip(0, (int) (pageHeightForTable * pageIndex), (int) Math.ceil(tableWidthOnPage), (int) Math.ceil(pageHeightForTable));

		// paint the visible partial table content
		g2.scale(scale, scale);
		printableTable.paint(g2);
		// Undoes the scaling and then the page offset so the header can be drawn relative to the
		// page.
		g2.scale(1 / scale, 1 / scale);

		g2.translate(0f, pageIndex * pageHeightForTable);

		// paint header at top
		g2.translate(0f, -headerHeightOnPage);
		// Moves back to the top of the imageable area and clips to the header strip; the header is
		// painted last, at the same scale as the rows.
		g2.setClip(0, 0, (int) Math.ceil(tableWidthOnPage), (int) Math.ceil(headerHeightOnPage));
		g2.scale(scale, scale);
		printableTable.getTableHeader().paint(g2);

		return Printable.PAGE_EXISTS;
	}

	/**
	 * Uses Swing's built-in table printing: fit to width, no header or footer text, print dialog
	 * shown, non-interactive job. Failures are logged and shown with the exception message
	 * appended.
	 */
	public void print(JTable table) {
		try {
			table.print(JTable.PrintMode.FIT_WIDTH, null, null, true, null, false);
		} catch (Exception e) {
			LOG.error("Error printing table", e);
			MessageDialog.showErrorDialog(MainFrame.this, I18NHelper.getUIString("mainframe_error_printing") + e.getMessage(), "mainframe_error_printing_title");
		}
	}

	/**
	 * Returns whether the dialog reports a created topic; an exception while building or showing
	 * it gives false.
	 */
	protected boolean createTopic(ServerConnection serverConnection) {
		try {
			CreateTopicDialog dialog = new CreateTopicDialog(this, true, serverConnection);
			dialog.setVisible(true);
			return dialog.isCreated();
		} catch (Exception ex) {
			LOG.error("Error creating topic", ex);
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
			return false;
		}
	}

	/**
	 * Creates a folder only when OK is pressed and checkFolderName accepts the text; a non-null
	 * value from this option pane is the Integer of the pressed button. Success is reported only
	 * after cont.addFolder returns without error.
	 */
	protected void addTopicFolder(ServerConnection cont) {
		JTextField field = new JTextField();
		JOptionPane pane = new JOptionPane(field, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);

		JDialog dialog = pane.createDialog(this, I18NHelper.getUIString("browsertree_folder_name"));

		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				field.requestFocus();
			}
		});

		dialog.setVisible(true);

		try {
			if (null != pane.getValue()) {
				if (((Integer)pane.getValue()).intValue() == JOptionPane.OK_OPTION) {
					if (ServerConnection.checkFolderName(field.getText())) {
						TopicFolder topicFolder = new TopicFolder(field.getText(), cont);
						cont.addFolder(topicFolder);

						MessageDialog.showMessageDialog(this, "topic_folder_create_success", "commonui_success");
					}
				}
			}
		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
	}

	public void about() {
		AboutDialog dialog = new AboutDialog(this, true);
		dialog.setVisible(true);
	}

	/**
	 * Reports success only when saveBinaryInt wrote a file; cancelling the chooser is silent, and
	 * errors are shown.
	 */
	protected void saveBinary(byte[] value) {
		try {
			if (saveBinaryInt(value, null)) {
				MessageDialog.showMessageDialog(this, "mainframe_file_successfully_saved",  "mainframe_file_successfully_saved_title");
			}
		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex, "mainframe_error_saving_file");
		}
	}

	/**
	 * Asks for a target file, preselecting start or else opening in the directory remembered under
	 * message_detail_save_dir. For an existing file, NO reopens the chooser with that file
	 * preselected through recursion, YES overwrites, and a closed confirmation returns false.
	 * Returns true only after the bytes are written.
	 */
	protected boolean saveBinaryInt(byte[] value, File start) throws Exception {
		File temp = getSaveFile(this, null, start, "message_detail_save_dir");

		if (null == temp) {
			return false;
		}

		if (temp.exists()) {
			int iSelection = MessageDialog.showConfirmDialog(this, "mainframe_file_exists_want_to_overwrite", "mainframe_file_exists", JOptionPane.YES_NO_OPTION);

			if (iSelection == JOptionPane.NO_OPTION) {
				return saveBinaryInt(value, temp);
			}

			if (iSelection != JOptionPane.YES_OPTION) {
				return false;
			}
		}

		FileUtils.writeBinaryFile(value, temp.getAbsolutePath());
		return true;
	}

	/**
	 * Returns the chosen files, or null when the chooser is cancelled or fails. With allowMulti
	 * false the single selection is wrapped in a one-element array. Only the first file is checked
	 * for existence; if it is missing an error is shown and control falls through to default,
	 * returning null.
	 */
	public static File[] openInt(Component parent, javax.swing.filechooser.FileFilter filter, File directory, boolean allowMulti) {
		JFileChooser chooser = new JFileChooser(directory);

		chooser.setMultiSelectionEnabled(allowMulti);
		chooser.addChoosableFileFilter(filter);
		chooser.setApproveButtonText(I18NHelper.getUIString("mainframe_filechooser_approve_button_text"));
		chooser.setDialogTitle(I18NHelper.getUIString("mainframe_filechooser_title"));
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);

		switch(chooser.showDialog(parent, I18NHelper.getUIString("mainframe_filechooser_approve_button_text"))) {
			case JFileChooser.APPROVE_OPTION:
				File [] files;

				if (!allowMulti) {
					files = new File[1];
					files[0] = chooser.getSelectedFile();
				} else {
					files = chooser.getSelectedFiles();
				}

				if (null != files && files.length > 0) {
					if (!files[0].exists()) {
						JOptionPane.showMessageDialog(parent, I18NHelper.getUIString("adddriverdialog_filedoesnotexist"), I18NHelper.getUIString("adddriverdialog_openingfailed"), JOptionPane.ERROR_MESSAGE);
					} else {
						return files;
					}
				}
			// Reached directly on cancel or error, and by falling through from the approve case
			// after an empty selection or a missing first file.
			default: return null;
		}
	}

	/**
	 * Instance shortcut that uses this frame as parent and remembers no directory.
	 */
	protected File getSaveFile(javax.swing.filechooser.FileFilter filter, File start) {
		return getSaveFile(this, filter, start);
	}

	/**
	 * Passing a null key means the chooser neither restores nor stores a directory.
	 */
	public static File getSaveFile(Component parent, javax.swing.filechooser.FileFilter filter, File start) {
		return getSaveFile(parent, filter, start, null);
	}

	/**
	 * A given start file takes precedence; the remembered directory is used only when start is
	 * null and the key names an existing directory. On approval the chosen file's parent directory
	 * is stored under the key for next time; cancel returns null and stores nothing.
	 */
	public static File getSaveFile(Component parent, javax.swing.filechooser.FileFilter filter, File start, String directorySettingKey) {
		JFileChooser chooser = new JFileChooser();
		File directory = getSavedChooserDirectory(directorySettingKey);

		if (null != start) {
			chooser.setSelectedFile(start);
		} else if (directory != null) {
			chooser.setCurrentDirectory(directory);
		}

		if (null != filter) {
			chooser.addChoosableFileFilter(filter);
		}

		chooser.setApproveButtonText(I18NHelper.getUIString("commonui_save"));
		chooser.setDialogTitle(I18NHelper.getUIString("commonui_savefile"));

		switch(chooser.showSaveDialog(parent)) {
			case JFileChooser.APPROVE_OPTION:
				File file = chooser.getSelectedFile();
				saveChooserDirectory(directorySettingKey, file);

				return file;
			default: return null;
		}
	}

	/**
	 * Returns null for a null key, a missing stored value or a path that is no longer a directory,
	 * so the chooser falls back to its default location.
	 */
	private static File getSavedChooserDirectory(String key) {
		if (key == null) {
			return null;
		}
		File directory = Environment.getEnv().getUserSettings().getFile(key);
		if (directory == null || directory.isDirectory() == false) {
			return null;
		}
		return directory;
	}

	/**
	 * Stores the parent of the chosen file, not the file itself; a null key, a null file or a file
	 * with no parent stores nothing.
	 */
	private static void saveChooserDirectory(String key, File file) {
		if (key == null || file == null) {
			return;
		}
		File directory = file.getParentFile();
		if (directory != null) {
			Environment.getEnv().getUserSettings().setFile(key, directory);
		}
	}

	/**
	 * Shows the wait cursor while the browser tree locates the favorite; getFirstBrowserPanel may
	 * switch the selected tab. Errors are shown, and the cursor is reset in finally.
	 */
	protected void favoriteSelected(FavoritesNode node) {
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			BrowserPanel bpanel = getFirstBrowserPanel();

			if (bpanel != null) {
				bpanel.getTree().selectFavorite(node);
			}
		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex, "mainframe_error_finding_favorite");
		} finally {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * This and refreshFavoritesBar do nothing until init() has created the favorites bar.
	 */
	public void addFavoriteToBar(FavoritesNode node) {
		if (favoritesBar != null) {
			favoritesBar.addFavorite(node);
		}
	}

	public void refreshFavoritesBar() {
		if (favoritesBar != null) {
			favoritesBar.refresh();
		}
	}

	public boolean isFavoritesBarVisible() {
		return environment.getUserSettings().getBooleanSetting("show_favorites_bar");
	}

	/**
	 * The setting is written even when no bar exists yet. When the bar exists it is shown or
	 * hidden, then laid out and repainted. A failed save is only logged, and the visibility change
	 * stays in effect.
	 */
	public void setFavoritesBarVisible(boolean visible) {
		environment.getUserSettings().setBoolean("show_favorites_bar", visible);

		if (favoritesBar != null) {
			favoritesBar.setVisible(visible);
			favoritesBar.revalidate();
			favoritesBar.repaint();
		}

		// Persist immediately.
		try {
			environment.saveUserSettings();
		} catch (Exception ex) {
			LOG.error("Error saving favorites bar visibility", ex);
		}
	}

	/**
	 * Prefers the selected tab. Otherwise it selects and returns the first tab holding a
	 * BrowserPanel, so a call can change the visible tab. Returns null when no tab holds a
	 * BrowserPanel.
	 */
	private BrowserPanel getFirstBrowserPanel() {
		Component temp = tabbedPane.getSelectedComponent();

		if (temp instanceof BrowserPanel) {
			return (BrowserPanel) temp;
		}

		int count = tabbedPane.getTabCount();

		for (int i = 0; i < count; i++) {
			temp = tabbedPane.getComponentAt(i);

			if (temp instanceof BrowserPanel) {
				tabbedPane.setSelectedIndex(i);
				return (BrowserPanel) temp;
			}
		}

		return null;
	}

	public void settings() {
		SettingsDialog dialog = new SettingsDialog(this, true, null);
		dialog.setVisible(true);
	}

	/**
	 * Text components use their own copy. Any other focused component receives a synthetic Ctrl+C
	 * key press, so its own key bindings do the copy. Nothing happens before any component has had
	 * focus.
	 */
	protected void copy() {
		if (null != currentFocus) {
			if (currentFocus instanceof JTextComponent) {
				((JTextComponent)currentFocus).copy();
			} else {
				// For JTables it works differently....
				currentFocus.dispatchEvent(new KeyEvent(currentFocus, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_C, 'c'));
			}
		}
	}

	/**
	 * Paste counterpart of copy(): a direct call for text components, a synthetic Ctrl+V for any
	 * other component.
	 */
	protected void paste() {
		if (null != currentFocus) {
			if (currentFocus instanceof JTextComponent) {
				((JTextComponent)currentFocus).paste();
			} else {
				// For JTables it works differently....
				currentFocus.dispatchEvent(new KeyEvent(currentFocus, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_V, 'v'));
			}
		}
	}

	/**
	 * Cut counterpart of copy(): a direct cut for text components, a synthetic Ctrl+X for any
	 * other component.
	 */
	protected void cut() {
		if (null != currentFocus) {
			if (currentFocus instanceof JTextComponent) {
				((JTextComponent)currentFocus).cut();
			} else {
				// For JTables it works differently....
				currentFocus.dispatchEvent(new KeyEvent(currentFocus, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_X, 'x'));
			}
		}
	}

	/**
	 * Runs on each focus change, after the focus listener cleared caretComp. A focused text
	 * component becomes caretComp with this frame as caret listener; paste follows its
	 * editability, while copy and cut start off until caretUpdate sees a selection. Any other
	 * focused component enables copy only; with no focus all three stay off.
	 */
	private void updateEditMenu() {
		boolean copy = false;
		boolean cut = false;
		boolean paste = false;

		if (currentFocus != null && currentFocus instanceof JTextComponent) {
			JTextComponent temp = (JTextComponent)currentFocus;

			this.caretComp = temp;
			caretComp.addCaretListener(this);
			copy = false;
			paste = temp.isEditable();
			cut = temp.isEditable() ? (copy) : false;
		} else if (currentFocus != null) {
			copy = true;
		}

		mainMenu.setEditMenu(cut, copy, paste);
	}

	/**
	 * Recomputes the edit menu on each caret move in the focused text component. Copy needs a
	 * non-empty selection: start 2 and end 7 enable it, start and end both at 5 do not. Cut also
	 * needs the component to be editable; paste needs only editability.
	 */
	@Override
	public void caretUpdate(CaretEvent e) {
		if (currentFocus != null && currentFocus instanceof JTextComponent) {
			JTextComponent temp = (JTextComponent)currentFocus;

			boolean copy = temp.getSelectionEnd() > 0 && temp.getSelectionEnd() != temp.getSelectionStart();
			boolean paste = temp.isEditable();
			boolean cut = temp.isEditable() ? copy : false;

			mainMenu.setEditMenu(cut, copy, paste);
		}
	}

	/**
	 * The wait cursor is set only after confirmation, so the question is answered with the normal
	 * cursor; finally restores the default cursor on every path, including the early return.
	 */
	public boolean deleteACL(ServerConnection connection, AclBindingWrapper aclBindingWrapper) {
		try {
			int iSelection = MessageDialog.showConfirmDialog(this, "mainframe_drop_acl", "mainframe_drop_acl_title", JOptionPane.YES_NO_OPTION);

			if (iSelection != JOptionPane.YES_OPTION) {
				return false;
			}

			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			connection.deleteACL(aclBindingWrapper);

			MessageDialog.showMessageDialog(this, "mainframe_acl_dropped", "mainframe_acl_dropped_title");
			return true;
		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex, "mainframe_exception_dropping_topic");
			return false;
		} finally {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Same confirm, delete and report flow as deleteACL, for a quota on the given connection.
	 */
	public boolean deleteQuota(ServerConnection connection, Quota quota) {
		try {
			int iSelection = MessageDialog.showConfirmDialog(this, "mainframe_drop_quota", "mainframe_drop_quota_title", JOptionPane.YES_NO_OPTION);

			if (iSelection != JOptionPane.YES_OPTION) {
				return false;
			}

			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			connection.deleteQuota(quota);

			MessageDialog.showMessageDialog(this, "mainframe_quota_dropped", "mainframe_quota_dropped_title");
			return true;
		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex, "mainframe_exception_dropping_quota");
			return false;
		} finally {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * True only when AddQuotaDialog reports a created quota; errors while building or showing it
	 * give false.
	 */
	protected boolean createQuota(ServerConnection serverConnection) {
		try {
			AddQuotaDialog dialog = new AddQuotaDialog(this, true, serverConnection);
			dialog.setVisible(true);
			return dialog.isCreated();
		} catch (Exception ex) {
			LOG.error("Error creating quota", ex);
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
			return false;
		}
	}

	/**
	 * Reuses AddQuotaDialog with the existing quota passed in, and returns its isCreated() result
	 * as the outcome of the edit.
	 */
	protected boolean editQuota(ServerConnection serverConnection, Quota quota) {
		try {
			AddQuotaDialog dialog = new AddQuotaDialog(this, true, serverConnection, quota);
			dialog.setVisible(true);
			return dialog.isCreated();
		} catch (Exception ex) {
			LOG.error("Error editing quota", ex);
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
			return false;
		}
	}

	/**
	 * This and the following create helpers up to createKsqlDB have no try block, so any exception
	 * from building the dialog reaches the caller.
	 */
	protected boolean createConnector(KafkaConnect kafkaConnect) {
		AddKafkaConnectConnectorDialog dialog = new AddKafkaConnectConnectorDialog(this, true, kafkaConnect);
		dialog.setVisible(true);
		return dialog.isCreated();
	}

	protected boolean createSubject(SchemaRegistry schemaRegistry) {
		AddSubjectDialog dialog = new AddSubjectDialog(this, true, schemaRegistry);
		dialog.setVisible(true);
		return dialog.isCreated();
	}

	protected boolean createLocalSubject() {
		AddLocalSubjectDialog dialog = new AddLocalSubjectDialog(this, true);
		dialog.setVisible(true);
		return dialog.isCreated();
	}

	protected boolean createRegistry() {
		AddSchemaRegistryDialog dialog = new AddSchemaRegistryDialog(this, true);
		dialog.setVisible(true);
		return dialog.isCreated();
	}

	protected boolean createKafkaConnect() {
		AddKafkaConnectDialog dialog = new AddKafkaConnectDialog(this, true);
		dialog.setVisible(true);
		return dialog.isCreated();
	}

	protected boolean createKsqlDB() {
		AddKsqlDialog dialog = new AddKsqlDialog(this, true);
		dialog.setVisible(true);
		return dialog.isCreated();
	}

	/**
	 * ACL dialog errors are logged and shown; otherwise returns the dialog's isCreated() result.
	 */
	protected boolean createACL(ServerConnection serverConnection) {
		try {
			CreateACLDialog dialog = new CreateACLDialog(this, true, serverConnection);
			dialog.setVisible(true);
			return dialog.isCreated();
		} catch (Exception ex) {
			LOG.error("Error creating ACL", ex);
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
			return false;
		}
	}

	/**
	 * A confirmed delete runs topic.delete() under the wait cursor and then reports success; a
	 * declined or failed delete returns false.
	 */
	public boolean deleteTopic(Topic topic) {
		try {
			int iSelection = MessageDialog.showConfirmDialog(this, "mainframe_drop_topic", "mainframe_drop_topic_title", JOptionPane.YES_NO_OPTION);

			if (iSelection != JOptionPane.YES_OPTION) {
				return false;
			}

			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			topic.delete();

			MessageDialog.showMessageDialog(this, "mainframe_topic_dropped", "mainframe_topic_dropped_title");
			return true;
		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex, "mainframe_exception_dropping_topic");
			return false;
		} finally {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * A folder that still holds topics is refused with an error; an empty folder is deleted
	 * without asking for confirmation.
	 */
	public void deleteTopicFolder(TopicFolder folder) {
		try {
			if (!folder.isEmpty()) {
				throw new Exception(I18NHelper.getUIString("topic_folder_not_empty"));
			}

			folder.deleteFolder();
		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
	}

	/**
	 * Consumer deletion with confirmation, wait cursor and a success message; true only when
	 * consumer.delete() returns normally.
	 */
	public boolean deleteConsumer(Consumer consumer) {
		try {
			int iSelection = MessageDialog.showConfirmDialog(this, "consumercontentpanel_drop_consumer", "consumercontentpanel_drop_consumer_title", JOptionPane.YES_NO_OPTION);

			if (iSelection != JOptionPane.YES_OPTION) {
				return false;
			}

			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			consumer.delete();

			MessageDialog.showMessageDialog(this, "consumercontentpanel_consumer_dropped", "consumercontentpanel_consumer_dropped_title");
			return true;
		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex, "consumercontentpanel_exception_dropping_consumer");
			return false;
		} finally {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Share group version of the same flow; the success message uses the common success title.
	 */
	public boolean deleteShareGroup(ShareGroup group) {
		try {
			int iSelection = MessageDialog.showConfirmDialog(this, "sharegroupcontentpanel_drop_share_group",
					"sharegroupcontentpanel_drop_share_group_title", JOptionPane.YES_NO_OPTION);

			if (iSelection != JOptionPane.YES_OPTION) {
				return false;
			}

			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			group.delete();

			MessageDialog.showMessageDialog(this, "sharegroupcontentpanel_share_group_dropped", "commonui_success");
			return true;
		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex, "sharegroupcontentpanel_exception_dropping_share_group");
			return false;
		} finally {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Streams group version, with the same cursor handling and return values.
	 */
	public boolean deleteStreamsGroup(StreamsGroup group) {
		try {
			int iSelection = MessageDialog.showConfirmDialog(this, "streamsgroupcontentpanel_drop_streams_group",
					"streamsgroupcontentpanel_drop_streams_group_title", JOptionPane.YES_NO_OPTION);

			if (iSelection != JOptionPane.YES_OPTION) {
				return false;
			}

			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			group.delete();

			MessageDialog.showMessageDialog(this, "streamsgroupcontentpanel_streams_group_dropped", "commonui_success");
			return true;
		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex, "streamsgroupcontentpanel_exception_dropping_streams_group");
			return false;
		} finally {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * This and the following tool launchers need at least one configured server connection; with
	 * none, the message of the exception from I18NHelper.createException is shown and no dialog
	 * opens.
	 */
	protected void zookeeperBrowser() {
		try {
			if (environment.getServerConnectionSettings().getServerConnections().size() < 1) {
				throw I18NHelper.createException("umessages", "mainframe_error_no_connections");
			}

			ZookeeperBrowserDialog dialog = new ZookeeperBrowserDialog(this);
			dialog.setVisible(true);
		} catch (Exception ex) {
			MessageDialog.showErrorDialog(this, ex.getMessage(), "commonui_error");
		}
	}

	/**
	 * No preselected topic, so the export dialog opens with its own defaults.
	 */
	protected void export() {
		export(null, null);
	}

	/**
	 * With a topic, the dialog is preset to it and to the selected messages before it is shown;
	 * selectedMessages is passed on as given, null included.
	 */
	protected void export(Topic topic, List<DataRow> selectedMessages) {
		try {
			if (environment.getServerConnectionSettings().getServerConnections().size() < 1) {
				throw I18NHelper.createException("umessages", "mainframe_error_no_connections");
			}

			ExportDialog dialog = new ExportDialog(this);

			if (topic != null) {
				dialog.openAtSettings(topic, selectedMessages);
			}

			dialog.setVisible(true);
		} catch (Exception ex) {
			MessageDialog.showErrorDialog(this, ex.getMessage(), "commonui_error");
		}
	}

	
	/**
	 * Opens the find dialog with no topic preselected.
	 */
	protected void find() {
		find(null, null);
	}

	/**
	 * Presets the find dialog only when a topic is given; partitionId is passed on unchanged, null
	 * included.
	 */
	protected void find(Topic topic, Long partitionId) {
		try {
			if (environment.getServerConnectionSettings().getServerConnections().size() < 1) {
				throw I18NHelper.createException("umessages", "mainframe_error_no_connections");
			}

			FindDialog dialog = new FindDialog(this);
			
			if (topic != null) {
				dialog.openAtSettings(topic, partitionId);
			}
			
			dialog.setVisible(true);
		} catch (Exception ex) {
			MessageDialog.showErrorDialog(this, ex.getMessage(), "commonui_error");
		}
	}
	

	/**
	 * Opens the data generator with no topic preselected.
	 */
	protected void generateData() {
		generateData(null, null);
	}

	/**
	 * Presets the generator only when a topic is given; partitionId is passed on unchanged.
	 */
	protected void generateData(Topic topic, Long partitionId) {
		try {
			if (environment.getServerConnectionSettings().getServerConnections().size() < 1) {
				throw I18NHelper.createException("umessages", "mainframe_error_no_connections");
			}

			GenerateDataDialog dialog = new GenerateDataDialog(this);
			
			if (topic != null) {
				dialog.openAtSettings(topic, partitionId);
			}
			
			dialog.setVisible(true);
		} catch (Exception ex) {
			MessageDialog.showErrorDialog(this, ex.getMessage(), "commonui_error");
		}
	}
	

	protected void generateScriptGenerators() {
		generateScriptGenerators(null);
	}

	/**
	 * A null context selects the plain constructor; otherwise the dialog opens with the given
	 * context.
	 */
	protected void generateScriptGenerators(ScriptGeneratorContext context) {
		try {
			if (environment.getServerConnectionSettings().getServerConnections().size() < 1) {
				throw I18NHelper.createException("umessages", "mainframe_error_no_connections");
			}

			ScriptGeneratorDialog dialog = context == null ? new ScriptGeneratorDialog(this) : new ScriptGeneratorDialog(this, context);

			dialog.setVisible(true);
		} catch (Exception ex) {
			MessageDialog.showErrorDialog(this, ex.getMessage(), "commonui_error");
		}
	}

	/**
	 * Uses the same connection guard as the other tool launchers before opening the cluster
	 * comparison.
	 */
	protected void compareClusters() {
		try {
			if (environment.getServerConnectionSettings().getServerConnections().size() < 1) {
				throw I18NHelper.createException("umessages", "mainframe_error_no_connections");
			}

			ClusterCompareDialog dialog = new ClusterCompareDialog(this);
			dialog.setVisible(true);
		} catch (Exception ex) {
			MessageDialog.showErrorDialog(this, ex.getMessage(), "commonui_error");
		}
	}
	protected void importData() {
		importData(null);
	}

	/**
	 * With a topic, the import dialog opens preset to it; without one it opens with its own
	 * defaults.
	 */
	protected void importData(Topic topic) {
		try {
			if (environment.getServerConnectionSettings().getServerConnections().size() < 1) {
				throw I18NHelper.createException("umessages", "mainframe_error_no_connections");
			}

			ImportDialog dialog = new ImportDialog(this);

			if (topic != null) {
				dialog.openAtSettings(topic);
			}

			dialog.setVisible(true);
		} catch (Exception ex) {
			MessageDialog.showErrorDialog(this, ex.getMessage(), "commonui_error");
		}
	}
	/**
	 * Returns whether the dialog reports that records of the whole topic were deleted.
	 */
	protected boolean deleteRecords(Topic topic) {
		DeleteRecordsDialog dialog = new DeleteRecordsDialog(this, topic);
		dialog.setVisible(true);
		return dialog.isDeleted();
	}

	/**
	 * Partition variant; returns the dialog's isDeleted() result.
	 */
	protected boolean deleteRecords(Partition partition) {
		DeleteRecordsDialog dialog = new DeleteRecordsDialog(this, partition);
		dialog.setVisible(true);
		return dialog.isDeleted();
	}

	/**
	 * Sets the offset before the dialog is shown, so it opens with that boundary already filled
	 * in.
	 */
	protected boolean deleteRecordsBeforeOffset(Partition partition, long offset) {
		DeleteRecordsDialog dialog = new DeleteRecordsDialog(this, partition);
		dialog.setDeleteBeforeOffset(offset);
		dialog.setVisible(true);
		return dialog.isDeleted();
	}

	/**
	 * The port is turned into text, trimmed and parsed back into the int that PingDialog takes.
	 * After ping(), nothing is shown if the user cancelled. An UnknownHostException gets a message
	 * naming the host, any other exception goes to showPingError, and no exception counts as
	 * success.
	 */
	protected void pingBroker(final Broker broker) {
		String host = broker.getHost();
		String p = StringUtils.trim("" + broker.getPort());

		PingDialog dialog = new PingDialog(this, host, Integer.parseInt(p));
		dialog.ping();

		if (!dialog.isUserCancel()) {
			Exception ex = dialog.getException();

			if (ex instanceof UnknownHostException) {
				MessageDialog.showErrorDialog(this, I18NHelper.getUIString("commonui_unknown_host", host), "addserverconnectiondialog_ping_failed");
			} else if (ex != null) {
				showPingError(dialog);
			} else {
				showPingSuccess(dialog);
			}
		}
	}

	/**
	 * When PingDialog has a resolved address to show, the error dialog variant that also offers
	 * that address for copying is used.
	 */
	private void showPingError(PingDialog dialog) {
		if (dialog.hasVisibleResolvedAddress()) {
			MessageDialog.showErrorDialogWithCopy(this, dialog.getExceptionMessage(), "addserverconnectiondialog_ping_failed", dialog.getResolvedAddress());
		} else {
			MessageDialog.showErrorDialog(this, dialog.getExceptionMessage(), "addserverconnectiondialog_ping_failed");
		}
	}

	/**
	 * Success counterpart of showPingError, again offering the resolved address for copying when
	 * there is one.
	 */
	private void showPingSuccess(PingDialog dialog) {
		if (dialog.hasVisibleResolvedAddress()) {
			MessageDialog.showInfoDialogWithCopy(this, dialog.getSuccessMessage(), "commonui_success", dialog.getResolvedAddress());
		} else {
			MessageDialog.showInfoDialog(this, dialog.getSuccessMessage(), "commonui_success");
		}

	}


}
