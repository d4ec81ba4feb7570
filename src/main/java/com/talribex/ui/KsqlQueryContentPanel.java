/*
 * Shows one ksqlDB query's details in four tabs: properties, fields, topology and execution plan.
 * setQuery stores the query and clears every tab. It then fetches the query's detail once and
 * passes that same object to all four tab panels in turn. If fetching or filling throws, the error
 * is logged and shown in a dialog, and any tab not yet reached stays cleared. A null query leaves
 * all tabs empty.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.KsqlQuery;
import com.talribex.model.KsqlQueryDetail;
import com.talribex.ui.common.SoloTabbedPane;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tab panel for ksqlDB query details
 */
public class KsqlQueryContentPanel extends JPanel
{
	private static final Logger LOG = LoggerFactory.getLogger(KsqlQueryContentPanel.class);	
	
	protected Frame parentFrame;
	protected BrowserPanel browserPanel;
	protected KsqlQuery query;
	
	protected KsqlQueryPropertiesPanel propertiesPanel;
	protected KsqlQueryFieldsPanel fieldsPanel;
	protected KsqlQueryTopologyPanel topologyPanel;
	protected KsqlQueryExecutionPlanPanel executionPlanPanel;
	
	/**
	 * Tab titles are looked up once, when the class is initialized, and shared by every instance.
	 */
	public static final String PROPERTIES = I18NHelper.getUIString("servercontentpanel_properties_tab");
	public static final String FIELDS = I18NHelper.getUIString("commonui_fields");
	public static final String TOPOLOGY = I18NHelper.getUIString("ksqlquerycontentpanel_topology");
	public static final String EXECUTION_PLAN = I18NHelper.getUIString("ksqlquerycontentpanel_execution_plan");
	
	
	public KsqlQueryContentPanel(Frame parent, BrowserPanel browserPanel)
	{
		this.parentFrame = parent;
		this.browserPanel = browserPanel;
		
		init();
	}
	
	/**
	 * Initialize panel
	 */
	protected void init()
	{
		propertiesPanel = new KsqlQueryPropertiesPanel();
		fieldsPanel = new KsqlQueryFieldsPanel();
		topologyPanel = new KsqlQueryTopologyPanel();
		executionPlanPanel = new KsqlQueryExecutionPlanPanel();
		
		SoloTabbedPane tabbedPane = new SoloTabbedPane();
		tabbedPane.add(PROPERTIES,propertiesPanel);
		tabbedPane.add(FIELDS,fieldsPanel);
		tabbedPane.add(TOPOLOGY,topologyPanel);
		tabbedPane.add(EXECUTION_PLAN,executionPlanPanel);
		
		setLayout(new BorderLayout());
		add(tabbedPane, BorderLayout.CENTER);
	}
	
	public void setQuery(KsqlQuery query)
	{
		this.query = query;
		// Clearing before the null check means a null query still wipes the previous query's
		// values.
		clear();
		
		if(query == null)
		return;

		try
		{
			// Details are fetched a single time, so all four tabs show the same detail object.
			KsqlQueryDetail detail = query.getDetails();
			propertiesPanel.setDetail(detail);
			fieldsPanel.setDetail(detail);
			topologyPanel.setDetail(detail);
			executionPlanPanel.setDetail(detail);
		}
		catch(Exception ex)
		{
			LOG.error("Error loading query details",ex);
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
		
		// Revalidate and repaint also run after a caught failure, so tabs that were cleared or
		// only partly filled are redrawn.
		revalidate();
		repaint();
	}
	
	private void clear()
	{
		propertiesPanel.clear();
		fieldsPanel.clear();
		topologyPanel.clear();
		executionPlanPanel.clear();
	}
}
