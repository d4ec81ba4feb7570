/*
 * Shows the basic properties of one ksqlDB query. The id, type, state and consumer group sit as
 * fields in a titled general grid at the top, and the query's statement fills the rest in a
 * read-only monospace text area. setDetail clears every value first and then copies them from the
 * detail. A null detail therefore leaves every field blank, and a new detail never shows stale
 * values from the previous one.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.KsqlQueryDetail;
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

/**
 * Panel for some basic properties of a ksqlDB query.
 */
public class KsqlQueryPropertiesPanel extends KsqlPropertiesPanel
{
	protected ValidatingField idField;
	protected ValidatingField typeField;
	protected ValidatingField stateField;

	protected ValidatingField consumerGroupField;

	protected JTextArea statementArea;
		
	public KsqlQueryPropertiesPanel()
	{
		init();
	}
	
	/**
	 * Initialize all the field containers, labels and layout.
	 */
	protected void init()
	{
		// One constraints object is configured here and passed to every addField call below.
		GridBagConstraints constraints = new GridBagConstraints();

		JPanel generalPanel = new JPanel(new GridBagLayout());
		generalPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_general")));
		constraints.weightx = 1.0;
		constraints.weighty = .01;
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(2,2,2,2);
		// general values
		idField = addField(generalPanel,constraints,"commonui_id");
		typeField = addField(generalPanel,constraints,"commonui_type");
		stateField = addField(generalPanel,constraints,"commonui_state");
		consumerGroupField = addField(generalPanel,constraints, "ksqlquerycontentpanel_consumer_group");
		
		// text areas
		statementArea = createTextArea();
		
		// In BorderLayout the statement panel at CENTER takes all remaining space, while the
		// general panel at NORTH keeps its preferred height.
		setLayout(new BorderLayout());
		
		// general properties on the top
		add(generalPanel, BorderLayout.NORTH);
		// text fields in the center
		add(createTextPanel("streamcontentpanel_statement", statementArea), BorderLayout.CENTER);
	}
	
	/**
	 * Builds a text area that is read-only and monospaced, for showing statement text.
	 */
	private JTextArea createTextArea()
	{
		JTextArea area = new JTextArea();
		
		area.setEditable(false);
		UIUtils.setMonospaceFont(area);
		
		return area;
	}

	/**
	 * Wraps the area in a scroll pane under a titled border whose text is looked up from the given
	 * key.
	 */
	private JPanel createTextPanel(String titleKey,JTextArea area)
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString(titleKey)));
		panel.add(new JScrollPane(area), BorderLayout.CENTER);
		
		return panel;
	}
	
	/** 
	 * Fill the fields from the query detail. 
	 */
	public void setDetail(KsqlQueryDetail detail)
	{
		// Clearing first ensures a null detail, or a detail missing values, does not leave the
		// previous query's values on screen.
		clear();

		if(detail == null)
			return;
		
		idField.setText(detail.getId());
		typeField.setText(detail.getType());
		stateField.setText(detail.getState());
		// The consumer group field shows the detail's consumer group id.
		consumerGroupField.setText(detail.getConsumerGroupId());
			
		// statement
		statementArea.setText(detail.getStatementText());
	}
	
	/** 
	 * Reset all the values. 
	 */
	public void clear()
	{
		idField.setText("");
		typeField.setText("");
		stateField.setText("");
		
		consumerGroupField.setText("");
		
		// statement
		statementArea.setText("");
	}
}
