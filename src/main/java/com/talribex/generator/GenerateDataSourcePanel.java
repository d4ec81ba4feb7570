/*
 * Swing panel with a topic tree for picking the topic that data is generated into; save writes the
 * choice into the shared GenerateDataSettings. The tree's current selection wins. The topic last
 * passed to selectTopic is the fallback when the tree has none.
 */
package com.talribex.generator;

import com.talribex.common.I18NHelper;
import com.talribex.model.Topic;
import com.talribex.ui.common.TopicTree;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Topic selection panel for the generate data dialog.
 *
 */
public class GenerateDataSourcePanel extends JPanel {
	private static final Logger LOG = LoggerFactory.getLogger(GenerateDataSourcePanel.class);

	private final GenerateDataSettings settings;
	private final TopicTree tree;
	/**
	 * Fallback for save when the tree has no selection.
	 */
	private Topic selectedTopic;

	public GenerateDataSourcePanel(Frame parent, GenerateDataSettings settings) {
		this.settings = settings;
		this.tree = new TopicTree(parent, new DefaultMutableTreeNode());
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("generatedatadialog_source_topic")));
		add(new JScrollPane(tree), BorderLayout.CENTER);
	}

	public void save() throws Exception {
		Topic topic = tree.getSelectedTopic();
		if (topic == null) {
			topic = selectedTopic;
		}
		// With no topic from either source, save throws a localized exception, logged as a
		// warning, and the settings are left unchanged.
		if (topic == null) {
			Exception ex = I18NHelper.createException("generatedatadialog_no_topic_selected");
			LOG.warn(ex.getMessage(), ex);
			throw ex;
		}
		settings.setTopic(topic);
	}

	public void selectTopic(Topic topic) {
		this.selectedTopic = topic;
		this.tree.selectTopic(topic);
	}
}
