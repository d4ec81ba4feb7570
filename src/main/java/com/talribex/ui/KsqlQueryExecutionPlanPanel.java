/*
 * Shows a query detail's execution plan as read-only monospace text in a scroll pane. setDetail
 * always clears first, so a null detail leaves the area empty and no earlier plan is left behind.
 */
package com.talribex.ui;

import com.talribex.model.KsqlQueryDetail;
import com.talribex.ui.common.UIUtils;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Panel for ksqlDB query execution plan
 */
public class KsqlQueryExecutionPlanPanel extends JPanel
{
	protected JTextArea executionPlanArea;

	public KsqlQueryExecutionPlanPanel()
	{
		init();
	}
	
	/**
	 * Initialize panel
	 */
	protected void init()
	{
		executionPlanArea = new JTextArea();
		executionPlanArea.setEditable(false);
		UIUtils.setMonospaceFont(executionPlanArea);
		
		setLayout(new BorderLayout());
		add(new JScrollPane(executionPlanArea), BorderLayout.CENTER);
	}
	
	/*
	 * Set model for the tab panel.
	 */
	public void setDetail(KsqlQueryDetail detail)
	{
		clear();
		
		if(detail == null)
			return;

		executionPlanArea.setText(detail.getExecutionPlan());
	}
	
	/*
	 * Reset all the values.
	 */
	public void clear()
	{
		executionPlanArea.setText("");
	}
}
