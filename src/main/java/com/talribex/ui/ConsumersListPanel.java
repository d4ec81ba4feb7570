/*
 * Lists the consumers of one server connection in a table with refresh, print, drop and an active
 * toggle. setServerConnection loads the list with getConsumers(false), the refresh action reloads
 * with true, and the toggle reloads with false while changing which consumers pass the filter. An
 * environment listener adds consumers created on the shown connection and removes deleted ones.
 * Drop deletes a single selected consumer through the main frame, and the context menu opens
 * script generation for every selected consumer.
 */
package com.talribex.ui;

import ca.odell.glazedlists.TextFilterator;

import com.talribex.common.EnvironmentChangeAdapter;
import com.talribex.common.I18NHelper;
import com.talribex.model.Consumer;
import com.talribex.model.ServerConnection;
import com.talribex.script.ScriptGeneratorContext;
import com.talribex.ui.common.GenericContentListPanel;
import com.talribex.ui.common.SoloTableFormat;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;

/**
 * Simple list panel which lists consumers.
 */
public class ConsumersListPanel extends GenericContentListPanel<Consumer> {
	/**
	 * When selected, which is the initial state, every consumer is listed; when deselected only
	 * consumers whose isActive is true are listed.
	 */
	private final JToggleButton activeToggle;
	private ServerConnection conn;

	/**
	 * Constructor
	 *
	 * @param browserPanel
	 * @param refresh
	 * @param print
	 * @param drop
	 * @param extraButtons
	 */
	public ConsumersListPanel(BrowserPanel browserPanel, ImageIcon refresh, ImageIcon print, ImageIcon drop,
			List<JToggleButton> extraButtons) {
		super(browserPanel, refresh, print, null, drop, extraButtons);
		// The first extra button becomes the toggle, so callers must pass at least one.
		activeToggle = extraButtons.get(0);
		activeToggle.addActionListener(e -> toggleActive());
		activeToggle.setToolTipText(I18NHelper.getUIString("consumerspanel_toggle_active"));
		activeToggle.setSelected(true);

		env.addChangeListener(new EnvironmentChangeAdapter() {
			@Override
			public void consumerAdded(Consumer temp) {
				// Only consumers on the connection being shown are added, and the containment
				// check keeps a repeated event from creating a duplicate row.
				if (temp.getServerConnection().equals(conn)) {
					if (!table.containsObject(temp)) {
						table.addObject(temp);
					}
				}
			}

			@Override
			public void consumerDeleted(Consumer temp) {
				// Deletions need no connection check: only consumers already in the table are
				// removed.
				if (table.containsObject(temp)) {
					table.removeObject(temp);
				}
			}
		});
	}

	@Override
	protected int getSelectionMode() {
		return 2;
	}

	private void toggleActive() {
		try {
			// Re-filters with false instead of forcing a reload; failures show only the exception
			// message.
			refreshObjects(false);
		} catch (Exception ex) {
			MessageDialog.showErrorDialog(this, ex.getMessage(), "commonui_error");
		}
	}

	@Override
	public String getRefreshTooltip() {
		return I18NHelper.getUIString("consumerspanel_refresh_groups_button_tooltip");
	}

	@Override
	public String getPrintTooltip() {
		return I18NHelper.getUIString("consumerspanel_print_groups_button_tooltip");
	}

	@Override
	public String getDropTooltip() {
		return I18NHelper.getUIString("consumerspanel_drop_button_tooltip");
	}

	@Override
	public String getCreateTooltip() {
		return "";
	}

	@Override
	public SoloTableFormat getEmptyTableFormat() {
		return new ConsumerTableFormat();
	}

	/**
	 * How to handle column formatting.
	 *
	 * @return
	 */
	public SoloTableFormat getTableFormat() throws Exception {
		// Both branches return a new ConsumerTableFormat; with a connection set,
		// getConsumers(false) is still called and any exception from it propagates.
		if (null != conn) {
			List<Consumer> objs = conn.getConsumers(false);
			if (!objs.isEmpty()) {
				return new ConsumerTableFormat();
			}
		}
		return new ConsumerTableFormat();
	}

	@Override
	protected boolean createInt() {
		return false;
	}

	@Override
	protected boolean dropInt() {
		List<Consumer> selection = table.getSelection();
		// Only a single selection is dropped; with several selected consumers this returns false
		// without deleting.
		if (selection.size() == 1) {
			Consumer consumer = selection.get(0);
			// True is returned only when the main frame reports the deletion done.
			if (MainFrame.getInstance().deleteConsumer(consumer)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public TextFilterator getFilterator() {
		return new TextFilterator<Consumer>() {
			@Override
			public void getFilterStrings(List<String> base, Consumer temp) {
				// Filter text can match the name, the state or the topics string.
				base.add(temp.getName());
				base.add(temp.getState());
				base.add(temp.getTopicsCsv());
			}
		};
	}

	@Override
	public void refreshObjectsInt() throws Exception {
		refreshObjects(true);
	}

	/**
	 * Refreshes the consumers list.
	 */
	public void refreshObjects(boolean refresh) throws Exception {
		table.clear();
		if (conn != null) {
			List<Consumer> objs = getConsumers(refresh);
			if (!objs.isEmpty()) {
				table.setTableFormat(new ConsumerTableFormat());
			}
			table.clear();
			table.addAll(objs);
			table.selectFirstRow();
		}
	}

	private List<Consumer> getConsumers(boolean refresh) throws Exception {
		List<Consumer> consumers = conn.getConsumers(refresh);
		if (activeToggle.isSelected()) {
			return consumers;
		}

		// For example, three consumers with one active give a single row while the toggle is
		// deselected.
		List<Consumer> results = new ArrayList<>();
		for (Consumer consumer : consumers) {
			if (consumer.isActive()) {
				results.add(consumer);
			}
		}
		return results;
	}

	/**
	 * Set server connection to be displayed.
	 *
	 * @param conn
	 * @throws Exception
	 */
	public void setServerConnection(ServerConnection conn) throws Exception {
		// The same connection object returns at once without reloading; the refresh action is the
		// way to reload it.
		if (this.conn == conn) {
			return;
		}
		this.conn = conn;
		table.clear();
		if (conn != null) {
			List<Consumer> objs = getConsumers(false);
			if (!objs.isEmpty()) {
				table.setTableFormat(new ConsumerTableFormat());
			}
			table.clear();
			table.addAll(objs);
		}
		// Runs even when the connection is null, when the table is empty.
		table.selectFirstRow();
	}

	@Override
	protected void selectionChanged() {
		super.selectionChanged();
	}

	@Override
	protected void addContextMenuItems(JPopupMenu popup, List<Consumer> selection) {
		// The item is offered for any non-empty selection, and the action uses the selection list
		// captured when the menu was built.
		if (selection.isEmpty()) {
			return;
		}

		JMenuItem miKafkaCLIScripts = new JMenuItem(I18NHelper.getUIString("mainmenu_tools_kafka_cli_scripts"));
		miKafkaCLIScripts.addActionListener(Event -> browserPanel.getMainFrame()
				.generateScriptGenerators(ScriptGeneratorContext.forConsumers(selection)));
		popup.add(miKafkaCLIScripts);
	}
}
