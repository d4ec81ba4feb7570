/*
 * Shows a list of topics that the caller supplies through setTopics; it never fetches topics
 * itself. A refresh only redisplays the stored list, and create and drop are turned off.
 */
package com.talribex.ui;

import ca.odell.glazedlists.TextFilterator;

import com.talribex.model.KafkaConnectConnectorTopic;
import com.talribex.ui.common.GenericContentListPanel;
import com.talribex.ui.common.SoloTableFormat;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

public class KafkaConnectConnectorTopicsPanel extends GenericContentListPanel<KafkaConnectConnectorTopic> {

    private List<KafkaConnectConnectorTopic> topics = new ArrayList<>();

    public KafkaConnectConnectorTopicsPanel(BrowserPanel browserPanel, ImageIcon refreshIcon, ImageIcon printIcon) {
        super(browserPanel, refreshIcon, printIcon, null, null);
    }

    public void setTopics(List<KafkaConnectConnectorTopic> topics) {
        // The incoming list is copied, so later changes to the caller's list do not affect the
        // table; null becomes an empty list.
        this.topics = topics == null ? new ArrayList<>() : new ArrayList<>(topics);
        table.clear();
        table.addAll(this.topics);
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
     * Reloads the table from the stored copy; it is only as current as the last call to setTopics.
     */
    @Override
    public void refreshObjectsInt() {
        table.clear();
        table.addAll(topics);
    }

    @Override
    public String getRefreshTooltip() {
        return "";
    }

    @Override
    public String getPrintTooltip() {
        return "";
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
        // The filter matches on the topic name only.
        return (baseList, element) -> {
            KafkaConnectConnectorTopic temp = (KafkaConnectConnectorTopic) element;
            baseList.add(temp.getName());
        };
    }

    @Override
    public SoloTableFormat getEmptyTableFormat() {
        return new KafkaConnectConnectorTopicTableFormat();
    }
}
