/*
 * Wraps one groups list panel in a single-tab pane titled by the localized title key and passes
 * the server connection on to it. A delete icon is supplied only for share and streams groups; for
 * any other type null is passed as the remove icon.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.ServerConnection;
import com.talribex.ui.common.SoloTabbedPane;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import org.apache.kafka.common.GroupType;

public class ConsumerGroupsContainerPanel extends JPanel {

    private final ConsumerGroupsListPanel groupsListPanel;

    public ConsumerGroupsContainerPanel(BrowserPanel browserPanel, GroupType groupType, String titleKey) {
        String title = I18NHelper.getUIString(titleKey);
        ImageIcon removeIcon = (groupType == GroupType.SHARE || groupType == GroupType.STREAMS)
                ? IconHelper.getDelete() : null;
        groupsListPanel = new ConsumerGroupsListPanel(browserPanel, groupType, title,
                IconHelper.getRefresh(), IconHelper.getPrint(), removeIcon);

        SoloTabbedPane tabbedPanel = new SoloTabbedPane();
        tabbedPanel.add(title, groupsListPanel);

        this.setLayout(new BorderLayout());
        this.add(tabbedPanel);
    }

    /**
     * Exceptions from loading the groups propagate to the caller unchanged.
     */
    public void setServerConnection(ServerConnection connection) throws Exception {
        groupsListPanel.setServerConnection(connection);
    }
}
