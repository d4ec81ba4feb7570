/*
 * Puts a brokers list panel, built with refresh and print icons, as the only tab of a tabbed pane
 * that fills this panel. The connection is forwarded to the list panel.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.ServerConnection;
import com.talribex.ui.common.SoloTabbedPane;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * <p><b>Description:</b> The panel that appears under the Brokers folder in the
 * navigation tree.</p>
 */
public class BrokersContainerPanel extends JPanel
{
    private BrokersListPanel brokersListPanel;

    public BrokersContainerPanel(BrowserPanel browserPanel)
    {
        brokersListPanel = new BrokersListPanel(browserPanel, IconHelper.getRefresh(), IconHelper.getPrint());

        SoloTabbedPane tabbedPane = new SoloTabbedPane();
        tabbedPane.add(I18NHelper.getUIString("commonui_brokers"), brokersListPanel);

        setLayout(new BorderLayout());
        add(tabbedPane);
    }

    public void setServerConnection(ServerConnection conn) throws Exception
    {
        // Any exception from the list panel goes straight to the caller.
        brokersListPanel.setServerConnection(conn);
    }
}
