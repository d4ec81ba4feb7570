/*
 * Lets the user pick the source topic from a topic tree that starts with an empty root node, and
 * writes the choice into the shared ExportSettings on save. selectTopic sets the tree's selection.
 */
package com.talribex.export;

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

public class ExportSourcePanel extends JPanel {
	protected ExportSettings settings;
	protected UserSettings userSettings;
	protected TopicTree tree;

	public ExportSourcePanel(Frame parent, ExportSettings settings) {
		this.settings = settings;
		userSettings = Environment.getEnv().getUserSettings();

		tree = new TopicTree(parent, new DefaultMutableTreeNode());

		setLayout(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("exportdialog_source_topic")));
		add(new JScrollPane(tree), BorderLayout.CENTER);
	}

	public void save() throws Exception {
		Topic topic = tree.getSelectedTopic();
		// Throws when nothing is selected, leaving the settings unchanged.
		if (null == topic)
			throw I18NHelper.createException("exportdialog_no_topic_selected");
		// Choosing the same topic again keeps its partition choices; a different topic resets them
		// all to included.
		settings.setTopic(topic);
	}

	public void selectTopic(Topic topic) {
		tree.selectTopic(topic);
	}

}
