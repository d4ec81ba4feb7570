/*
 * Shows a topic's partitions in a two-column table with a tickable included flag. Callers load
 * wrappers with setWrappers and read the ticked ones back with getSelectedPartitions.
 * selectAllPartitions and selectOnlyPartition change the flags directly and then refresh the
 * table. setReadOnly locks the checkbox column through the shared table format.
 */
package com.talribex.generator;

import com.talribex.common.I18NHelper;
import com.talribex.export.PartitionWrapper;
import com.talribex.ui.common.SoloTable;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class GenerateDataPartitionsPanel extends JPanel
{
	private final GenerateDataPartitionTableFormat tableFormat;
	private final SoloTable<PartitionWrapper> table;

	public GenerateDataPartitionsPanel()
	{
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_partitions")));

		tableFormat = new GenerateDataPartitionTableFormat();
		table = new SoloTable<>(tableFormat, true, null, null);
		table.setBooleanRenderer(GenerateDataPartitionTableFormat.INCLUDED_COL);

		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	/**
	 * Clears first, so repeated calls replace the rows rather than appending to them.
	 */
	public void setWrappers(List<PartitionWrapper> wrappers)
	{
		table.clear();
		table.addAll(wrappers);
	}

	/**
	 * Builds a new list in table order, holding only wrappers whose included flag is true.
	 */
	public List<PartitionWrapper> getSelectedPartitions()
	{
		List<PartitionWrapper> ret = new ArrayList<>();

		for (PartitionWrapper partitionWrapper : table.getList())
		{
			if (partitionWrapper.getIncluded())
				ret.add(partitionWrapper);
		}

		return ret;
	}

	/**
	 * Flags are set on the wrappers themselves, not through the table format. refreshData is
	 * therefore needed for the rows to show the change.
	 */
	public void selectAllPartitions()
	{
		for (PartitionWrapper partitionWrapper : table.getList())
			partitionWrapper.setIncluded(true);

		table.refreshData();
	}

	/**
	 * Ticks the wrapper whose id equals partitionId and unticks every other one. If no id matches,
	 * all rows end up unticked.
	 */
	public void selectOnlyPartition(Long partitionId)
	{
		for (PartitionWrapper partitionWrapper : table.getList())
			partitionWrapper.setIncluded(partitionWrapper.getId().equals(partitionId));

		table.refreshData();
	}

	/**
	 * When locking during an active edit, the edit is stopped first so no editor stays open on a
	 * now read-only cell. repaint then redraws the column in its new state.
	 */
	public void setReadOnly(boolean readOnly)
	{
		tableFormat.setReadOnly(readOnly);

		if (readOnly && table.isEditing())
			table.getCellEditor().stopCellEditing();

		table.repaint();
	}
}
