package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.ServerConnection;
import com.talribex.ui.common.SoloTabbedPane;
import com.talribex.ui.common.UIUtils;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * <p><b>Description:</b> The panel that appears under the Consumers folder in the
 * navigation tree.</p>
 */
public class ConsumersContainerPanel extends JPanel
{
    private ConsumersListPanel consumersListPanel;
    private BrowserPanel browserPanel;
    private static final String CONSUMERS = I18NHelper.getUIString("commonui_consumers");
    
    /**
     * Constructor for the ConsumersContainerPanel class
     */
    public ConsumersContainerPanel(BrowserPanel browserPanel)
    {
        // A failure in init is only printed, so later calls to setServerConnection can hit a null
        // list panel.
        try
        {
            this.browserPanel = browserPanel;
            init();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the consumers tab.
     */
    protected void init()
    {
        ImageIcon refreshIcon = IconHelper.getRefresh();
        ImageIcon printIcon = IconHelper.getPrint();
        ImageIcon dropIcon = IconHelper.getDelete();

        List<JToggleButton> buttons = new ArrayList<>();
        // ConsumersListPanel reads index 0 as its active toggle, so the toggle must stay first.
        buttons.add(UIUtils.setQueryPanelButton(new JToggleButton(IconHelper.getSelectAll())));
        
        consumersListPanel = new ConsumersListPanel(browserPanel, refreshIcon, printIcon, dropIcon, buttons);

        SoloTabbedPane tabbedPane = new SoloTabbedPane();
        tabbedPane.add(CONSUMERS, consumersListPanel);

        setLayout(new BorderLayout());
        add(tabbedPane);
    }
    
    /**
     * Sets the serverConnection attribute of the ConsumersContainerPanel object
     *
     * @param conn The new serverConnection value
     * @throws Exception 
     */
    public void setServerConnection(ServerConnection conn) throws Exception
    {
        // The list panel ignores a connection that is already set.
        consumersListPanel.setServerConnection(conn);
    }
}
