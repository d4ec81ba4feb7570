/*
 * Shows a dialog with a category tree on the left and a card-layout stack of settings panels on
 * the right; selecting a tree node shows the card registered under that node's key. OK runs every
 * panel's check before any panel saves, then writes the user settings and refreshes open syntax
 * editors. Cancel and window closing call saveDialog with key "settings_dialog" before the dialog
 * goes away.
 */
package com.talribex.ui.settings;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.ui.MessageDialog;
import com.talribex.ui.common.ConfigurableSyntaxTextArea;
import com.talribex.ui.common.SoloSplitPane;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsDialog extends JDialog implements TreeSelectionListener {

	private static Logger LOG = LoggerFactory.getLogger(SettingsDialog.class);

	protected SettingsTree settingsTree;
	protected CardLayout card = new CardLayout(0,0);
	/**
	 * Filled in registration order by init; check and save walk the panels in this order.
	 */
	protected List<SettingsPanel> settingsPanels = new ArrayList<SettingsPanel>();
	protected JPanel contentPanel;
	protected JButton okButton;
	protected JButton cancelButton;

	public SettingsDialog(Frame parent, boolean modal, String selectedPanel) {
		
		super(parent, I18NHelper.getUIString("settingsdialog_title"), modal);

		// Any failure during construction is only logged, so the dialog can still appear with part
		// of its content.
		try {
			init(selectedPanel);
			pack();
			Environment.getEnv().getUserSettings().loadDialog(this, "settings_dialog", 0.85d, parent);
			setLocationRelativeTo(parent);
			addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent ev) {
					Environment.getEnv().getUserSettings().saveDialog("settings_dialog", SettingsDialog.this);
				}
			});
		} catch (Exception ex) {
			LOG.error("Error loading settings panel", ex);
		}
	}

	protected void init(String selectedPanel) {

		contentPanel = new JPanel(card);

		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		settingsTree = new SettingsTree(root);
		settingsTree.addTreeSelectionListener(this);

		// General
		SettingsPanel generalPanel = new GeneralSettingsPanel();
		// The panel key links the tree item, the card name in contentPanel and the icon choice in
		// SettingsTreeRenderer, so a new category must use the same key in all three.
		SettingsTreeItem generalTreeItem = new SettingsTreeItem(SettingsPanel.PANELKEY_GENERAL, "settingstreeitem_generalwindow");
		root.add(generalTreeItem);
		contentPanel.add(SettingsPanel.PANELKEY_GENERAL, generalPanel);
		settingsPanels.add(generalPanel);

		// Consumers
		SettingsPanel consumersPanel = new ConsumerSettingsPanel();
		SettingsTreeItem consumerTreeItem = new SettingsTreeItem(SettingsPanel.PANELKEY_CONSUMER, "settingstreeitem_consumerwindow");
		root.add(consumerTreeItem);
		contentPanel.add(SettingsPanel.PANELKEY_CONSUMER, consumersPanel);
		settingsPanels.add(consumersPanel);

		// Topics
		SettingsPanel topicPanel = new TopicsSettingsPanel();
		SettingsTreeItem topicTreeItem = new SettingsTreeItem(SettingsPanel.PANELKEY_TOPIC, "settingstreeitem_topicwindow");
		root.add(topicTreeItem);
		contentPanel.add(SettingsPanel.PANELKEY_TOPIC, topicPanel);
		settingsPanels.add(topicPanel);

		// Visualization
		SettingsPanel visualizationPanel = new VisualizationSettingsPanel();
		SettingsTreeItem visualizationTreeItem = new SettingsTreeItem(SettingsPanel.PANELKEY_VISUALIZATION, "commonui_visualization");
		root.add(visualizationTreeItem);
		contentPanel.add(SettingsPanel.PANELKEY_VISUALIZATION, visualizationPanel);
		settingsPanels.add(visualizationPanel);

		// Schema
		SettingsPanel schemaPanel = new SchemaSettingsPanel();
		SettingsTreeItem schemaTreeItem = new SettingsTreeItem(SettingsPanel.PANELKEY_SCHEMA, "commonui_schema");
		root.add(schemaTreeItem);
		contentPanel.add(SettingsPanel.PANELKEY_SCHEMA, schemaPanel);
		settingsPanels.add(schemaPanel);

		// JSON
		SettingsPanel jsonPanel = new JsonSettingsPanel();
		SettingsTreeItem jsonTreeItem = new SettingsTreeItem(SettingsPanel.PANELKEY_JSON, "commonui_json");
		root.add(jsonTreeItem);
		contentPanel.add(SettingsPanel.PANELKEY_JSON, jsonPanel);
		settingsPanels.add(jsonPanel);

		// XML
		SettingsPanel xmlPanel = new XmlSettingsPanel();
		SettingsTreeItem xmlTreeItem = new SettingsTreeItem(SettingsPanel.PANELKEY_XML, "commonui_xml");
		root.add(xmlTreeItem);
		contentPanel.add(SettingsPanel.PANELKEY_XML, xmlPanel);
		settingsPanels.add(xmlPanel);

		// Logging
		SettingsPanel loggingPanel = new LoggingSettingsPanel();
		SettingsTreeItem loggingTreeItem = new SettingsTreeItem(SettingsPanel.PANELKEY_LOGGING, "settingspanel_general_logging");
		root.add(loggingTreeItem);
		contentPanel.add(SettingsPanel.PANELKEY_LOGGING, loggingPanel);
		settingsPanels.add(loggingPanel);

		// Escape
		getRootPane().registerKeyboardAction(
			event -> dispose(),
			KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true),
			JComponent.WHEN_IN_FOCUSED_WINDOW
		);

		((DefaultTreeModel)settingsTree.getModel()).nodeStructureChanged(root);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));

		okButton = new JButton(I18NHelper.getUIString("settingsdialog_okbutton"));
		cancelButton = new JButton(I18NHelper.getUIString("settingsdialog_cancelbutton"));

		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		cancelButton.addActionListener(event -> wantToExit());
		// OK goes through save(), which reports an exception from any panel in a message dialog.
		okButton.addActionListener(event -> save());

		JSplitPane splitPane = new SoloSplitPane(JSplitPane.HORIZONTAL_SPLIT, settingsTree, contentPanel);
		// The tree column starts 175 pixels wide, with a 3 pixel divider.
		splitPane.setDividerLocation(175);
		splitPane.setDividerSize(3);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(splitPane, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// When selectedPanel is null the General item is selected, which through valueChanged
		// shows its card; otherwise CardLayout shows its first added card, which is also General.
		if (selectedPanel == null) {
			settingsTree.setSelectionPath(new TreePath(generalTreeItem.getPath()));
		}
	}

	@Override
	public void valueChanged(TreeSelectionEvent event) {

		// Reads the path from the selection model; a cleared selection gives a null path and
		// leaves the shown card unchanged.
		TreePath path = settingsTree.getSelectionModel().getSelectionPath();
		DefaultMutableTreeNode node = null;
		Object userObject = null;

		if (null != path) {
			node = (DefaultMutableTreeNode)path.getLastPathComponent();
		}

		if (null != node) {
			userObject = node.getUserObject();
		}

		// Only string user objects are used as card names, and they must equal a key passed to
		// contentPanel.add in init; for an unknown name CardLayout.show does nothing.
		if (userObject != null && userObject instanceof String) {

			String panelKey = (String)userObject;
			card.show(contentPanel, panelKey);
		}
	}

	/**
	 * Shared by Cancel and the end of a successful saveInt: stores the dialog state under
	 * "settings_dialog", then disposes.
	 */
	protected void wantToExit() {
		Environment.getEnv().getUserSettings().saveDialog("settings_dialog", this);
		dispose();
	}

	protected void save() {

		// saveInt closes the dialog before the user settings are written and editors refreshed; an
		// exception from any of the three steps is shown with the "settingsdialog_error_saving"
		// key.
		try {
			saveInt();
			Environment.getEnv().saveUserSettings();
			ConfigurableSyntaxTextArea.refreshOpenEditors();
		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex, "settingsdialog_error_saving");
		}
	}

	protected void saveInt() throws Exception {

		// Validation pass: the first check that throws aborts before any panel saves, and the
		// dialog stays open.
		Iterator<SettingsPanel> it = settingsPanels.iterator();
		while (it.hasNext()) {
			SettingsPanel temp = it.next();
			temp.check();
		}

		it = settingsPanels.iterator();

		// Panels record values through the shared settings; save() calls
		// Environment.saveUserSettings afterwards.
		while (it.hasNext()) {
			SettingsPanel temp = it.next();
			temp.save();
		}

		wantToExit();
	}
}
