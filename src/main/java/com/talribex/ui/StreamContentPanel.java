/*
 * Panel that shows one stream in four tabs: properties, fields, statistics and queries. setStream
 * clears every tab, fetches the stream's details once and hands the same detail object to each tab
 * panel. A failed fetch is logged and shown in an error dialog, leaving the tabs empty. Tab titles
 * are looked up once, when the class is loaded.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.KsqlStream;
import com.talribex.model.KsqlStreamDetail;
import com.talribex.ui.common.SoloTabbedPane;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Panel showing stream details.
 */
public class StreamContentPanel extends JPanel
{
	private static final Logger LOG = LoggerFactory.getLogger(StreamContentPanel.class);

	protected Frame parentFrame;
	protected BrowserPanel browserPanel;
	protected KsqlStream stream;
	protected StreamPropertiesPanel propertiesPanel;
	protected StreamFieldsPanel fieldsPanel;
	protected StreamStatisticsPanel statisticsPanel;
	/**
	 * Created by init and kept so setStream and clear can reach them; only the statistics and
	 * queries panels receive the browser panel.
	 */
	protected StreamQueriesPanel queriesPanel;

	public static final String PROPERTIES = I18NHelper.getUIString("servercontentpanel_properties_tab");
	public static final String FIELDS = I18NHelper.getUIString("commonui_fields");
	public static final String STATISTICS = I18NHelper.getUIString("commonui_statistics");
	public static final String QUERIES = I18NHelper.getUIString("commonui_queries");

	/**
	 * Initialise a new instance of the class.
	 *
	 * @param parent the parent frame
	 * @param browserPanel the browser panel
	 */
	public StreamContentPanel(Frame parent, BrowserPanel browserPanel)
	{
		parentFrame = parent;
		this.browserPanel = browserPanel;
		init();
	}

	/**
	 * Initialise the controls on the panel.
	 */
	protected void init()
	{
		propertiesPanel = new StreamPropertiesPanel();
		fieldsPanel = new StreamFieldsPanel();
		statisticsPanel = new StreamStatisticsPanel(browserPanel);
		queriesPanel = new StreamQueriesPanel(browserPanel);

		SoloTabbedPane tabbedPane = new SoloTabbedPane();

		// Tabs appear in the order they are added.
		tabbedPane.add(PROPERTIES, propertiesPanel);
		tabbedPane.add(FIELDS, fieldsPanel);
		tabbedPane.add(STATISTICS, statisticsPanel);
		tabbedPane.add(QUERIES, queriesPanel);

		setLayout(new BorderLayout());
		add(tabbedPane, BorderLayout.CENTER);
	}

	/**
	 * Set the stream to display on the panel.
	 *
	 * @param stream the stream to display
	 */
	public void setStream(KsqlStream stream)
	{
		this.stream = stream;
		// Clearing first means a null stream, or one whose details fail to load, leaves no data
		// from the previous stream.
		clear();
		if (stream == null)
		{
			// Returns before revalidate and repaint; only the tab panels' own clear calls update
			// the display.
			return;
		}

		try
		{
			// Details are fetched once here and shared by all four tabs.
			KsqlStreamDetail detail = stream.getDetails();

			propertiesPanel.setDetail(detail);
			fieldsPanel.setDetail(detail);
			statisticsPanel.setDetail(detail);
			queriesPanel.setDetail(detail);
		}
		catch (Exception ex)
		{
			LOG.error("Error loading stream details", ex);
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
		this.revalidate();
		this.repaint();
	}

	/**
	 * Clear the panels.
	 */
	private void clear()
	{
		propertiesPanel.clear();
		fieldsPanel.clear();
		statisticsPanel.clear();
		queriesPanel.clear();
	}
}
