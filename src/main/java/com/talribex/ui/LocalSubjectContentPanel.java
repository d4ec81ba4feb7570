package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.LocalSubject;
import com.talribex.ui.common.SoloTabbedPane;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JPanel;

/**
 * User interface component displaying offline subject.
 */

public class LocalSubjectContentPanel extends JPanel {

    private LocalSubject subject;
    private SoloTabbedPane tabbedPane;
    private LocalSubjectPropertiesPanel propertiesPanel;
    private LocalSubjectSchemaPanel schemaPanel;

    /** Tab name displaying subject properties. */

    public static final String PROPERTIES = I18NHelper.getUIString( "servercontentpanel_properties_tab");

    /** Tab name displaying subject schema. */

    public static final String SCHEMA = I18NHelper.getUIString( "commonui_schema");

    /**
     * Default constructor.
     *
     * @param parent reference to java.awt.Frame instance.
     *
     * @param browserPanel reference to browser panel.
     */

    public LocalSubjectContentPanel( Frame parent, BrowserPanel browserPanel) {
        // The parent and browserPanel arguments are not used.
        init();
    }

    /**
     * Initializes user interface.
     */

    private void init() {
        propertiesPanel = new LocalSubjectPropertiesPanel();
        schemaPanel = new LocalSubjectSchemaPanel();

        tabbedPane = new SoloTabbedPane();
        tabbedPane.add( PROPERTIES, propertiesPanel);
        tabbedPane.add( SCHEMA, schemaPanel);

        setLayout( new BorderLayout());
        add( tabbedPane, BorderLayout.CENTER);
    }

    /**
     * Sets current subject to be displayed and refreshes the component.
     *
     * @param subject reference to subject to be displayed.
     */

    public void setSubject( LocalSubject subject) {
        setSubject( subject, null, null);
    }

    /**
     * Sets current subject to be displayed and refreshes the component.
     *
     * @param subject reference to subject to be displayed.
     *
     * @param schemaId optional schema version to be selected.
     *
     * @param selectedTab name of the selected tab.
     */

    public void setSubject( LocalSubject subject, Integer schemaId, String selectedTab) {
        this.subject = subject;

        // Both child panels accept null and then show empty content.
        propertiesPanel.setSubject( subject);
        schemaPanel.setSubject( subject, schemaId);

        // The schema tab is selected only when asked for; otherwise the current tab is kept. A
        // null tab never matches.
        if( SCHEMA.equalsIgnoreCase( selectedTab)) {
            tabbedPane.setSelectedIndex( tabbedPane.indexOfTab( SCHEMA));
        }

        revalidate();
        repaint();
    }


}
