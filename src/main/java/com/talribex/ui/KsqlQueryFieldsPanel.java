package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.KsqlQueryDetail;
import com.talribex.model.KsqlStreamField;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Panel for a query field list.
 */
public class KsqlQueryFieldsPanel extends JPanel
{
	protected DefaultTableModel fieldsModel;
		
	public KsqlQueryFieldsPanel()
	{
		init();
	}
	
	/**
	 * Initialize field containers, labels and layout
	 */
	protected void init()
	{
		// Zero initial rows; rows are appended per field in setDetail.
		fieldsModel = new DefaultTableModel(new Object[] {
						I18NHelper.getUIString("commonui_name"),
						I18NHelper.getUIString("commonui_type")}, 0) 
		{
			public boolean isCellEditable(int row,int column)
			{
				return false;//This causes all cells to be not editable
			}
		};
		
		setLayout(new BorderLayout());
		add(new JScrollPane(new JTable(fieldsModel)),BorderLayout.CENTER);
	}	
	
	/*
	 * Set model for the tab panel.
	 */
	public void setDetail(KsqlQueryDetail detail)
	{
		clear();
		
		if(detail == null)
			return;
		
		// One row per field, name then schema, in the order the detail returns them.
		for(KsqlStreamField field : detail.getFields())
			fieldsModel.addRow(new Object[] {field.getName(),field.getSchema()});
	}
	
	/*
	 * Reset all the values.
	 */
	public void clear()
	{
		// Dropping the row count to zero removes all rows but keeps the column headers.
		fieldsModel.setRowCount(0);
	}
}
