/*
 * Lists every ksqlDB connection from the environment settings in a filterable table. Environment
 * add and remove events keep the table in step. Creating and dropping connections is delegated to
 * the main frame, and drop acts only when exactly one row is selected.
 */
package com.talribex.ui;

import ca.odell.glazedlists.TextFilterator;

import com.talribex.common.Environment;
import com.talribex.common.EnvironmentChangeAdapter;
import com.talribex.common.I18NHelper;
import com.talribex.common.KsqlDB;
import com.talribex.ui.common.GenericContentListPanel;
import com.talribex.ui.common.SoloTableFormat;

import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

/**
 * ksqlDB list panel.
 */

public class KsqlListPanel extends GenericContentListPanel<KsqlDB> {

	public KsqlListPanel(BrowserPanel browserPanel, ImageIcon refreshIcon, ImageIcon printIcon, ImageIcon addIcon, ImageIcon deleteIcon, List<JToggleButton> toggleButtons) {
		super(browserPanel, refreshIcon, printIcon, addIcon, deleteIcon, toggleButtons);

		KsqlTableSelection.apply(table);

		// The containsObject checks stop duplicate rows when an add event arrives for an object
		// already loaded, and ignore removals of objects the table does not hold.
		env.addChangeListener(new EnvironmentChangeAdapter() {

			@Override
			public void ksqlDBAdded(KsqlDB temp) {
				if (!table.containsObject(temp)) {
					table.addObject(temp);
				}
			}

			@Override
			public void ksqlDBRemoved(KsqlDB temp) {
				if (table.containsObject(temp)) {
					table.removeObject(temp);
				}
			}

		});

		// Registering the listener before the initial load means additions made after construction
		// still reach the table.
		refreshObjects();
	}

	@Override
	public SoloTableFormat getEmptyTableFormat() {
		return new KsqlTableFormat();
	}

	@Override
	protected boolean createInt() {
		return browserPanel.getMainFrame().createKsqlDB();
	}

	@Override
	public String getRefreshTooltip() {
		return I18NHelper.getUIString("ksqldbspanel_refresh_button_tooltip");
	}

	@Override
	public String getPrintTooltip() {
		return I18NHelper.getUIString("ksqldbspanel_print_button_tooltip");
	}

	@Override
	public String getDropTooltip() {
		return I18NHelper.getUIString("ksqldbspanel_drop_button_tooltip");
	}

	@Override
	public String getCreateTooltip() {
		return I18NHelper.getUIString("ksqldbspanel_add_cluster_button_tooltip");
	}

	@Override
	public TextFilterator getFilterator() {
		// Filtering matches on name, endpoint and key; the secret is never added, so typing it
		// matches no row.
		return (baseList, element) -> {
			KsqlDB temp = (KsqlDB) element;
			baseList.add(temp.getName());
			baseList.add(temp.getEndpoint());
			baseList.add(temp.getKey());
		};
	}

	@Override
	protected boolean dropInt() {

		List<KsqlDB> selection = table.getSelection();

		// With no selection or several selected rows, nothing is deleted and false is returned.
		if (selection.size() == 1) {
			KsqlDB selected = selection.get(0);
			return MainFrame.getInstance().deleteKsqlDB(selected);
		}

		return false;
	}

	@Override
	public void refreshObjectsInt() throws Exception {
		refreshObjects(true);
	}

	/**
	 * Clears the table and reads the configured connections. It sets a fresh table format only
	 * when there is at least one, so an empty list keeps the previous format. It then repopulates
	 * the table and selects the first row.
	 */
	public void refreshObjects(boolean reload) throws Exception {

		table.clear();
		List<KsqlDB> objs = Environment.getEnv().getKsqlDBSettings().getKsqlDBs();

		if (!objs.isEmpty()) {
			table.setTableFormat(new KsqlTableFormat());
		}

		table.clear();
		table.addAll(objs);

		table.selectFirstRow();
	}

}
