/*
 * Defines the columns of a partition table: column 0 shows a PartitionWrapper's id and column 1
 * its included flag. The included column is the only editable one, and only while read-only is
 * off.
 */
package com.talribex.generator;

import ca.odell.glazedlists.gui.WritableTableFormat;

import com.talribex.common.I18NHelper;
import com.talribex.export.PartitionWrapper;

public class GenerateDataPartitionTableFormat implements WritableTableFormat
{
	static final int ID_COL = 0;
	static final int INCLUDED_COL = 1;

	/**
	 * Defaults to false, so the included column can be edited until setReadOnly(true) is called.
	 */
	private boolean readOnly;

	@Override
	public int getColumnCount()
	{
		return 2;
	}

	@Override
	public boolean isEditable(Object baseObject, int column)
	{
		return !readOnly && column == INCLUDED_COL;
	}

	public void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
	}

	/**
	 * Anything that is not a PartitionWrapper yields null. A wrapper asked for a column other than
	 * 0 or 1 falls through to the empty string.
	 */
	@Override
	public Object getColumnValue(Object baseObject, int column)
	{
		if (baseObject != null && baseObject instanceof PartitionWrapper)
		{
			PartitionWrapper temp = (PartitionWrapper) baseObject;

			switch (column)
			{
				case ID_COL:
					return temp.getId();

				case INCLUDED_COL:
					return temp.getIncluded();
			}
		}
		else
			return null;

		return "";
	}

	/**
	 * Only the included column is written, and the new value is cast to Boolean. Wrappers are
	 * returned as given; other objects give null.
	 */
	@Override
	public Object setColumnValue(Object baseObject, Object newValue, int column)
	{
		if (baseObject != null && baseObject instanceof PartitionWrapper)
		{
			switch (column)
			{
				case INCLUDED_COL:
					((PartitionWrapper) baseObject).setIncluded((Boolean) newValue);
					break;
			}

			return baseObject;
		}
		else
			return null;
	}

	/**
	 * Header text is looked up through UI string keys. An unknown column gets an empty name.
	 */
	@Override
	public String getColumnName(int column)
	{
		switch (column)
		{
			case ID_COL:
				return I18NHelper.getUIString("commonui_partition_id");
			case INCLUDED_COL:
				return I18NHelper.getUIString("commonui_generate");
		}

		return "";
	}
}
