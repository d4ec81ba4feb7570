/*
 * Lists the brokers of one server connection in a table that allows multiple selection.
 * setServerConnection loads rows with getBrokers(false), while refreshObjectsInt reloads them with
 * getBrokers(true). An environment listener adds brokers that belong to the current connection and
 * removes deleted ones. After each load the controller column gets its boolean renderer again. A
 * context menu passes the selected brokers to the script generators of the main frame.
 */
package com.talribex.ui;

import ca.odell.glazedlists.TextFilterator;

import com.talribex.common.EnvironmentChangeAdapter;
import com.talribex.common.I18NHelper;
import com.talribex.model.Broker;
import com.talribex.model.ServerConnection;
import com.talribex.script.ScriptGeneratorContext;
import com.talribex.ui.common.GenericContentListPanel;
import com.talribex.ui.common.SoloTableFormat;

import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;

public class BrokersListPanel extends GenericContentListPanel<Broker>
{
    private ServerConnection conn;

    public BrokersListPanel(BrowserPanel browserPanel, ImageIcon refreshIcon, ImageIcon printIcon)
    {
        super(browserPanel, refreshIcon, printIcon, null, null);

        int controllerCol = BrokerTableFormat.CONTROLLER_COL;
        // The controller column holds Booleans from isController, so it gets a boolean renderer.
        setBooleanRenderer(controllerCol);

        env.addChangeListener(new EnvironmentChangeAdapter()
        {
            @Override
            public void brokerAdded(Broker broker)
            {
                // Only brokers whose connection equals the current one are added. The containment
                // check stops a broker that is already listed from appearing twice.
                if(broker.getServerConnection().equals(conn))
                {
                    if (table.containsObject(broker) == false)
                    {
                        table.addObject(broker);
                    }
                }
            }

            @Override
            public void brokerDeleted(Broker broker)
            {
                // Removal does not check the connection, so it acts on any listed broker that
                // matches.
                if(table.containsObject(broker))
                {
                    table.removeObject(broker);
                }
            }
        });
    }

    @Override
    protected int getSelectionMode()
    {
        // Multiple selection lets the context menu build scripts for several brokers at once.
        return ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
    }

    public String getRefreshTooltip()
    {
        return I18NHelper.getUIString("brokerspanel_refresh_groups_button_tooltip");
    }

    public String getPrintTooltip()
    {
        return I18NHelper.getUIString("brokerspanel_print_groups_button_tooltip");
    }
    
    public String getDropTooltip()
    {
        return "";
    }
    
    public String getCreateTooltip()
    {
        return "";
    }    

    public SoloTableFormat getEmptyTableFormat()
    {
        return new BrokerTableFormat();
    }

    /**
     * Returns a new BrokerTableFormat in every case. When a connection is set, the broker lookup
     * runs first, and any exception it throws propagates to the caller.
     */
    public SoloTableFormat getTableFormat() throws Exception
    {
        if(null != conn)
        {
            List objs = conn.getBrokers(false);
            if(objs.size() > 0)
            {
                new BrokerTableFormat();
            }
        }
        return new BrokerTableFormat();
    }

    protected boolean createInt()
    {
        return false;
    }

    protected boolean dropInt()
    {
        return false;
    }

    public TextFilterator getFilterator()
    {
        return new TextFilterator<Broker>()
        {
            public void getFilterStrings(List<String> baseList, Broker broker)
            {
                // Host and rack are added as they are. The counts go through addLong, which leaves
                // null ones out.
                baseList.add(broker.getHost());
                baseList.add(broker.getRack());
                addLong(baseList, broker.getLeaderCount());
                addLong(baseList, broker.getReplicaCount());
            }
        };
    }

    private static void addLong(List<String> baseList, Long value)
    {
        if (value != null)
        {
            baseList.add(value.toString());
        }
    }

    public void refreshObjectsInt() throws Exception
    {
        table.clear();

        if (conn != null)
        {
            // Refresh passes true, while setServerConnection passes false when it first loads the
            // same list.
            List<Broker> objs = conn.getBrokers(true);
            if(objs.size() > 0)
            {
                table.setTableFormat(new BrokerTableFormat());
            }
            table.clear();
            table.addAll(objs);
            int controllerCol = BrokerTableFormat.CONTROLLER_COL;
            // The renderer is set again after every load, in step with the constructor.
            setBooleanRenderer(controllerCol);
        }
    }

    public void setServerConnection(ServerConnection conn) throws Exception
    {
        // Passing the connection already held returns at once, keeping the current rows and
        // selection without a new lookup.
        if (this.conn == conn)
        {
            return;
        }

        this.conn = conn;
        // Clearing before the null check means switching to a null connection leaves an empty
        // table.
        table.clear();
                
        if(conn != null)
        {
            List<Broker> objs = conn.getBrokers(false);
            if(objs.size() > 0)
            {
                table.setTableFormat(new BrokerTableFormat());
            }
            table.clear();
            table.addAll(objs);   
            int controllerCol = BrokerTableFormat.CONTROLLER_COL;
            setBooleanRenderer(controllerCol);            
        }

        // The first row is selected after every actual connection change, including a change to
        // null.
        table.selectFirstRow();
    }

    @Override
    protected void selectionChanged()
    {
        super.selectionChanged();
    }

    @Override
    protected void addContextMenuItems(JPopupMenu menu, List<Broker> selection)
    {
        // With an empty selection, no script item is added.
        if (selection.isEmpty())
        {
            return;
        }
        JMenuItem item = new JMenuItem(I18NHelper.getUIString("mainmenu_tools_kafka_cli_scripts"));
        // The listener captures the selection list passed to this method, so the scripts cover the
        // brokers selected when the menu was built.
        item.addActionListener(Event -> browserPanel.getMainFrame().generateScriptGenerators(ScriptGeneratorContext.forBrokers(selection)));
        menu.add(item);
    }
}
