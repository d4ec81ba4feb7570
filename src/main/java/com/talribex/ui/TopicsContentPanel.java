package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.ServerConnection;
import com.talribex.ui.common.SoloTabbedPane;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The panel shown for a Topics folder or topic folder in the navigation tree: the topics of the
 * connection as a list, and as a tree with their topic folders.
 */
public class TopicsContentPanel extends JPanel
{
    protected TopicsListPanel topicsListPanel;
    protected TopicsTreePanel topicsTreePanel;

    public TopicsContentPanel(BrowserPanel browserPanel)
    {
        topicsListPanel = new TopicsListPanel(browserPanel, IconHelper.getRefresh(), IconHelper.getPrint(),
                IconHelper.getAdd(), IconHelper.getDelete());
        topicsTreePanel = new TopicsTreePanel(browserPanel);

        SoloTabbedPane tabbedPane = new SoloTabbedPane();
        tabbedPane.add(I18NHelper.getUIString("commonui_topics"), topicsListPanel);
        tabbedPane.add(I18NHelper.getUIString("topicscontentpanel_folders"), topicsTreePanel);

        setLayout(new BorderLayout());
        add(tabbedPane);
    }

    public void setServerConnection(ServerConnection conn) throws Exception
    {
        // Both tabs get the same connection; if the list panel throws, the tree panel keeps its
        // old connection.
        topicsListPanel.setServerConnection(conn);
        topicsTreePanel.setServerConnection(conn);
    }

    /**
     * Selects the given object (a connection, topic folder or topic) in the tree.
     */
    public void selectObject(Object object)
    {
        // Goes through the tree tab only; the list tab's selection is not touched.
        topicsTreePanel.tree.selectObject(object);
    }
}
