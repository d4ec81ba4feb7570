/*
 * Shows the details of one ksqlDB table in four tabs: properties, fields, statistics and queries.
 * setTable clears every tab, fetches the table's details once and passes the same detail object to
 * each tab panel in turn. If fetching or filling fails, the error is logged and shown in a dialog,
 * and the tabs not yet reached stay cleared.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.KsqlStreamDetail;
import com.talribex.model.KsqlTable;
import com.talribex.ui.common.SoloTabbedPane;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KsqlTableContentPanel extends JPanel {

    private static final Logger LOG = LoggerFactory.getLogger(KsqlTableContentPanel.class);

    protected Frame parentFrame;
    protected BrowserPanel browserPanel;
    protected KsqlTable table;
    
    protected KsqlTablePropertiesPanel propertiesPanel;
    protected StreamFieldsPanel fieldsPanel;
    protected StreamStatisticsPanel statisticsPanel;
    protected StreamQueriesPanel queriesPanel;
    
    /**
     * Tab titles are resolved once, when the class is loaded, so they use the localization active
     * at that time.
     */
    public final static String PROPERTIES = 
            I18NHelper.getUIString("servercontentpanel_properties_tab");
    public final static String FIELDS = 
            I18NHelper.getUIString("commonui_fields");
    public final static String STATISTICS = 
            I18NHelper.getUIString("commonui_statistics");
    public final static String QUERIES = 
            I18NHelper.getUIString("commonui_queries");

    public KsqlTableContentPanel(Frame parent, BrowserPanel browserPanel) {
        
        this.parentFrame = parent;
        this.browserPanel = browserPanel;
        
        init();
    }
    
    protected void init() {
        propertiesPanel = new KsqlTablePropertiesPanel();
        fieldsPanel = new StreamFieldsPanel();
        statisticsPanel = new StreamStatisticsPanel(browserPanel);
        queriesPanel = new StreamQueriesPanel(browserPanel);

        SoloTabbedPane tabbedPane = new SoloTabbedPane();
        tabbedPane.add(PROPERTIES, propertiesPanel);
        tabbedPane.add(FIELDS, fieldsPanel);
        tabbedPane.add(STATISTICS, statisticsPanel);
        tabbedPane.add(QUERIES, queriesPanel);
        
        setLayout(new BorderLayout());
        add(tabbedPane, BorderLayout.CENTER);
    }
    
    public void setTable(KsqlTable table) {
        this.table = table;
        
        // Clearing happens before the null check, so selecting no table empties all tabs.
        clear();
        
        if(table == null) {
            return;
        }
        
        try {
            // getDetails is called once, so every tab receives the same detail object.
            KsqlStreamDetail detail = table.getDetails();
            propertiesPanel.setDetail(detail);
            fieldsPanel.setDetail(detail);
            statisticsPanel.setDetail(detail);
            queriesPanel.setDetail(detail);
        } catch (Exception ex) {
            LOG.error("Error loading table details", ex);
            MessageDialog.showExceptionDialog(this, ex,
                    "commonui_error");
        }
        // Revalidation and repaint run even after a failure, so the cleared tabs are still
        // redrawn.
        revalidate();
        repaint();
    }

    private void clear() {
        propertiesPanel.clear();
        fieldsPanel.clear();
        statisticsPanel.clear();
        queriesPanel.clear();
    }

}
