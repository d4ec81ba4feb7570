/*
 * Shows the quotas of one server connection in a table with create, delete and edit actions,
 * multi-row selection, and a text filter over user, client id, IP and the rate values.
 * setServerConnection stores the connection and loads getQuotas(false) when connected, and
 * refreshObjectsInt reloads with getQuotas(true). Create, edit and delete are handed to the main
 * frame with the stored connection. Edit and delete act only when exactly one row is selected, and
 * the edit button's enabled state follows that rule.
 */
package com.talribex.ui;

import ca.odell.glazedlists.TextFilterator;

import com.talribex.common.I18NHelper;
import com.talribex.model.Quota;
import com.talribex.model.ServerConnection;
import com.talribex.script.ScriptGeneratorContext;
import com.talribex.ui.common.GenericContentListPanel;
import com.talribex.ui.common.SoloTableFormat;

import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuotaListPanel extends GenericContentListPanel<Quota> {
    private static final Logger LOG = LoggerFactory.getLogger(QuotaListPanel.class);

    private ServerConnection conn;
    private JButton editButton;

    public QuotaListPanel(BrowserPanel browserPanel, ImageIcon refreshIcon, ImageIcon printIcon,
                          ImageIcon createIcon, ImageIcon deleteIcon, List<JButton> buttons) {
        super(browserPanel, refreshIcon, printIcon, createIcon, deleteIcon, buttons);
        
        // The first button of the list becomes the edit button, so the list must hold at least
        // one; it starts disabled until selectionChanged sees exactly one selected row.
        editButton = buttons.get(0);
        editButton.addActionListener(e -> edit());
        editButton.setToolTipText(I18NHelper.getUIString("quotaspanel_edit_button_tooltip"));
        editButton.setEnabled(false);
    }

    protected int getSelectionMode() {
        return ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
    }

    public String getRefreshTooltip() {
        return I18NHelper.getUIString("quotaspanel_refresh_button_tooltip");
    }

    public String getPrintTooltip() {
        return I18NHelper.getUIString("quotaspanel_print_button_tooltip");
    }

    @Override
    public String getDropTooltip() {
        return I18NHelper.getUIString("quotaspanel_delete_button_tooltip");
    }

    @Override
    public String getCreateTooltip() {
        return I18NHelper.getUIString("quotaspanel_add_button_tooltip");
    }

    public SoloTableFormat getEmptyTableFormat() {
        return new QuotaTableFormat();
    }

    @Override
    public TextFilterator getFilterator() {
        return (baseList, temp) -> {
            // getFilterator returns a raw TextFilterator, so the lambda's parameters are Object
            // and must be cast.
            Quota quota = (Quota) temp;
            List<String> list = (List<String>) baseList;

            list.add(quota.getUser());
            list.add(quota.getClientId());
            list.add(quota.getIp());

            // Rates are added only when non-null, as Double.toString text, for example 1048576.0,
            // so filtering matches that form.
            addDouble(list, quota.getProduceRate());
            addDouble(list, quota.getConsumeRate());
            addDouble(list, quota.getRequestPercentage());
            addDouble(list, quota.getControllerMutationRate());
            addDouble(list, quota.getConnectionCreationRate());
        };
    }

    private static void addDouble(List<String> baseList, Double value) {
        if (value != null) {
            baseList.add(value.toString());
        }
    }

    @Override
    protected boolean createInt() {
        return browserPanel.getMainFrame().createQuota(conn);
    }

    protected void edit() {
        try {
            List<Quota> selection = getSelection();

            if (selection.size() == 1) {
                // After a successful edit the list is reloaded and the first row selected; any
                // exception is logged and shown in a dialog on this panel.
                if (browserPanel.getMainFrame().editQuota(conn, selection.get(0))) {
                    refreshObjectsInt();
                    table.selectFirstRow();
                }
            }
        } catch (Exception ex) {
            LOG.error("Error editing quota", ex);
            MessageDialog.showExceptionDialog(this, ex, "commonui_error");
        }
    }

    @Override
    protected boolean dropInt() {
        // Multiple rows may be selected, but deletion acts only on a single selected quota and
        // returns true only when the main frame reports the deletion.
        List<Quota> selection = table.getSelection();

        if (selection.size() == 1) {
            Quota quota = selection.get(0);
            if (MainFrame.getInstance().deleteQuota(conn, quota)) {
                table.selectFirstRow();
                return true;
            }
        }
        return false;
    }

    @Override
    public void refreshObjectsInt() throws Exception {
        // Cleared before fetching, so if getQuotas throws the table stays empty; cleared again
        // once the format is set.
        table.clear();

        if (conn != null) {
            List<Quota> objs = conn.getQuotas(true);

            if (objs.size() > 0) {
                table.setTableFormat(new QuotaTableFormat());
            }

            table.clear();
            table.addAll(objs);
        }
    }

    public void setServerConnection(ServerConnection conn) throws Exception {
        // Stored even when not connected; the table then stays empty, but create, edit and delete
        // still pass this connection on.
        this.conn = conn;
        table.clear();

        if (conn != null && conn.isConnected()) {
            List<Quota> objs = conn.getQuotas(false);

            if (objs.size() > 0) {
                table.setTableFormat(new QuotaTableFormat());
            }

            table.clear();
            table.addAll(objs);
        }
    }

    @Override
    protected void selectionChanged() {
        // Edit is enabled exactly when one row is selected, before the base class handles the
        // change.
        editButton.setEnabled(getSelection().size() == 1);
        super.selectionChanged();
    }

    @Override
    protected void addContextMenuItems(JPopupMenu menu, List<Quota> selection) {
        // The script item is added only with a connection, a non-empty selection, and quota
        // support reported by ScriptGeneratorContext for that connection.
        if (conn == null || selection.isEmpty() || !ScriptGeneratorContext.supportsQuotas(conn)) {
            return;
        }
        JMenuItem item = new JMenuItem(I18NHelper.getUIString("mainmenu_tools_kafka_cli_scripts"));
        // The selection passed in when the menu was built is the one used for the scripts when the
        // item is clicked.
        item.addActionListener(event -> {
            browserPanel.getMainFrame().generateScriptGenerators(
                    ScriptGeneratorContext.forQuotas(conn, selection));
        });
        menu.add(item);
    }
}
