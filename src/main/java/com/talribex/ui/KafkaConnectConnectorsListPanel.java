/*
 * Shows the connectors of one KafkaConnect in a filterable table and lets the user create or
 * delete them through the generic list panel's refresh, print, create and drop buttons.
 * setKafkaConnect binds the panel to a connection and fills the table with reload set to false,
 * while the refresh hook fills it with reload set to true. Both paths go through refreshObjects,
 * which leaves the table empty whenever no connection is bound or the bound one is not connected.
 */
package com.talribex.ui;

import ca.odell.glazedlists.TextFilterator;

import com.talribex.common.I18NHelper;
import com.talribex.common.KafkaConnect;
import com.talribex.model.KafkaConnectConnector;
import com.talribex.ui.common.GenericContentListPanel;
import com.talribex.ui.common.SoloTableFormat;

import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class KafkaConnectConnectorsListPanel
    extends GenericContentListPanel<KafkaConnectConnector>
{
    /**
     * Connection whose connectors are listed; null means nothing is bound, and refreshObjects then
     * leaves the table empty.
     */
    private KafkaConnect kafkaConnect;

    public KafkaConnectConnectorsListPanel(final BrowserPanel browserPanel, final ImageIcon refreshIcon,
            final ImageIcon printIcon, final ImageIcon createIcon, final ImageIcon deleteIcon)
    {
        super(browserPanel, refreshIcon, printIcon, createIcon, deleteIcon);
    }

    public void setKafkaConnect(final KafkaConnect kafkaConnect)
        throws Exception
    {
        // Identity check: binding the same instance again returns at once without refilling the
        // table.
        if (this.kafkaConnect == kafkaConnect)
        {
            return;
        }
        this.kafkaConnect = kafkaConnect;
        try
        {
            // On failure the field is reset to null, so a later call with the same instance is not
            // skipped by the identity check above and gets another try.
            refreshObjects(false);
        }
        catch (Exception e)
        {
            this.kafkaConnect = null;
            throw e;
        }
    }

    @Override
    protected boolean createInt()
    {
        // The main frame does the actual creation; its boolean result is passed back to the base
        // panel as the outcome of the create action.
        return browserPanel.getMainFrame().createConnector(kafkaConnect);
    }

    @Override
    protected boolean dropInt()
    {
        final List<KafkaConnectConnector> selection = table.getSelection();

        // Only exactly one selected row can be deleted; zero or several selected rows return false
        // without any prompt.
        if (selection.size() != 1)
        {
            return false;
        }

        final KafkaConnectConnector connector = selection.get(0);
        final int iSelection = JOptionPane.showConfirmDialog(KafkaConnectConnectorsListPanel.this,
                I18NHelper.getUIString("kafkaconnectconnectorspanel_want_to_delete_connector", connector.getName()),
                I18NHelper.getUIString("kafkaconnectconnectorspanel_delete_question"), JOptionPane.YES_NO_OPTION);

        // Both NO and closing the dialog give a value other than YES_OPTION, so either one cancels
        // the delete.
        if (iSelection != JOptionPane.YES_OPTION)
        {
            return false;
        }

        try
        {
            // The success message appears only when delete returns true; a false result is
            // returned silently, and an exception is shown in a dialog and reported as false.
            final boolean deleted = connector.delete();

            if (deleted)
            {
                MessageDialog.showMessageDialog(KafkaConnectConnectorsListPanel.this,
                        "kafkaconnectconnectorspanel_delete_successful", "commonui_success");
            }

            return deleted;
        }
        catch (final Exception ex)
        {
            MessageDialog.showExceptionDialog(KafkaConnectConnectorsListPanel.this, ex, "commonui_error");
            return false;
        }
    }

    @Override
    public void refreshObjectsInt()
        throws Exception
    {
        // The refresh button asks the connection to reload its connectors, unlike the first fill
        // in setKafkaConnect, which passes false.
        refreshObjects(true);
    }

    private void refreshObjects(final boolean reload)
        throws Exception
    {
        // Cleared first, so an absent or disconnected connection leaves an empty table instead of
        // stale rows.
        table.clear();

        if ((kafkaConnect == null) || !kafkaConnect.isConnected())
        {
            return;
        }

        final List<KafkaConnectConnector> objs = kafkaConnect.getConnectors(reload);

        // The table format is replaced only when rows came back; an empty result keeps the current
        // format.
        if (!objs.isEmpty())
        {
            table.setTableFormat(new KafkaConnectConnectorTableFormat());
        }

        table.clear();
        table.addAll(objs);
    }

    @Override
    public String getRefreshTooltip()
    {
        return I18NHelper.getUIString("kafkaconnectconnectorspanel_refresh_button_tooltip");
    }

    @Override
    public String getPrintTooltip()
    {
        return I18NHelper.getUIString("kafkaconnectconnectorspanel_print_button_tooltip");
    }

    @Override
    public String getDropTooltip()
    {
        return I18NHelper.getUIString("kafkaconnectconnectorspanel_drop_button_tooltip");
    }

    @Override
    public String getCreateTooltip()
    {
        return I18NHelper.getUIString("kafkaconnectconnectorspanel_add_button_tooltip");
    }

    @Override
    public TextFilterator getFilterator()
    {
        // Each row's filter text is its name, class name and connector type, so a typed filter
        // matches on any of the three.
        return (baseList, element) ->
        {
            final KafkaConnectConnector temp = (KafkaConnectConnector) element;
            baseList.add(temp.getName());
            baseList.add(temp.getClassName());
            baseList.add(temp.getConnectorType());
        };
    }

    @Override
    public SoloTableFormat getEmptyTableFormat()
    {
        return new KafkaConnectConnectorTableFormat();
    }
}
