/*
 * Lists the Kafka Connect clusters configured in the environment in a filterable table and keeps
 * it in step with environment change events. A full refresh reads the configured list from the
 * Kafka Connect settings and rebuilds the table, while adds and removes arriving later are applied
 * one object at a time. Creation and deletion are delegated to the main frame, which reports
 * success as a boolean.
 */
package com.talribex.ui;

import ca.odell.glazedlists.TextFilterator;

import com.talribex.common.Environment;
import com.talribex.common.EnvironmentChangeAdapter;
import com.talribex.common.I18NHelper;
import com.talribex.common.KafkaConnect;
import com.talribex.ui.common.GenericContentListPanel;
import com.talribex.ui.common.SoloTableFormat;

import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

public class KafkaConnectClustersPanel extends GenericContentListPanel<KafkaConnect> {

    public KafkaConnectClustersPanel(BrowserPanel browserPanel, ImageIcon refreshIcon, ImageIcon printIcon, ImageIcon createIcon, ImageIcon dropIcon, List<JToggleButton> buttons) {
        super(browserPanel, refreshIcon, printIcon, createIcon, dropIcon, buttons);

        // register change listener
        env.addChangeListener(new EnvironmentChangeAdapter() {

            @Override
            public void kafkaConnectAdded(KafkaConnect temp) {
                // Checking membership first keeps a cluster already loaded by a refresh from
                // appearing twice, and makes a removal for an absent cluster a no-op.
                if (!KafkaConnectClustersPanel.this.table.containsObject(temp)) {
                    KafkaConnectClustersPanel.this.table.addObject(temp);
                }
            }

            @Override
            public void kafkaConnectRemoved(KafkaConnect temp) {
                if (KafkaConnectClustersPanel.this.table.containsObject(temp)) {
                    KafkaConnectClustersPanel.this.table.removeObject(temp);
                }
            }
        });
        refreshObjects();
    }

    @Override
    public SoloTableFormat getEmptyTableFormat() {
        return new KafkaConnectTableFormat();
    }

    @Override
    protected boolean createInt() {
        return browserPanel.getMainFrame().createKafkaConnect();
    }

    public String getRefreshTooltip() {
        return I18NHelper.getUIString("kafkaconnectspanel_refresh_button_tooltip");
    }

    public String getPrintTooltip() {
        return I18NHelper.getUIString("kafkaconnectspanel_print_button_tooltip");
    }

    public String getDropTooltip() {
        return I18NHelper.getUIString("kafkaconnectspanel_drop_button_tooltip");
    }

    public String getCreateTooltip() {
        return I18NHelper.getUIString("kafkaconnectspanel_add_cluster_button_tooltip");
    }

    public TextFilterator getFilterator() {
        // Text filtering matches on name, endpoint and key, so typing part of an endpoint finds
        // its cluster.
        return (baseList, element) -> {
            KafkaConnect temp = (KafkaConnect) element;
            baseList.add(temp.getName());
            baseList.add(temp.getEndpoint());
            baseList.add(temp.getKey());
        };
    }

    @Override
    protected boolean dropInt() {
        List<KafkaConnect> selection = this.table.getSelection();
        // Deletes only when exactly one row is selected; with none or several selected nothing is
        // deleted and false is returned.
        if (selection.size() == 1) {
            KafkaConnect selected = selection.get(0);
            if (MainFrame.getInstance().deleteKafkaConnect(selected))
                return true;
        }
        return false;
    }

    @Override
    public void refreshObjectsInt() throws Exception {
        // Every refresh through the base panel reloads from the environment settings.
        refreshObjects(true);
    }

    public void refreshObjects(boolean reload) throws Exception {
        this.table.clear();

        List<KafkaConnect> objs = Environment.getEnv().getKafkaConnectSettings().getKafkaConnects();

        // A fresh table format is installed only when there is data; with an empty list the table
        // keeps its current format and simply ends up empty.
        if (!objs.isEmpty()) {
            this.table.setTableFormat(new KafkaConnectTableFormat());
        }

        this.table.clear();
        this.table.addAll(objs);
        // With three configured clusters, the table ends with three rows and the first one
        // selected.
        this.table.selectFirstRow();
    }
}
