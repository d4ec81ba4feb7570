/*
 * Lists the queries of one ksqlDB connection in a filterable table built on
 * GenericContentListPanel. setKsqlDB stores the connection and fills the table without asking for
 * a reload. The refresh action fills it with a reload requested. Both paths go through
 * refreshObjects, which empties the table and, only for a connected instance, fetches the queries
 * and adds them.
 */
package com.talribex.ui;

import ca.odell.glazedlists.TextFilterator;

import com.talribex.common.I18NHelper;
import com.talribex.common.KsqlDB;
import com.talribex.model.KsqlQuery;
import com.talribex.ui.common.GenericContentListPanel;
import com.talribex.ui.common.SoloTableFormat;

import java.util.List;

import javax.swing.ImageIcon;

public class KsqlQueriesListPanel extends GenericContentListPanel<KsqlQuery>
{
	private KsqlDB ksqlDB;
	
	
	public KsqlQueriesListPanel(BrowserPanel browserPanel, ImageIcon refreshIcon,ImageIcon printIcon)
	{
		super(browserPanel,refreshIcon,printIcon, null, null);
		KsqlTableSelection.apply(table);
	}
	
	public void setKsqlDB(KsqlDB ksqlDB) throws Exception
	{
		// was this ksqlDB already set?
		if(this.ksqlDB == ksqlDB)
			return;
		
		this.ksqlDB = ksqlDB;

		try {
			refreshObjects(false);
		} catch (Exception e) {
			// Forgetting the connection on failure lets a later call with the same instance get
			// past the identity check above and try the load again, instead of returning early.
			this.ksqlDB = null;
			throw e;
		}
	}

	@Override
	protected boolean createInt()
	{
		return false;
	}
	
	@Override
	protected boolean dropInt()
	{
		return false;
	}

	@Override
	public void refreshObjectsInt() throws Exception
	{
		refreshObjects(true);
	}

	private void refreshObjects(boolean reload) throws Exception
	{
		// Clearing first leaves the table empty when the connection is null or disconnected.
		table.clear();
		
		if(ksqlDB != null && ksqlDB.isConnected())
		{			
			// get list of queries
			List<KsqlQuery> objs = ksqlDB.getQueries(reload);
			
			// The query format is installed only when at least one query came back; an empty
			// result keeps the format already set.
			if(!objs.isEmpty())
				table.setTableFormat(new KsqlQueryTableFormat());
			
			table.clear();
			table.addAll(objs);
		}
	}

	@Override
	public String getRefreshTooltip()
	{
		return I18NHelper.getUIString("ksqldbqueriespanel_refresh_button_tooltip");
	}
	
	@Override
	public String getPrintTooltip()
	{
		return I18NHelper.getUIString("ksqldbqueriespanel_print_button_tooltip");
	}
	
	@Override
	public String getDropTooltip()
	{
		return "";
	}

	@Override
	public String getCreateTooltip()
	{
		return "";
	}

	@Override
	public TextFilterator getFilterator()
	{
		// Filter text is matched against the query id, type and state, the same three values the
		// table shows as columns.
		return (baseList,temp) -> { KsqlQuery query = (KsqlQuery)temp; baseList.add(query.getId()); baseList.add(query.getQueryType());baseList.add(query.getState()); };
	}

	@Override
	public SoloTableFormat getEmptyTableFormat()
	{
		return new KsqlQueryTableFormat();
	}
}
