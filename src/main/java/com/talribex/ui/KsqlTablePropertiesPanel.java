/*
 * Shows one ksqlDB stream-detail record as read-only text. Six fields are created through the
 * inherited addField with their label keys, and they sit under a titled general border above a
 * monospaced, scrollable statement area. The constructor builds the layout through init. setDetail
 * then fills every field from a KsqlStreamDetail, and clear blanks them all.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.KsqlStreamDetail;
import com.talribex.ui.common.UIUtils;
import com.talribex.ui.common.ValidatingField;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class KsqlTablePropertiesPanel extends KsqlPropertiesPanel {
	
	protected ValidatingField nameField;
	protected ValidatingField topicField;
	protected ValidatingField keyFormatField;
	protected ValidatingField valueFormatField;
	protected ValidatingField partitionsField;
	protected ValidatingField replicationField;
	/**
	 * Not editable; only setDetail and clear change its text.
	 */
	protected JTextArea statementArea;

	public KsqlTablePropertiesPanel() {
		init();
	}

	protected void init() {
		
		// One constraints object is passed to every addField call, so the weights, anchor, fill
		// and insets set below are what each of the six calls receives.
		GridBagConstraints constraints = new GridBagConstraints();

		JPanel generalPanel = new JPanel(new GridBagLayout());
		generalPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_general")));
		
		constraints.weightx = 1.0;
		constraints.weighty = 0.01;
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(2, 2, 2, 2);

		nameField= addField(generalPanel, constraints, "commonui_name");
		topicField = addField(generalPanel, constraints, "commonui_topic");
		keyFormatField= addField(generalPanel, constraints, "ksqldbstreamspanel_key_format");
		valueFormatField= addField(generalPanel, constraints, "ksqldbstreamspanel_value_format");
		partitionsField= addField(generalPanel, constraints, "commonui_partitions");
		replicationField= addField(generalPanel, constraints, "streamcontentpanel_replication");
		
		statementArea = new JTextArea();
		statementArea.setEditable(false);
		UIUtils.setMonospaceFont(statementArea);
		JPanel statementPanel = new JPanel(new BorderLayout());
		statementPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("streamcontentpanel_statement")));
		statementPanel.add(new JScrollPane(statementArea),BorderLayout.CENTER);

		// The general panel in NORTH keeps its preferred height, while the statement panel in
		// CENTER takes all remaining space when the panel is resized.
		setLayout(new BorderLayout());
		add(generalPanel,BorderLayout.NORTH);
		add(statementPanel,BorderLayout.CENTER);

    }
	
	public void setDetail(KsqlStreamDetail detail) {
		
		// Clearing first means a null detail leaves every field empty instead of still showing the
		// previous record.
		this.clear();
		
		if (null==detail) {
			return;
		}
		
		nameField.setText(detail.getName());
		topicField.setText(detail.getTopic());
		keyFormatField.setText(detail.getKeyFormat());
		valueFormatField.setText(detail.getValueFormat());
		// Partition and replication counts go through String.valueOf to become field text.
		partitionsField.setText(String.valueOf(detail.getPartitions()));
		replicationField.setText(String.valueOf(detail.getReplication()));
		statementArea.setText(detail.getStatement());
	}

	/**
	 * Sets all six fields and the statement area to the empty string; setDetail relies on this
	 * before filling.
	 */
	public void clear() {
		
		nameField.setText("");
		topicField.setText("");
		keyFormatField.setText("");
		valueFormatField.setText("");
		partitionsField.setText("");
		replicationField.setText("");
		statementArea.setText("");
	}

}
