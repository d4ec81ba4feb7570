/*
 * Lists the queries that read from and write to one stream in a filterable table, with the full
 * text of the selected query shown in a read-only monospace area below it. setDetail stores the
 * stream detail and rebuilds the rows through refreshObjectsInt, which tags each query with a
 * localised read or write label; later refreshes rebuild from that same stored detail. Table
 * selection changes pass through selectionChanged to updateQueryText, which fills the preview.
 * Create and drop are switched off by returning false and empty tooltips.
 */
package com.talribex.ui;

import ca.odell.glazedlists.TextFilterator;

import com.talribex.common.I18NHelper;
import com.talribex.model.KsqlStreamDetail;
import com.talribex.model.KsqlStreamQuery;
import com.talribex.ui.common.GenericContentListPanel;
import com.talribex.ui.common.SoloTableFormat;
import com.talribex.ui.common.UIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

public class StreamQueriesPanel extends GenericContentListPanel<StreamQueryRow> {

    private KsqlStreamDetail detail;
    private JTextArea queryArea;

    public StreamQueriesPanel(BrowserPanel browserPanel) {
        super(browserPanel, IconHelper.getRefresh(), IconHelper.getPrint(), null, null);
        KsqlTableSelection.apply(table);
        initQueryPreview();
    }

    /**
     * Takes the component that the superclass placed in the BorderLayout CENTER, removes it, and
     * puts it back as the top half of a vertical split with the query area below. This needs the
     * superclass layout to be a BorderLayout; otherwise the cast throws a ClassCastException.
     */
    private void initQueryPreview() {
        queryArea = new JTextArea();
        queryArea.setEditable(false);
        UIUtils.setMonospaceFont(queryArea);

        BorderLayout layout = (BorderLayout) getLayout();
        Component tableComponent = layout.getLayoutComponent(BorderLayout.CENTER);
        remove(tableComponent);

        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                tableComponent, new JScrollPane(queryArea));
        // A resize weight of 0.3 gives the table 30% of any extra height and the query area 70%.
        splitPane.setResizeWeight(0.3);
        add(splitPane, BorderLayout.CENTER);
    }

    /**
     * After the rows are rebuilt, the first row is selected so the preview has a query to follow
     * without a click.
     */
    public void setDetail(KsqlStreamDetail detail) {
        this.detail = detail;
        refreshObjectsInt();
        table.selectFirstRow();
    }

    public void clear() {
        detail = null;
        table.clear();
        queryArea.setText("");
    }

    @Override
    protected void selectionChanged() {
        super.selectionChanged();
        updateQueryText();
    }

    @Override
    protected boolean createInt() {
        return false;
    }

    @Override
    protected boolean dropInt() {
        return false;
    }

    /**
     * The table and preview are cleared first, so a null detail leaves both empty. Read queries
     * are added before write queries, each under its localised role label; for example, 2 read
     * queries and 1 write query give three rows, and the first two carry the read label.
     */
    @Override
    public void refreshObjectsInt() {
        table.clear();
        queryArea.setText("");
        if (detail == null) {
            return;
        }
        List<StreamQueryRow> rows = new ArrayList<>();
        addQueries(rows, I18NHelper.getUIString("streamcontentpanel_read"), detail.getReadQueries());
        addQueries(rows, I18NHelper.getUIString("streamcontentpanel_write"), detail.getWriteQueries());
        table.addAll(rows);
    }

    @Override
    public String getRefreshTooltip() {
        return I18NHelper.getUIString("ksqldbqueriespanel_refresh_button_tooltip");
    }

    @Override
    public String getPrintTooltip() {
        return I18NHelper.getUIString("ksqldbqueriespanel_print_button_tooltip");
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
     * The role, id, state, type, sinks, sink topics and full query text are all handed to the text
     * filter, so a search can match text that appears only in the preview area.
     */
    @Override
    public TextFilterator getFilterator() {
        return (baseList, element) -> {
            StreamQueryRow row = (StreamQueryRow) element;
            baseList.add(row.getRole());
            baseList.add(row.getQuery().getId());
            baseList.add(row.getQuery().getState());
            baseList.add(row.getQuery().getQueryType());
            baseList.add(row.getQuery().getSinks());
            baseList.add(row.getQuery().getSinkTopics());
            baseList.add(row.getQuery().getQuery());
        };
    }

    @Override
    public SoloTableFormat getEmptyTableFormat() {
        return new StreamQueryTableFormat();
    }

    /**
     * Wraps every query in the list with the same role label; the list must not be null, because
     * the for loop dereferences it.
     */
    private void addQueries(List<StreamQueryRow> rows, String queryRole, List<KsqlStreamQuery> queries) {
        for (KsqlStreamQuery query : queries) {
            rows.add(new StreamQueryRow(queryRole, query));
        }
    }

    /**
     * When several rows are selected, only the first one is previewed, and an empty selection
     * blanks the area. The caret is moved back to 0 so a long query is shown from its start and
     * not scrolled to wherever setText left the caret.
     */
    private void updateQueryText() {
        List<StreamQueryRow> selection = getSelection();
        if (selection.isEmpty()) {
            queryArea.setText("");
            return;
        }
        queryArea.setText(selection.get(0).getQuery().getQuery());
        queryArea.setCaretPosition(0);
    }
}
