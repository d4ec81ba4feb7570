/*
 * Tab pane whose tab removal first asks MainFrame for approval.
 */
package com.talribex.ui;

import java.awt.Component;

import javax.swing.JTabbedPane;

public class MainTabbedPane extends JTabbedPane {

    private final MainFrame mainFrame;

    public MainTabbedPane(MainFrame mainFrame) {
        this.mainFrame = mainFrame;
    }

    @Override
    public void removeTabAt(int index) {

        Component comp = this.getComponentAt(index);
        // A refusal from shouldClose leaves the tab and component as they are.
        if (!mainFrame.shouldClose(comp)) {
            return;
        }
        mainFrame.closeComponent(comp);
        super.removeTabAt(index);

    }

}
