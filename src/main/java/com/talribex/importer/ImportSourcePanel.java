/*
 * Panel that shows a TopicTree in a scroll pane for choosing the import destination topic. save
 * passes the selected topic to the shared ImportSettings, which rebuilds its partition wrappers
 * when the topic differs, and it throws when no topic is selected.
 */
package com.talribex.importer;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.UserSettings;
import com.talribex.model.Topic;
import com.talribex.ui.common.TopicTree;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;

public class ImportSourcePanel extends JPanel{

	protected ImportSettings settings;
	protected UserSettings userSettings;
	protected TopicTree tree;

	public ImportSourcePanel(Frame parent, ImportSettings settings){
		this.settings = settings;
		userSettings = Environment.getEnv().getUserSettings();
		
		tree = new TopicTree(parent, new DefaultMutableTreeNode());
		
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("importdialog_destination_topic")));
		add(new JScrollPane(tree), BorderLayout.CENTER);
	}
	
	public void save() throws Exception{
		Topic topic = tree.getSelectedTopic();
		if (null == topic)
			throw I18NHelper.createException("importdialog_no_topic_selected");

		// This must run before ImportSettingsPanel.load, which reads the wrappers that this call
		// builds.
		settings.setTopic(topic); 
	}

	public void selectTopic(Topic topic) {
		tree.selectTopic(topic);
	}

}
