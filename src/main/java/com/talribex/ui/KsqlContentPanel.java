/*
 * Shows and edits one ksqlDB connection as a set of tabs: a properties form with test, reconnect,
 * connect and update buttons, plus status, streams, tables, topics, queries and SQL tabs.
 * setKsqlDB binds a connection and fills the form, and updateButtons passes that connection on to
 * the child tabs. An environment listener reruns updateStatus, updateButtons and a deferred
 * tabChanged whenever the bound connection connects or disconnects. The form is editable only
 * while a connection is bound but not connected, and connecting offers to save unsaved edits
 * through updateKsqlDB first. Selecting a tab drives loading: tabChanged calls load on the
 * streams, tables, topics or queries tab that is shown.
 */
package com.talribex.ui;

import com.talribex.common.Environment;
import com.talribex.common.EnvironmentChangeAdapter;
import com.talribex.common.I18NHelper;
import com.talribex.common.KsqlDB;
import com.talribex.common.StringUtils;
import com.talribex.ui.common.SoloTabbedPane;
import com.talribex.ui.common.StringValidator;
import com.talribex.ui.common.ValidatingField;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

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
 * ksqlDB content panel.
 */

public class KsqlContentPanel extends JPanel {

	private static final Logger LOG = LoggerFactory.getLogger(KsqlContentPanel.class);

	/**
	 * Bound connection, null until setKsqlDB is called. While it is null, reconnect and connect
	 * return at once and updateButtons disables every button except none-bound-safe ones.
	 */
	private KsqlDB server = null;

	/** Dialog parent */
	protected Frame parentFrame;

	/** Tabs */
	protected SoloTabbedPane tabbedPane;

	/** Name */
	protected ValidatingField nameField;

	/** Endpoint */
	protected ValidatingField endpointField;

	/** Ping of the configured ksqlDB endpoint */
	protected JButton endpointPingButton;

	/** Key */
	protected ValidatingField keyField;

	/** Secret */
	protected JPasswordField secretField;

	/** Status panel */
	protected KsqlStatusPanel statusPanel;

	/** ksqlDB streams content panel */
	protected KsqlStreamsContentPanel streamsPanel;

	/** ksqlDB tables content panel */
	protected KsqlTablesContentPanel tablesPanel;

	/** ksqlDB topics content panel */
	protected KsqlTopicsContentPanel topicsPanel;

	/** ksqlDB persistent queries panel */
	protected KsqlQueriesContentPanel queriesPanel;

	/** ksqlDB SQL panel */
	protected KsqlSqlPanel sqlPanel;

	/** Browser panel */
	private final BrowserPanel browserPanel;

	/** Update button */
	protected JButton updateButton;

	/** Reconnect button */
	protected JButton reconnectButton;

	/** Connect button */
	protected JButton connectButton;

	/** Test button */
	protected JButton testButton;

	/** Tabs */
	public static final String PROPERTIES = I18NHelper.getUIString("servercontentpanel_properties_tab");
	/**
	 * Tab titles are read from the UI resource strings when the class loads. selectPanel matches
	 * its argument against these localized titles, so callers must pass the same strings, in any
	 * case.
	 */
	public static final String STATUS = I18NHelper.getUIString("commonui_status");
	public static final String STREAMS = I18NHelper.getUIString("commonui_streams");
	public static final String TABLES = I18NHelper.getUIString("commonui_tables");
	public static final String TOPICS = I18NHelper.getUIString("commonui_topics");
	public static final String QUERIES = I18NHelper.getUIString("commonui_queries");
	public static final String SQL = I18NHelper.getUIString("commonui_sql");

	/**
	 * Constructor
	 */

	public KsqlContentPanel(Frame parent, BrowserPanel browserPanel) {
		this.parentFrame = parent;
		this.browserPanel = browserPanel;
		try {
			// The listener compares by identity, so only events for the exact KsqlDB object bound
			// here refresh the panel; an equal but separate instance is ignored.
			Environment.getEnv().addChangeListener(new EnvironmentChangeAdapter() {

				@Override
				public void ksqlDBConnected(KsqlDB temp) {
					if (temp == server) {
						updateStatus();
						updateButtons();
						// The tab reload is queued on the Swing event thread with invokeLater
						// instead of being run inline inside the listener call.
						delayedTabChanged();
					}
				}

				@Override
				public void ksqlDBDisconnected(KsqlDB temp) {
					if (temp == server) {
						updateStatus();
						updateButtons();
						delayedTabChanged();
					}
				}

			});
			// init runs after the listener is registered. Any failure in either step is logged
			// rather than thrown, so the constructor always returns.
			init();
		} catch (Exception ex) {
			LOG.error("Error initializing ksqlDB content panel", ex);
		}
	}

	/**
	 * Initialize the panel
	 */
	protected void init() {

		// One constraints object is reused for every cell, so each add inherits whatever the
		// previous add left set. Rows that need different values reset gridwidth, fill, weightx or
		// insets explicitly.
		GridBagConstraints constraints = new GridBagConstraints();

		// General fields --------------------------------------------------

		JPanel generalPanel = new JPanel(new GridBagLayout());
		generalPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_general")));

		nameField = new ValidatingField(new StringValidator(1, 255, false));
		constraints.weightx = 1;
		constraints.weighty = 0.01;
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(2, 2, 2, 2);

		constraints.gridwidth = 1;
		generalPanel.add(new JLabel(I18NHelper.getUIString("addksqldbdialog_name_field")), constraints);
		// REMAINDER ends the row after this component, so the next label starts a new row.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		generalPanel.add(nameField, constraints);
		nameField.setToolTipText(I18NHelper.getUIString("addksqldbdialog_name_field_tooltip"));

		constraints.gridwidth = 1;
		generalPanel.add(new JLabel(I18NHelper.getUIString("addksqldbdialog_endpoint_field")), constraints);
		endpointField = new ValidatingField(new StringValidator(1, 255, false));

		// The endpoint field keeps gridwidth 1, leaving the rest of its row for the ping button.
		generalPanel.add(endpointField, constraints);

		// The supplier reads the endpoint text at click time, so the ping uses whatever is
		// currently typed, not the saved value.
		endpointPingButton = EndpointPingSupport.createPingButton(
				parentFrame,
				this,
				() -> endpointField.getText(),
				"addksqldbdialog_missing_endpoint"
		);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		// Filling only vertically with a small weight keeps the button at its natural width while
		// the endpoint field takes the spare horizontal space.
		constraints.fill = GridBagConstraints.VERTICAL;
		constraints.weightx = 0.01;
		constraints.insets = new Insets(1, 0, 4, 0);
		generalPanel.add(endpointPingButton, constraints);

		// Restores the settings changed for the ping button before the key row is laid out.
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(2, 2, 2, 2);
		constraints.gridwidth = 1;
		generalPanel.add(new JLabel(I18NHelper.getUIString("addksqldbdialog_key_field")), constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		keyField = new ValidatingField(new StringValidator(1, 255, true));
		generalPanel.add(keyField, constraints);

		constraints.gridwidth = 1;
		generalPanel.add(new JLabel(I18NHelper.getUIString("addksqldbdialog_secret_field")), constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		secretField = new JPasswordField();
		generalPanel.add(secretField, constraints);

		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		// This blank label has weighty 1, so it absorbs the extra vertical space and pushes the
		// fields to the top.
		generalPanel.add(new JLabel(" "), constraints);
		// Buttons ----------------------------------------------------------

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));

		testButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_testbutton"));
		reconnectButton = new JButton(I18NHelper.getUIString("servercontentpanel_reconnectbutton"));
		connectButton = new JButton(I18NHelper.getUIString("servercontentpanel_connectbutton"));
		updateButton = new JButton(I18NHelper.getUIString("servercontentpanel_updatebutton"));
		buttonPanel.add(testButton);
		buttonPanel.add(reconnectButton);
		buttonPanel.add(connectButton);
		buttonPanel.add(updateButton);

		testButton.addActionListener(e -> test());
		// Passing true shows a confirmation dialog after a successful save; connect calls
		// updateKsqlDB with false so no extra dialog appears there.
		updateButton.addActionListener(e -> updateKsqlDB(true));
		connectButton.addActionListener(e -> connect());
		reconnectButton.addActionListener(e -> reconnect());

		// Main content panel -----------------------------------------------

		JPanel propertiesPanel = new JPanel(new BorderLayout());
		propertiesPanel.add(generalPanel, BorderLayout.CENTER);
		propertiesPanel.add(buttonPanel, BorderLayout.SOUTH);

		// Tabs -------------------------------------------------------------

		tabbedPane = new SoloTabbedPane();
		tabbedPane.add(PROPERTIES, propertiesPanel);

		statusPanel = new KsqlStatusPanel();
		tabbedPane.add(STATUS, statusPanel);

		streamsPanel = new KsqlStreamsContentPanel(browserPanel);
		tabbedPane.add(STREAMS, streamsPanel);

		tablesPanel = new KsqlTablesContentPanel(browserPanel);
		tabbedPane.add(TABLES, tablesPanel);

		topicsPanel = new KsqlTopicsContentPanel(browserPanel);
		tabbedPane.add(TOPICS, topicsPanel);

		queriesPanel = new KsqlQueriesContentPanel(browserPanel);
		tabbedPane.add(QUERIES, queriesPanel);

		sqlPanel = new KsqlSqlPanel();
		tabbedPane.add(SQL, sqlPanel);

		// The listener is added after all tabs exist, so adding the tabs during construction never
		// triggers tabChanged or any load.
		tabbedPane.addChangeListener(e -> tabChanged());

		setLayout(new BorderLayout());
		add(tabbedPane, BorderLayout.CENTER);
	}

	private void delayedTabChanged() {
		SwingUtilities.invokeLater(this::tabChanged);
	}

	public void reconnect() {

		if (null == server) {
			return;
		}

		// After the disconnect, connect sees a disconnected server and opens the connection
		// dialog. It may first ask about unsaved form edits.
		try {
			server.disconnect();
			connect();
		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex, "serverscontentpanel_error_connecting");
		}
	}

	/**
	 * Compares name, endpoint, key and secret in that order and returns true at the first
	 * difference. For example, a form name "prod" against a saved "prod2" returns true without
	 * checking the other fields. Returns false when no connection is bound.
	 */
	private boolean isUpdated() {
		if (null == server) {
			return false;
		}

		if (!StringUtils.safeEquals(nameField.getText(), server.getName())) {
			return true;
		}

		if (!StringUtils.safeEquals(endpointField.getText(), server.getEndpoint())) {
			return true;
		}

		if (!StringUtils.safeEquals(keyField.getText(), server.getKey())) {
			return true;
		}

		return !StringUtils.safeEquals(secretField.getText(), server.getSecret());

	}

	public void connect() {

		if (null == server) {
			return;
		}

		// connect works as a toggle: a connected server is disconnected, and a disconnected one is
		// connected. Unsaved edits are checked only on the connect path.
		if (!server.isConnected() && isUpdated()) {
			int iSelection = JOptionPane.showConfirmDialog(
					this,
					I18NHelper.getUIString("ksqldbcontentpanel_updated_question"),
					I18NHelper.getUIString("serverscontentpanel_updated_question_title"),
					JOptionPane.YES_NO_CANCEL_OPTION
			);

			// Cancel aborts. No connects with the saved settings. Yes saves first and aborts if
			// the save fails. Closing the dialog returns CLOSED_OPTION, which matches neither test
			// and proceeds like No.
			if (iSelection == JOptionPane.CANCEL_OPTION) {
				return;
			}

			if ((iSelection == JOptionPane.YES_OPTION) && !updateKsqlDB(false)) {
				return;
			}
		}

		try {
			if (server.isConnected()) {
				// The wait cursor covers only the synchronous disconnect; the finally block
				// restores the default cursor on every path.
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				server.disconnect();
			} else {
				// The dialog stores any connection failure instead of throwing it. Rethrowing it
				// here routes it to the same error dialog as the disconnect path.
				AsyncConnectionDialog dialog = new AsyncConnectionDialog(MainFrame.getInstance());
				dialog.show(server);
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
	 * Validates the form, copies its four fields into the bound KsqlDB, then persists the
	 * settings. It returns false if validation or saving fails. Because the copy happens before
	 * the save, a failed save leaves the in-memory object holding the new values.
	 */
	public boolean updateKsqlDB(boolean showSuccessMessage) {

		try {
			check();
		} catch (Exception e) {
			// check builds its exception from a localized message key, so getMessage is already
			// readable text for the dialog.
			MessageDialog.showErrorDialog(this, e.getMessage(), "addksqldbdialog_error_updating_connection");
			return false;
		}

		server.setName(nameField.getText());
		server.setEndpoint(endpointField.getText());
		server.setKey(keyField.getText());
		server.setSecret(secretField.getText());

		try {
			// This persists all ksqlDB settings held by the environment, not only this connection.
			Environment.getEnv().saveKsqlDBSettings();
		} catch (Exception e) {
			MessageDialog.showExceptionDialog(this, e, "addksqldbdialog_error_updating_connection");
			return false;
		}

		if (showSuccessMessage) {
			MessageDialog.showMessageDialog(this, "ksqldbcontentpanel_server_updated", "ksqldbcontentpanel_server_updated_title");
		}

		return true;
	}

	protected void test() {
		try {
			// getKsqlDB builds a new object from the form, so the test uses the unsaved values and
			// leaves the bound connection untouched.
			ConnectionTestSupport.test(this, parentFrame, getKsqlDB());
		} catch (Exception ex) {
			LOG.info("Error testing ksqlDB connection", ex);
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
	}

	protected KsqlDB getKsqlDB() throws Exception {

		// Validation runs first, so no object is built from an invalid form.
		check();

		KsqlDB ret = new KsqlDB();
		ret.setName(nameField.getText());
		ret.setEndpoint(endpointField.getText());
		ret.setKey(keyField.getText());
		ret.setSecret(secretField.getText());

		return ret;
	}

	/**
	 * Checks the name first, then the endpoint, and throws for the first field that is all
	 * whitespace or fails its validator. For example, a name of "   " raises the missing-name
	 * error even if the endpoint is also empty. Key and secret are not checked.
	 */
	protected void check() throws Exception {
		String name = nameField.getText();
		String endpoint = endpointField.getText();

		if (StringUtils.allWhitespace(name) || !nameField.isValid()) {
			throw I18NHelper.createException("addksqldbdialog_missing_name");
		}
		if (StringUtils.allWhitespace(endpoint) || !endpointField.isValid()) {
			throw I18NHelper.createException("addksqldbdialog_missing_endpoint");
		}
	}

	private void updateFields(boolean editable) {
		nameField.setEditable(editable);
		endpointField.setEditable(editable);
		// The ping button follows the fields' editability, so pinging is possible only while the
		// form can be edited.
		endpointPingButton.setEnabled(editable);
		keyField.setEditable(editable);
		secretField.setEditable(editable);
	}

	/**
	 * Editing, test and update are enabled only when a connection is bound and disconnected.
	 * Reconnect is enabled only when connected. Connect is enabled whenever a connection is bound,
	 * and its label switches between connect and disconnect. The bound connection, or null, is
	 * also pushed to each child tab.
	 */
	protected void updateButtons() {

		boolean editable = (server != null) && !server.isConnected();

		reconnectButton.setEnabled((server != null) && (server.isConnected()));
		connectButton.setEnabled(server != null);
		testButton.setEnabled(editable);
		updateButton.setEnabled(editable);
		updateFields(editable);

		// These null checks let the method run even if init did not finish creating the tabs.
		if (streamsPanel != null) {
			streamsPanel.setKsqlDB(server);
		}

		if (tablesPanel != null) {
			tablesPanel.setKsqlDB(server);
		}

		if (topicsPanel != null) {
			topicsPanel.setKsqlDB(server);
		}

		if (queriesPanel != null) {
			queriesPanel.setKsqlDB(server);
		}

		if (sqlPanel != null) {
			sqlPanel.setKsqlDB(server);
		}

		if (server != null) {
			if (!server.isConnected()) {
				connectButton.setText(I18NHelper.getUIString("serverscontentpanel_connectbutton"));
			} else {
				connectButton.setText(I18NHelper.getUIString("serverscontentpanel_disconnectbutton"));
			}
		}
	}

	protected void updateStatus() {
		// When no connection is bound, null is passed so the status panel has nothing to show.
		statusPanel.setStatus(server == null ? null : server.getStatus());
	}

	public void setKsqlDB(KsqlDB server) {
		setKsqlDB(server, null);
	}

	public void setKsqlDB(KsqlDB server, String panel) {
		// Editability is computed from the argument before the field is assigned. updateButtons
		// recomputes it from the stored server a few lines later.
		boolean editable = (server != null) && !server.isConnected();

		this.server = server;
		updateFields(editable);

		// A null connection clears every field to an empty string.
		nameField.setText((server == null) ? "" : server.getName());
		endpointField.setText((server == null) ? "" : server.getEndpoint());
		keyField.setText((server == null) ? "" : server.getKey());
		secretField.setText((server == null) ? "" : server.getSecret());

		// This must run before selectPanel so the child tabs already hold the new connection when
		// a tab change makes them load.
		updateButtons();

		if (panel != null) {
			selectPanel(panel);
		}

		updateStatus();

		// Relayout and repaint are queued so they run after the changes above on the event thread.
		SwingUtilities.invokeLater(() -> {
			revalidate();
			repaint();
		});
	}

	/**
	 * Matching ignores case and uses the localized titles. Any unrecognized name falls back to the
	 * properties tab.
	 */
	private void selectPanel(String panel) {
		if (STREAMS.equalsIgnoreCase(panel)) {
			tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(STREAMS));
		} else if (TABLES.equalsIgnoreCase(panel)) {
			tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(TABLES));
		} else if (TOPICS.equalsIgnoreCase(panel)) {
			tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(TOPICS));
		} else if (QUERIES.equalsIgnoreCase(panel)) {
			tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(QUERIES));
		} else if (SQL.equalsIgnoreCase(panel)) {
			tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(SQL));
		} else if (STATUS.equalsIgnoreCase(panel)) {
			tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(STATUS));
		} else {
			tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(PROPERTIES));
		}
	}

	/**
	 * Only the streams, tables, topics and queries tabs are loaded here; properties, status and
	 * SQL are not. A load failure is shown in an error dialog, and the cursor is reset in every
	 * case.
	 */
	protected void tabChanged() {
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			if (tabbedPane.getSelectedComponent() == streamsPanel) {
				streamsPanel.load();
			}
			if (tabbedPane.getSelectedComponent() == tablesPanel) {
				tablesPanel.load();
			}
			if (tabbedPane.getSelectedComponent() == topicsPanel) {
				topicsPanel.load();
			}
			if (tabbedPane.getSelectedComponent() == queriesPanel) {
				queriesPanel.load();
			}
		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		} finally {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}
}
