package com.talribex.ui;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * A panel for the local schemas list view.
 */

public class LocalSubjectsContentPanel extends JPanel {

    private final LocalSubjectsListPanel subjectsListPanel;

    /**
     * Default constructor.
     *
     * @param browserPanel parent browser panel.
     */

    public LocalSubjectsContentPanel( BrowserPanel browserPanel) {
        ImageIcon refreshIcon = IconHelper.getRefresh();
        ImageIcon printIcon = IconHelper.getPrint();
        ImageIcon createIcon = IconHelper.getAdd();
        ImageIcon deleteIcon = IconHelper.getDelete();

        subjectsListPanel = new LocalSubjectsListPanel(
            browserPanel, refreshIcon, printIcon, createIcon, deleteIcon);

        setLayout( new BorderLayout());
        add( subjectsListPanel, BorderLayout.CENTER);
        // Fills the list at construction; load() repeats this on demand.
        subjectsListPanel.refreshObjects();
    }

    /**
     * Reloads the list of local subjects.
     */

    public void load() {
        subjectsListPanel.refreshObjects();
    }

}
