/*
 * Shows one server connection's topics and topic folders in a tree table and offers the actions
 * that fit the selected row. The selection drives the panel: each selection change rebuilds the
 * bottom button panel for a topic, a folder or the connection, and the right-click popup is built
 * from the same selection. Actions hand the selected object to the main frame, and a successful
 * topic creation or deletion then reloads the connection's topics. Environment change events for
 * the shown connection refresh the tree, most of them by rebuilding the tree table on the same
 * model and restoring the prior selection.
 */
package com.talribex.ui;

import com.talribex.common.Environment;
import com.talribex.common.EnvironmentChangeAdapter;
import com.talribex.common.I18NHelper;
import com.talribex.common.topicfolder.TopicFolder;
import com.talribex.model.ServerConnection;
import com.talribex.model.Topic;
import com.talribex.script.ScriptGeneratorContext;
import com.talribex.ui.common.treetable.JTreeTable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TopicsTreePanel extends JPanel {
	protected JTreeTable tree;
	/**
	 * Tree model whose root is the current connection; it outlives each tree table that initTree
	 * rebuilds, so the data stays while the view is replaced.
	 */
	protected TopicTreeModel model;
	private MainFrame mainFrame;
	protected JPanel upperPanel;
	protected BrowserPanel browserPanel;
	/**
	 * Connection currently shown; it is null until setServerConnection runs, and environment
	 * events are ignored while it is null. Events are matched to it by id, not by object identity.
	 */
	private ServerConnection conn;
	protected JButton createTopicButton;
	protected JButton deleteTopicButton;
	protected JButton refreshTopicsButton;
	protected JButton addTopicFolderButton;
	protected JButton deleteTopicFolderButton;
	protected JButton renameTopicFolderButton;
	protected JPanel buttonPanel;

	/**
	 * Creates a new TopicsTreePanel object.
	 * 
	 * @param browserPanelArg
	 *            the browser panel that receives double-clicked tree objects
	 */
	public TopicsTreePanel(BrowserPanel browserPanelArg) {
		this.browserPanel = browserPanelArg;

		mainFrame = MainFrame.getInstance();
		// Starts with no root; setServerConnection supplies one later.
		model = new TopicTreeModel(null);
		upperPanel = new JPanel(new BorderLayout());

		// initTree needs upperPanel and model, so it has to come after both are created.
		initTree();

		buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
		createTopicButton = new JButton(
				I18NHelper.getUIString("topicspanel_add_topic_button_tooltip"));
		deleteTopicButton = new JButton(
				I18NHelper.getUIString("topicspanel_delete_topic_button_tooltip"));
		refreshTopicsButton = new JButton(
				I18NHelper.getUIString("topicspanel_refresh_groups_button_tooltip"));
		addTopicFolderButton = new JButton(
				I18NHelper.getUIString("commonui_create_folder"));
		deleteTopicFolderButton = new JButton(
				I18NHelper.getUIString("topicspanel_delete_topic_folder_tooltip"));
		renameTopicFolderButton = new JButton(
				I18NHelper.getUIString("topicspanel_rename_topic_folder_tooltip"));

		setLayout(new BorderLayout());
		add(upperPanel, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);

		// Must come after buttonPanel exists, because the selection listener installed in initTree
		// can call selectionChanged, which fills buttonPanel.
		tree.selectFirstRow();

		Environment.getEnv().addChangeListener(new EnvironmentChangeAdapter() {
			// A new topic only restores the selection and buttons without rebuilding the tree
			// table; the other events below pass true and rebuild it.
			public void topicAdded(Topic temp) {
				if ((TopicsTreePanel.this.conn != null) &&
						temp.getServerConnection().getId().equals(TopicsTreePanel.this.conn.getId())) {
					tableDataChanged(false);
				}
			}

			public void topicDeleted(Topic temp) {
				if (TopicsTreePanel.this.conn != null &&
						temp.getServerConnection().getId().equals(TopicsTreePanel.this.conn.getId())) {
					tableDataChanged(true);
				}
			}

			public void topicMoved(TopicFolder folder, Topic temp) {
				if (TopicsTreePanel.this.conn != null &&
						temp.getServerConnection().getId().equals(TopicsTreePanel.this.conn.getId())) {
					tableDataChanged(true);
				}
			}

			public void topicFolderAdded(TopicFolder temp) {
				if ((TopicsTreePanel.this.conn != null) &&
						temp.getServerConnection().getId()
									.equals(TopicsTreePanel.this.conn.getId())) {
					tableDataChanged(true);
				}
			}

			public void topicFolderRemoved(TopicFolder temp) {
				if ((TopicsTreePanel.this.conn != null) &&
						temp.getServerConnection().getId()
									.equals(TopicsTreePanel.this.conn.getId())) {
					tableDataChanged(true);
				}
			}
		});

		createTopicButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addTopic();
			}
		});

		deleteTopicButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteTopic();
			}
		});

		addTopicFolderButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addTopicFolder();
			}
		});

		deleteTopicFolderButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteTopicFolder();
			}
		});

		renameTopicFolderButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				renameTopicFolder();
			}
		});

		refreshTopicsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refreshTopics();
			}
		});
	}

	/**
	 * Replaces the tree table with a new one on the same model, which is how tableDataChanged
	 * refreshes the view. The mouse and selection listeners are attached here rather than in the
	 * constructor, so every rebuilt table gets them again.
	 */
	private void initTree() {
		upperPanel.removeAll();
		tree = new JTreeTable(model);
		tree.setShowGrid(true);
		tree.setRenderer(new TopicTreeRenderer());
		tree.setColumnWidth(TopicTreeModel.NAME_COL, 240);
		tree.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tree.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent event) {
				if (event.isPopupTrigger()) {
					showPopup(event);
				}
			}

			// The popup is checked on both press and release, since platforms differ.
			public void mouseReleased(MouseEvent event) {
				if (event.isPopupTrigger()) {
					showPopup(event);
				}
			}

			public void mouseClicked(MouseEvent e) {
				// A double click hands the selected row, whatever its type, to the browser panel.
				if (e.getClickCount() == 2) {
					browserPanel.selectTreeObject(tree.getSelectedItem());
				}
			}
		});

		tree.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Skips intermediate events while a selection is still being made, so the buttons
				// are rebuilt once per settled change.
				if (!e.getValueIsAdjusting()) {
					selectionChanged();
				}
			}
		});

		upperPanel.add(new JScrollPane(tree), BorderLayout.CENTER);
		upperPanel.revalidate();
		upperPanel.repaint();
	}

	/**
	 * Shows the context menu for the selected topic or topic folder.
	 * 
	 * @param event
	 *            the mouse event that triggered the popup
	 */
	public void showPopup(MouseEvent event) {
		// The menu is chosen by the type of the selection; for any other selection, such as the
		// connection row or nothing, no menu appears.
		Object selection = getSelection();

		if (selection instanceof Topic) {
			JPopupMenu popMenu = new JPopupMenu();
			JMenuItem deleteTopicItem = new JMenuItem(
					I18NHelper.getUIString("commonui_delete"));
			JMenuItem deleteRecordsItem = new JMenuItem(
					I18NHelper.getUIString("deleterecordsdialog_delete_button"));
			JMenuItem scriptItem = new JMenuItem(
					I18NHelper.getUIString("mainmenu_tools_kafka_cli_scripts"));

			deleteTopicItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					deleteTopic();
				}
			});
			deleteRecordsItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					deleteRecords();
				}
			});
			scriptItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					// Uses the selection captured when the menu opened, while the delete items
					// read the selection again when they are clicked.
					mainFrame.generateScriptGenerators(ScriptGeneratorContext.forTopics(Collections.singletonList((Topic)selection)));
				}
			});

			popMenu.add(deleteTopicItem);
			popMenu.add(deleteRecordsItem);
			popMenu.add(scriptItem);
			popMenu.show(this, event.getX(), event.getY());
		} else if (selection instanceof TopicFolder) {
			JPopupMenu popMenu = new JPopupMenu();
			JMenuItem deleteTopicFolderItem = new JMenuItem(
					I18NHelper.getUIString("topicspanel_delete_topic_folder_tooltip"));

			deleteTopicFolderItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					deleteTopicFolder();
				}
			});

			JMenuItem renameTopicFolderItem = new JMenuItem(
					I18NHelper.getUIString("topicspanel_rename_topic_folder_tooltip"));

			renameTopicFolderItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					renameTopicFolder();
				}
			});

			popMenu.add(deleteTopicFolderItem);
			popMenu.add(renameTopicFolderItem);
			popMenu.show(this, event.getX(), event.getY());
		}
	}

	/**
	 * The selection is read before initTree because the new table starts with none; it is then
	 * restored by object, or the first row is chosen if nothing was selected. selectionChanged
	 * runs at the end so the buttons match the restored row.
	 */
	private void tableDataChanged(boolean update) {
		Object selection = getSelection();

		if (update) 
			initTree();
	
		if (null != selection) {
			tree.selectObject(selection);
		} else {
			tree.selectFirstRow();
		}

		selectionChanged();
	}

	private Object getSelection() {
		return tree.getSelectedItem();
	}

	/**
	 * Shows the topics of the given connection.
	 * 
	 * @param conn
	 *            the server connection to show
	 * 
	 * @throws Exception
	 *             if the tree model cannot be updated
	 */
	public void setServerConnection(ServerConnection conn) throws Exception {
		// Identity check: passing the same object again does nothing, while a different object
		// with the same id still resets the root.
		if (this.conn == conn)
			return;

		this.conn = conn;
		model.setRoot(conn);
		tree.selectObject(conn);
	}

	private void selectionChanged() {
		Object sel = getSelection();

		// The panel is emptied and refilled per selection type, so each action button is only
		// reachable when the selection has the type its handler casts to.
		buttonPanel.removeAll();

		if (sel instanceof Topic) {
			buttonPanel.add(deleteTopicButton);
		} else if (sel instanceof TopicFolder) {
			buttonPanel.add(deleteTopicFolderButton);
			buttonPanel.add(renameTopicFolderButton);
		} else if (sel instanceof ServerConnection) {
			buttonPanel.add(createTopicButton);
			buttonPanel.add(addTopicFolderButton);
			buttonPanel.add(refreshTopicsButton);
		} else if (sel == null) {
			// With nothing selected no buttons are added and the first row is selected instead.
			tree.selectFirstRow();
		}

		buttonPanel.revalidate();
		buttonPanel.repaint();
	}

	protected void deleteTopic() {
		// The cast holds because delete is offered only for a Topic selection. Topics are reloaded
		// only when the main frame reports that the deletion went through.
		if (mainFrame.deleteTopic((Topic) getSelection())) {
			reloadTopics();
		}
	}

	protected void deleteRecords() {
		mainFrame.deleteRecords((Topic) getSelection());
	}

	protected void deleteTopicFolder() {
		mainFrame.deleteTopicFolder((TopicFolder) getSelection());
	}

	protected void renameTopicFolder() {
		mainFrame.renameTopicFolder((TopicFolder) getSelection());
	}

	protected void addTopic() {
		// Create is offered only on the connection row, so the selection is the ServerConnection
		// to create the topic in.
		if (mainFrame.createTopic((ServerConnection) getSelection())) {
			reloadTopics();
		}
	}

	/**
	 * Reloads the connection's topics, so an added or deleted topic reaches this tree and the
	 * browser tree through the topic events.
	 */
	private void reloadTopics() {
		// A failure is reported in an error dialog instead of propagating out of the button or
		// menu handler that called this.
		try {
			conn.getTopics(true);
		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
	}

	protected void addTopicFolder() {
		mainFrame.addTopicFolder((ServerConnection) getSelection());
	}

	protected void refreshTopics() {
		reloadTopics();
		// After the reload the tree table is rebuilt and the selection restored, so the view is
		// refreshed directly as well.
		tableDataChanged(true);
	}
}
