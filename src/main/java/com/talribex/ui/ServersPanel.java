/*
 * Shows the configured server groups and connections in a single-selection tree table, with a
 * button bar and a context menu whose contents depend on whether a group or a connection is
 * selected. Each server or group event from the shared Environment rebuilds the whole tree through
 * initTree and then restores the previous selection. That restore refreshes the button bar through
 * selectionChanged. Group and server actions are mostly passed on to MainFrame, while connect and
 * reconnect run an AsyncConnectionDialog and show any exception it captured through MessageDialog.
 * Each action casts the current selection to the type it needs, and this holds because the action
 * is only offered while a matching item is selected.
 */
package com.talribex.ui;

import com.talribex.common.Environment;
import com.talribex.common.EnvironmentChangeAdapter;
import com.talribex.common.I18NHelper;
import com.talribex.common.servergroup.ServerGroup;
import com.talribex.model.ServerConnection;
import com.talribex.script.ScriptGeneratorContext;
import com.talribex.ui.common.treetable.JTreeTable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class provides a GUI for managing the server connections
 *
 */
public class ServersPanel extends JPanel {
	/**
	 * Replaced by a new instance on every initTree call, so the mouse and selection listeners are
	 * attached again to each new tree.
	 */
	protected JTreeTable tree;

	/**
	 * Created once and handed to every rebuilt tree, so a rebuild re-reads the same model rather
	 * than creating a new one.
	 */
	protected ServerTreeModel model;
	private MainFrame mainFrame;

	/**
	 * Holds only the scroll pane around the current tree; initTree empties it and adds the new
	 * one.
	 */
	protected JPanel 	   upperPanel;
	protected BrowserPanel browserPanel;

	/**
	 * Connection buttons, added to buttonPanel only while a ServerConnection is selected.
	 */
	protected JButton addServerButton;
	protected JButton deleteServerButton;
	protected JButton cloneServerButton;
	protected JButton connectServerButton;
	protected JButton reconnectServerButton;

	/**
	 * Group buttons, added to buttonPanel only while a ServerGroup is selected.
	 */
	protected JButton   addGroupButton;
	protected JButton   renameGroupButton;
	protected JButton   deleteGroupButton;

	/**
	 * Emptied and refilled by selectionChanged, and left empty when the selection is neither a
	 * group nor a connection.
	 */
	protected JPanel    buttonPanel;
	
	/**
	 * Creates a new ServersPanel
	 * @param browserPanelArg the browser where the nodes can be expanded
	 */
	public ServersPanel(BrowserPanel browserPanelArg) {
		super();

		browserPanel = browserPanelArg;
		mainFrame = MainFrame.getInstance();
		// The model must exist before initTree, which builds the tree from it.
		model = new ServerTreeModel();

		upperPanel = new JPanel(new BorderLayout());

		// Needs upperPanel and model from the lines above, because it puts the new tree into
		// upperPanel.
		initTree();

		// This panel and all buttons are created before the first row is selected below, because
		// selecting it reaches selectionChanged through the listener from initTree, and that
		// method fills this panel with these buttons.
		buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));

		connectServerButton   = new JButton(I18NHelper.getUIString("serverscontentpanel_connectbutton"));
		// Uses the same label key as the reconnect item in the connection popup, so both read the
		// same.
		reconnectServerButton = new JButton(I18NHelper.getUIString("browsertree_popup_reconnectconnection"));
		cloneServerButton	  = new JButton(I18NHelper.getUIString("serverscontentpanel_clonebutton"));
		deleteServerButton	  = new JButton(I18NHelper.getUIString("serverscontentpanel_deletebutton"));
		addServerButton 	  = new JButton(I18NHelper.getUIString("serverscontentpanel_addbutton"));

		deleteGroupButton     = new JButton(I18NHelper.getUIString("serverscontentpanel_deletegroupbutton"));
		renameGroupButton     = new JButton(I18NHelper.getUIString("serverscontentpanel_rename_group"));
		addGroupButton        = new JButton(I18NHelper.getUIString("serverscontentpanel_addgroupbutton"));

		setLayout(new BorderLayout());
		add(upperPanel, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);

		// Select the first row by default
		tree.selectFirstRow();

		//add listener to change the state of the connect button if there is an update
		Environment.getEnv().addChangeListener(new EnvironmentChangeAdapter() {

			// Each event in this adapter is handled the same way: added, removed, moved, connected
			// or disconnected, for groups as well as connections, ends in a full rebuild through
			// tableDataChanged.
			@Override
			public void serverConnectionAdded(ServerConnection temp) {
				tableDataChanged();
			}
			@Override
			public void serverConnectionRemoved(ServerConnection temp) {
				tableDataChanged();

			}

			@Override
			public void serverConnectionConnected(ServerConnection temp) {
				tableDataChanged();
			}

			@Override
			public void serverConnectionDisconnected(ServerConnection temp) {
				tableDataChanged();
			}

			@Override
			public void serverGroupAdded(ServerGroup temp) {
				tableDataChanged();
			}

			@Override
			public void serverGroupRemoved(ServerGroup temp)	{
				tableDataChanged();
			}

			@Override
			public void serverGroupMoved(ServerGroup target, ServerGroup group) {
				tableDataChanged();
			}

			@Override
			public void serverConnectionMoved(ServerGroup target, ServerConnection connection) {
				tableDataChanged();
			}
		});

		// Add listeners to the buttons
		deleteServerButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				deleteServer();
			}
		});

		cloneServerButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cloneServer();
			}
		});

		addServerButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addServer();
			}
		});

		connectServerButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				connect();
			}
		});

		reconnectServerButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				reconnect();
			}
		});


		addGroupButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addGroup();
			}
		});

		deleteGroupButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				deleteGroup();
			}
		});
		renameGroupButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				renameGroup();
			}
		});
		
	}

	/**
	 * Builds a fresh JTreeTable over the shared model and puts it into upperPanel; removeAll drops
	 * the previous tree together with its listeners and its selection.
	 */
	private void initTree() {
		upperPanel.removeAll();

		tree = new JTreeTable(model);
		tree.setShowGrid(true);

		tree.setRenderer(new ServerTreeRenderer());

		// Gives the name column a width of 240 pixels; the other columns keep the tree table's
		// default widths.
		tree.setColumnWidth(ServerTreeModel.NAME_COL, 240);

		// With single selection, getSelection returns at most one item, and every action works on
		// that one item.
		tree.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Add a popup menu and double-click
		tree.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showPopup(e);
				}
			}

			// The popup is checked on both press and release, as platforms differ in which
			// event carries the popup trigger.
			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showPopup(e);
				};
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				// Only an exact click count of 2 opens the selected item in the browser panel;
				// single clicks and third clicks are ignored.
				if (e.getClickCount() == 2) {
					browserPanel.selectTreeObject(tree.getSelectedItem());
				}
			}
		});

		// Add a selection listener to adjust button
		// enabled states
		tree.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Skips the intermediate events fired while a selection is still changing, so the
				// buttons are rebuilt once for each final selection.
				if (e.getValueIsAdjusting() == false)
					selectionChanged();
			}
		});

		upperPanel.add(new JScrollPane(tree), BorderLayout.CENTER);

		// A revalidate and a repaint are needed because the child components change after the
		// panel may already be on screen.
		upperPanel.revalidate();
		upperPanel.repaint();
	}

	/**
	 * Builds a new menu on each call from the current selection, not from the row under the
	 * pointer, and shows it at the event's coordinates. Nothing is shown when the selection is
	 * neither a group nor a connection.
	 */
	public void showPopup(MouseEvent e) {
		Object o = getSelection();

		// Group menu: add connection, then a separator, then add, delete and rename group.
		if (o instanceof ServerGroup) {
			JPopupMenu popMenu = new JPopupMenu();

			JMenuItem addConnectionItem  = new JMenuItem(I18NHelper.getUIString("browsertree_popup_addconnection"));
			addConnectionItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					addServer();
				}
			});

			JMenuItem addGroupItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_add_group"));
			addGroupItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					addGroup();
				}
			});

			JMenuItem deleteGroupItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_delete_group"));
			deleteGroupItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					deleteGroup();
				}
			});

			JMenuItem renameGroupItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_rename_group"));
			renameGroupItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					renameGroup();
				}
			});

			JMenuItem exportConnectionsItem  = new JMenuItem(I18NHelper.getUIString("browsertree_popup_exportconnections"));

			exportConnectionsItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					exportServerConnections();
				}
			});
			JMenuItem importConnectionsItem  = new JMenuItem(I18NHelper.getUIString("browsertree_popup_importconnections"));
			importConnectionsItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					importServerConnections();
				}
			});

			popMenu.add(addConnectionItem);

			popMenu.addSeparator();

			popMenu.add(addGroupItem);
			popMenu.add(deleteGroupItem);
			popMenu.add(renameGroupItem);

			popMenu.show(this, e.getX(), e.getY());
		}
		else if (o instanceof ServerConnection) {
			JPopupMenu popMenu = new JPopupMenu();

			// Held in a final local so the script item's listener can use it.
			ServerConnection conn = (ServerConnection)o;

			JMenuItem deleteConnectionItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_deleteconnection"));
			deleteConnectionItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					deleteServer();
				}
			});

			JMenuItem exportConnectionItem  = new JMenuItem(I18NHelper.getUIString("browsertree_popup_exportconnection"));

			exportConnectionItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					exportServer();
				}
			});

			JMenuItem connectConnectionItem  = new JMenuItem(I18NHelper.getUIString("browsertree_popup_connectconnection"));

			connectConnectionItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					connect();
				}
			});

			JMenuItem reconnectConnectionItem  = new JMenuItem(I18NHelper.getUIString("browsertree_popup_reconnectconnection"));

			reconnectConnectionItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					reconnect();
				}
			});

			JMenuItem cloneConnectionItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_cloneconnection"));
			cloneConnectionItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					cloneServer();
				}
			});


			JMenuItem scriptItem = new JMenuItem(I18NHelper.getUIString("mainmenu_tools_kafka_cli_scripts"));
			scriptItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					// Uses the connection captured when the menu was built, not the selection at
					// the time of the click.
					mainFrame.generateScriptGenerators(ScriptGeneratorContext.forCluster(conn));
				}
			});

			// Labels the item Disconnect or Connect by the current state, the same way
			// selectionChanged labels the connect button.
			if (conn.isConnected()) {
				connectConnectionItem.setText(I18NHelper.getUIString("browsertree_popup_disconnectconnection"));
			}
			else {
				connectConnectionItem.setText(I18NHelper.getUIString("browsertree_popup_connectconnection"));
			}



			popMenu.add(cloneConnectionItem);
			popMenu.add(deleteConnectionItem);
			popMenu.add(scriptItem);

			popMenu.addSeparator();

			popMenu.add(connectConnectionItem);
			popMenu.add(reconnectConnectionItem);

			// Reconnect is enabled only for a connected server, matching reconnectServerButton.
			reconnectConnectionItem.setEnabled(conn.isConnected());

			popMenu.show(this, e.getX(), e.getY());
		}

	}


	/**
	 * The selection is read before initTree, because the rebuild throws the old tree away. It is
	 * then restored by object on the new tree, or the first row is selected if nothing was
	 * selected. The explicit selectionChanged call makes the buttons show the item's new state: a
	 * connection that has just connected gets the Disconnect label and an enabled reconnect
	 * button.
	 */
	private void tableDataChanged() {
		Object o = getSelection();

		initTree();

		if (null != o) {
			tree.selectObject(o);
		}
		else {
			tree.selectFirstRow();
		}

		selectionChanged();
	}

	/**
	 * The cast holds because this is only reached from the group buttons or the group popup.
	 */
	private void addGroup() {
		mainFrame.addServerGroup((ServerGroup)getSelection());
	}

	private void deleteGroup() {		
		mainFrame.deleteServerGroup((ServerGroup)getSelection());
	}

	private void exportServerConnections() {
	}
	private void importServerConnections() {
	}

	/**
	 * The cast holds because this is only reached from the rename group button or the group popup.
	 */
	private void renameGroup() {
		mainFrame.renameServerGroup((ServerGroup)getSelection());
	}



	/**
	 * The selected group is passed to the dialog; like the group actions, this is only offered
	 * while a group is selected.
	 */
	private void addServer() {
		AddServerConnectionDialog dialog = new AddServerConnectionDialog(MainFrame.getInstance(), true, (ServerGroup)getSelection());

		dialog.setVisible(true);
	}

	/**
	 * Disconnects first when connected, then always connects again through AsyncConnectionDialog.
	 * An exception captured by the dialog is rethrown so the catch block reports it with the
	 * connecting-error message. Nothing happens when no connection is selected.
	 */
	protected void reconnect() {
		ServerConnection temp = (ServerConnection)getSelection();
		if (null == temp)
			return;

		try {
			if (temp.isConnected()) {
				temp.disconnect();
			}

			AsyncConnectionDialog dialog = new AsyncConnectionDialog(MainFrame.getInstance());
			dialog.show(temp);

			if (dialog.getException() != null) {
				throw dialog.getException();
			}

		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex,
					"serverscontentpanel_error_connecting");
		}
		finally {
			setCursor(java.awt.Cursor
					.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Toggles the connection: a connected server is disconnected, and otherwise the dialog
	 * connects it. The wait cursor is set only on the disconnect branch, and the finally block
	 * restores the default cursor on every path, including failures.
	 */
	protected void connect() {
		ServerConnection temp = (ServerConnection)getSelection();
		if (null == temp)
			return;

		try {

			// Are we connected? Disconnect
			if (temp.isConnected()) {
				setCursor(java.awt.Cursor
						.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));

				temp.disconnect();
			}
			// Not connected - trying to connect
			else {
				AsyncConnectionDialog dialog = new AsyncConnectionDialog(MainFrame.getInstance());
				dialog.show(temp);

				if (dialog.getException() != null) {
					throw dialog.getException();
				}
			}

		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex,
					"serverscontentpanel_error_connecting");
		}
		finally {
			setCursor(java.awt.Cursor
					.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * The cast holds because delete is only offered for a selected connection.
	 */
	protected void deleteServer() {
		mainFrame.deleteServerConnection((ServerConnection)getSelection());
	}

	protected void exportServer() {
	}

	/**
	 * A null selection is skipped; any exception from cloning is shown with the cloning-error
	 * message instead of reaching the event thread.
	 */
	protected void cloneServer() {
		try {
			ServerConnection conn = (ServerConnection)getSelection();
			if (null != conn) {
				conn.cloneConnection();
			}
		}
		catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex, "serverscontentpanel_error_cloning");
		}
	}
 
	/**
	 * Reads from whichever tree initTree created last; may return null, which tableDataChanged,
	 * connect, reconnect and cloneServer all check.
	 */
	private Object getSelection() {
		return tree.getSelectedItem();
	}

	/**
	 * Updates the button states on a selection change
	 */
	private void selectionChanged() {
		Object sel = tree.getSelectedItem();

		// Clearing the panel first means each selection type shows only its own buttons, in a
		// fixed order, and an empty or other selection shows none.
		buttonPanel.removeAll();


		if (sel instanceof ServerGroup) {
			buttonPanel.add(addGroupButton);
			buttonPanel.add(deleteGroupButton);
			buttonPanel.add(renameGroupButton);
			buttonPanel.add(addServerButton);
		}
		else if (sel instanceof ServerConnection) {
			ServerConnection c = (ServerConnection)sel;

			buttonPanel.add(connectServerButton);
			buttonPanel.add(reconnectServerButton);
			buttonPanel.add(deleteServerButton);
			buttonPanel.add(cloneServerButton);

			// These buttons are shared between selections, so the enabled state and the label are
			// set again for each selected connection.
			reconnectServerButton.setEnabled(c.isConnected());

			if (!c.isConnected()) {
				connectServerButton.setText(I18NHelper.getUIString("serverscontentpanel_connectbutton"));
			}
			else {
				connectServerButton.setText(I18NHelper.getUIString("serverscontentpanel_disconnectbutton"));
			}
		}


		// A revalidate and a repaint are needed so the new set of buttons is laid out and drawn.
		buttonPanel.revalidate();
		buttonPanel.repaint();
	}

	/**
	 * Sets the group in focus
	 * @param g the group that should be in focus (selected)
	 */
	public void setGroup(ServerGroup g) {
		// A null group is ignored, and the current selection stays as it is.
		if (null != g) {
			tree.selectObject(g);
		}
	}
}
