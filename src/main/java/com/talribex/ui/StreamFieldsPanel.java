package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.KsqlStreamDetail;
import com.talribex.model.KsqlStreamField;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Panel to display stream fields.
 */
public class StreamFieldsPanel extends JPanel
{
	protected DefaultTableModel fieldsModel;

	/**
	 * Initialise a new instance of the class.
	 */
	public StreamFieldsPanel()
	{
		init();
	}

	/**
	 * Initialise the controls on the panel.
	 */
	protected void init()
	{
		// The model starts with zero rows and blocks cell editing, so the table is display only.
		fieldsModel = new DefaultTableModel(new Object[]{I18NHelper.getUIString("commonui_name"), I18NHelper.getUIString("commonui_type")}, 0)
		{
			@Override
			public boolean isCellEditable(int row, int column)
			{
				return false;
			}
		};
		setLayout(new BorderLayout());
		add(new JScrollPane(new JTable(fieldsModel)), BorderLayout.CENTER);
	}

	/**
	 * Set the detail to display.
	 *
	 * @param detail the detail to display
	 */
	public void setDetail(KsqlStreamDetail detail)
	{
		clear();
		// A null detail leaves the table empty instead of failing.
		if (detail == null)
		{
			return;
		}

		// One row is added per field in the detail's order, showing its name and schema.
		for (KsqlStreamField field : detail.getFields())
		{
			fieldsModel.addRow(new Object[]{field.getName(), field.getSchema()});
		}
	}

	/**
	 * Clear the panel.
	 */
	public void clear()
	{
		fieldsModel.setRowCount(0);
	}
}
