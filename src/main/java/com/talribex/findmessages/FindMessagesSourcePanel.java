/*
 * Swing panel that shows a TopicTree in a titled scroll pane and, when save is called, writes the
 * chosen topic into the FindMessagesSettings passed to its constructor. A topic selected in the
 * tree wins; otherwise the topic last passed to selectTopic is used, and with neither a localized
 * exception is thrown.
 */
package com.talribex.findmessages;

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

public class FindMessagesSourcePanel extends JPanel {
	protected FindMessagesSettings settings;
	protected UserSettings userSettings;
	
	protected TopicTree tree;
	protected Topic selectedTopic;

	public FindMessagesSourcePanel(Frame parent, FindMessagesSettings settings) {
		this.settings = settings;
		this.userSettings = Environment.getEnv().getUserSettings();
		this.tree = new TopicTree(parent, new DefaultMutableTreeNode());
		
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("finddialog_source_topic")));
		add(new JScrollPane(tree), BorderLayout.CENTER);
	}

	public void save() throws Exception {
		Topic topic = tree.getSelectedTopic();
		if (null == topic) {
			topic = selectedTopic;
		}
		
		if (null == topic) {
			throw I18NHelper.createException("finddialog_no_topic_selected");
		}
		settings.setTopic(topic);
	}

	public void selectTopic(Topic topic) {
		// Kept as the fallback for save in case the tree reports no selection.
		selectedTopic = topic;
		tree.selectTopic(topic);
	}
}
