/*
 * Shows a schema registry subject in two tabs, properties and schema, and passes each new subject
 * to both child panels. setSubject stores the subject, updates both panels (the schema panel also
 * gets the optional version), and may switch to the schema tab by title. It then enables the
 * property controls only when a subject is set.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.Subject;
import com.talribex.ui.common.SoloTabbedPane;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JPanel;

@SuppressWarnings("serial")
public class SubjectContentPanel extends JPanel {
	
	private Subject subject = null;

	private SoloTabbedPane tabbedPane;
	private SubjectPropertiesPanel propertiesPanel;
	private SubjectSchemaPanel schemaPanel;

	/**
	 * The tab titles are resolved once, when the class loads, and are used later to find tabs by
	 * title.
	 */
	public static final String PROPERTIES = I18NHelper.getUIString("servercontentpanel_properties_tab");
	public static final String SCHEMA = I18NHelper.getUIString("commonui_schema");

	public SubjectContentPanel(Frame owner, BrowserPanel browserPanel) {
		init();
	}

	protected void init() {
		propertiesPanel = new SubjectPropertiesPanel();
		schemaPanel = new SubjectSchemaPanel();

		tabbedPane = new SoloTabbedPane();
		tabbedPane.add(PROPERTIES, propertiesPanel);
		tabbedPane.add(SCHEMA, schemaPanel);

		setLayout(new BorderLayout());
		add(tabbedPane, BorderLayout.CENTER);
	}

	public void setSubject(Subject subject) {
		// With a null version and a null tab title, the current tab stays selected.
		setSubject(subject, null, null);
	}

	public void setSubject(Subject subject, Integer version, String tabTitle) {
		this.subject = subject;
		propertiesPanel.setSubject(subject);
		schemaPanel.setSubject(subject, version);
		selectPanel(tabTitle);
		updateButtons();
		this.revalidate();
		this.repaint();
	}

	private void selectPanel(String panel) {
		if (panel == null) {
			return;
		}

		// Only the schema title, matched ignoring case, switches tabs. Any other title, including
		// the properties title, leaves the selection as it is.
		if (SCHEMA.equalsIgnoreCase(panel)) {
			tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(SCHEMA));
		}
	}

	protected void updateButtons() {
		boolean enabled = subject != null;
		propertiesPanel.updateButtons(enabled);
	}
}
