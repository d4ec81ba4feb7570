/*
 * Shows the statistics entries of one stream's detail in a filterable table that offers refresh
 * and print but no create or drop. setDetail stores the detail and loads its statistics, and a
 * refresh reloads from that same stored detail. clear drops the detail, so a later refresh leaves
 * the table empty. The columns come from StreamStatisticsTableFormat.
 */
package com.talribex.ui;

import ca.odell.glazedlists.TextFilterator;

import com.talribex.common.DateUtils;
import com.talribex.common.I18NHelper;
import com.talribex.model.KsqlStatistics;
import com.talribex.model.KsqlStreamDetail;
import com.talribex.ui.common.GenericContentListPanel;
import com.talribex.ui.common.SoloTableFormat;

public class StreamStatisticsPanel extends GenericContentListPanel<KsqlStatistics> {

    private KsqlStreamDetail detail;

    public StreamStatisticsPanel(BrowserPanel browserPanel) {
        super(browserPanel, IconHelper.getRefresh(), IconHelper.getPrint(), null, null);
        KsqlTableSelection.apply(table);
    }

    public void setDetail(KsqlStreamDetail detail) {
        this.detail = detail;
        refreshObjectsInt();
    }

    public void clear() {
        detail = null;
        table.clear();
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
    public void refreshObjectsInt() {
        table.clear();
        if (detail != null) {
            table.addAll(detail.getStatistics());
        }
    }

    @Override
    public String getRefreshTooltip() {
        return I18NHelper.getUIString("ksqldbstatisticspanel_refresh_button_tooltip");
    }

    @Override
    public String getPrintTooltip() {
        return I18NHelper.getUIString("ksqldbstatisticspanel_print_button_tooltip");
    }

    @Override
    public String getDropTooltip() {
        return "";
    }

    @Override
    public String getCreateTooltip() {
        return "";
    }

    /**
     * The filter includes the host, which has no column, so a search for a host name can match
     * rows whose visible cells do not show it. The value is turned into text, and the timestamp is
     * formatted the same way as in the timestamp column.
     */
    @Override
    public TextFilterator getFilterator() {
        return (baseList, element) -> {
            KsqlStatistics stat = (KsqlStatistics) element;
            baseList.add(stat.getHost());
            baseList.add(stat.getName());
            baseList.add(String.valueOf(stat.getValue()));
            baseList.add(DateUtils.dateString(stat.getTimestamp()));
        };
    }

    @Override
    public SoloTableFormat getEmptyTableFormat() {
        return new StreamStatisticsTableFormat();
    }
}
