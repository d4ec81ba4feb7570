/*
 * Filterable, printable table of the streams of one KsqlDB instance, built on the generic content
 * list panel with create and drop turned off. Attaching an instance loads its streams with the
 * reload flag false, while refresh passes true. Both paths clear the table and refill it only when
 * the instance is connected.
 */
package com.talribex.ui;

import ca.odell.glazedlists.TextFilterator;

import com.talribex.common.I18NHelper;
import com.talribex.common.KsqlDB;
import com.talribex.model.KsqlStream;
import com.talribex.ui.common.GenericContentListPanel;
import com.talribex.ui.common.SoloTableFormat;

import java.util.List;

import javax.swing.ImageIcon;

public class KsqlStreamsListPanel extends GenericContentListPanel<KsqlStream> {

    private KsqlDB ksqlDB;
    
    public KsqlStreamsListPanel(BrowserPanel browserPanel, ImageIcon refreshIcon, 
            ImageIcon printIcon) {
        super(browserPanel, refreshIcon, printIcon, null, null);
        
        KsqlTableSelection.apply(table);
        setBooleanRenderer(KsqlStreamTableFormat.WINDOWED_COL);
        
    }

    public void setKsqlDB(KsqlDB ksqlDB) throws Exception {
        // Passing the same instance does nothing. If loading fails, the field is reset to null so
        // that a later call with the same instance retries instead of returning early.
        if(this.ksqlDB == ksqlDB) {
            return;
        }
        this.ksqlDB = ksqlDB;
        try {
            refreshObjects(false);
        } catch (Exception e) {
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
        // Clearing up front leaves the table empty when no connected instance is attached.
        table.clear();
         
        if (ksqlDB  != null && ksqlDB.isConnected()) {
            List<KsqlStream> objs = ksqlDB.getStreams(reload);
            
            if (!objs.isEmpty()) {
                // The table format is replaced only when streams exist. The boolean renderer is
                // then set again on the windowed column.
                table.setTableFormat(new KsqlStreamTableFormat());
                setBooleanRenderer(KsqlStreamTableFormat.WINDOWED_COL);
            }

            table.clear();
            table.addAll(objs);  
        }
    }

    @Override
    public String getRefreshTooltip() {
        return I18NHelper.getUIString("ksqldbstreamspanel_refresh_button_tooltip");   
    }

    @Override
    public String getPrintTooltip() {
        return I18NHelper.getUIString("ksqldbstreamspanel_print_button_tooltip");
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
        // Filter text matches the name, topic, key format and value format. The windowed flag is
        // not searchable.
        return (baseList, element) -> {
            KsqlStream temp = (KsqlStream) element;

            baseList.add(temp.getName());
            baseList.add(temp.getTopic());
            baseList.add(temp.getKeyFormat());
            baseList.add(temp.getValueFormat());
        };
    }

    @Override
    public SoloTableFormat getEmptyTableFormat() {
        return new KsqlStreamTableFormat();
    }
}
