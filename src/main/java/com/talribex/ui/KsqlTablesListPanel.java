/*
 * Lists the tables of a ksqlDB connection in the inherited filterable table, with refresh and
 * print tooltips and empty create and drop tooltips. setKsqlDB stores the connection and fetches
 * with reload false, while refreshObjectsInt fetches with reload true. The table format is
 * installed only when at least one table comes back; getEmptyTableFormat supplies one otherwise.
 */
package com.talribex.ui;

import ca.odell.glazedlists.TextFilterator;

import com.talribex.common.I18NHelper;
import com.talribex.common.KsqlDB;
import com.talribex.model.KsqlTable;
import com.talribex.ui.common.GenericContentListPanel;
import com.talribex.ui.common.SoloTableFormat;

import java.util.List;

import javax.swing.ImageIcon;

public class KsqlTablesListPanel extends GenericContentListPanel<KsqlTable> {
	
	private KsqlDB ksqlDB;
	
	public KsqlTablesListPanel(BrowserPanel browserPanel, ImageIcon refreshIcon, ImageIcon printIcon) {
		super(browserPanel, refreshIcon, printIcon, null, null);
		// Restricts the list to one contiguous block of selected cells.
		KsqlTableSelection.apply(this.table);
	}
	
	public void setKsqlDB(KsqlDB ksqlDB) throws Exception {
		// Compared by identity: passing the same KsqlDB again does nothing, even if its tables
		// have since changed.
		if (this.ksqlDB == ksqlDB) {
			return;
		}
		this.ksqlDB = ksqlDB;
		try {
			refreshObjects(false);
		} catch (Exception e) {
			// Forgetting the connection on failure lets a later call with the same KsqlDB retry
			// instead of being skipped by the identity check.
			this.ksqlDB = null;
			throw e;
		}
	}
	
	@Override
	protected boolean createInt() {
		return false;
	}

	@Override
	protected boolean dropInt() {
		return false;
	}
	
	@Override
	public void refreshObjectsInt() throws Exception {
		refreshObjects(true);
	}
	
	private void refreshObjects(boolean reload) throws Exception {
		// Clearing before the connection check leaves an empty list when there is no connection or
		// it is disconnected, and also when getTables throws.
		table.clear();
		if (this.ksqlDB == null || !this.ksqlDB.isConnected()) {
			return;
		}
		
		List<KsqlTable> objs = this.ksqlDB.getTables(reload);
		
		if (!objs.isEmpty()) {
			table.setTableFormat(new KsqlTableTableFormat());
		}

		table.clear();
		table.addAll(objs);
	}

	@Override
	public String getRefreshTooltip() {
		return I18NHelper.getUIString("ksqldbtablespanel_refresh_button_tooltip");
	}

	@Override
	public String getPrintTooltip() {
		return I18NHelper.getUIString("ksqldbtablespanel_print_button_tooltip");
	}

	@Override
	public String getDropTooltip() {
		return "";
	}
	
	@Override
	public String getCreateTooltip() {
		return "";
	}

	@Override
	public TextFilterator getFilterator() {
		return new TextFilterator() {
			public void getFilterStrings(List baseList, Object item) {
		        // Assumes every item being filtered is a KsqlTable; typed filter text is matched
		        // against all four displayed values.
		        KsqlTable ksqlTable = (KsqlTable) item;
				baseList.add(ksqlTable.getName());
				baseList.add(ksqlTable.getTopic());
				baseList.add(ksqlTable.getKeyFormat());
				baseList.add(ksqlTable.getValueFormat());
			}
		};
	}

	@Override
	public SoloTableFormat getEmptyTableFormat() {
		return new KsqlTableTableFormat();
	}

}
