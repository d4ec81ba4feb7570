/*
 * Lists the topics of a ksqlDB connection, by name only, in the inherited filterable table, with
 * no create or drop tooltips. setKsqlDB keeps the connection and fetches topics with reload false;
 * refreshObjectsInt fetches with reload true. The topic format is installed only for a non-empty
 * result, and getEmptyTableFormat covers the empty case.
 */
package com.talribex.ui;

import ca.odell.glazedlists.TextFilterator;

import com.talribex.common.I18NHelper;
import com.talribex.common.KsqlDB;
import com.talribex.model.KsqlTopic;
import com.talribex.ui.common.GenericContentListPanel;
import com.talribex.ui.common.SoloTableFormat;

import java.util.List;

import javax.swing.ImageIcon;

public class KsqlTopicsListPanel extends GenericContentListPanel<KsqlTopic> {
	
	private KsqlDB ksqlDB;
	
	public KsqlTopicsListPanel(BrowserPanel browserPanel, ImageIcon refreshIcon, ImageIcon printIcon) {
		super(browserPanel, refreshIcon, printIcon, null, null);
		// Applies the same single-block cell selection used by the tables list.
		KsqlTableSelection.apply(this.table);
	}
	
	public void setKsqlDB(KsqlDB ksqlDB) throws Exception {
		// Identity check: the same KsqlDB instance is never fetched twice through this method.
		if (this.ksqlDB == ksqlDB) {
			return;
		}
		this.ksqlDB = ksqlDB;
		try {
			refreshObjects(false);
		} catch (Exception e) {
			// Dropping the stored connection after a failure makes the next call with that same
			// object attempt the fetch again.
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
		// Emptying the table first means a missing or disconnected KsqlDB, or a failing getTopics,
		// leaves no stale rows.
		table.clear();
		if (this.ksqlDB == null || !this.ksqlDB.isConnected()) {
			return;
		}
		
		List<KsqlTopic> objs = this.ksqlDB.getTopics(reload);
		
		if (!objs.isEmpty()) {
			table.setTableFormat(new KsqlTopicTableFormat());
		}

		table.clear();
		table.addAll(objs);
	}

	@Override
	public String getRefreshTooltip() {
		return I18NHelper.getUIString("topicspanel_refresh_groups_button_tooltip");
	}

	@Override
	public String getPrintTooltip() {
		return I18NHelper.getUIString("topicspanel_print_groups_button_tooltip");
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
		        // Expects every filtered item to be a KsqlTopic; only the name is searchable.
		        KsqlTopic topic = (KsqlTopic) item;
				baseList.add(topic.getName());
			}
		};
	}

	@Override
	public SoloTableFormat getEmptyTableFormat() {
		return new KsqlTopicTableFormat();
	}

}
