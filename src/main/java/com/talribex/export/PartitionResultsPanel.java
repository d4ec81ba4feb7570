/*
 * Lists per-partition counts in a scrolling, read-only table with six columns: partition id,
 * messages, key bytes, message bytes, first offset and last offset. setPartitionResults empties
 * the model and refills it from a sorted copy of the list it is given, so each call replaces the
 * rows rather than adding to them.
 */
package com.talribex.export;

import com.talribex.common.I18NHelper;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Read-only table of the per-partition results of an export or import run.
 */
public class PartitionResultsPanel extends JPanel
{
	private final DefaultTableModel partitionTableModel;

	public PartitionResultsPanel()
	{
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_partitions")));

		partitionTableModel = new DefaultTableModel
		(
			new Object[]
			{
				I18NHelper.getUIString("commonui_partition"),
				I18NHelper.getUIString("commonui_messages"),
				I18NHelper.getUIString("partitionresultspanel_key_bytes"),
				I18NHelper.getUIString("partitionresultspanel_message_bytes"),
				I18NHelper.getUIString("commonui_first_offset"),
				I18NHelper.getUIString("commonui_last_offset")
			},
			0
		)
		{
			// Every cell refuses editing, because the table only reports results.
			@Override
			public boolean isCellEditable(int row, int column)
			{
				return false;
			}
		};
		add(new JScrollPane(new JTable(partitionTableModel)), BorderLayout.CENTER);
	}

	public void setPartitionResults(List<PartitionResult> partitionResults)
	{
		// Clears the rows of any earlier run before the new ones are added.
		partitionTableModel.setRowCount(0);

		// Rows are shown in partition order, whatever order the partitions finished in.
		List<PartitionResult> sorted = new ArrayList<>(partitionResults);
		// Sorting a copy leaves the caller's list in its own order; ids compare by their natural
		// order, so ids 2, 0, 1 become rows 0, 1, 2.
		sorted.sort(Comparator.comparing(result -> result.getPartition().getId()));

		for (PartitionResult partitionResult : sorted)
		{
			// A partition with no recorded offset shows -1 in both offset columns, the
			// PartitionResult default.
			partitionTableModel.addRow
			(
				new Object[]
				{
					partitionResult.getPartition().getId(),
					partitionResult.getMessages(),
					partitionResult.getKeyBytes(),
					partitionResult.getMessageBytes(),
					partitionResult.getFirstOffset(),
					partitionResult.getLastOffset()
				}
			);
		}
	}
}
