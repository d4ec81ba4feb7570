/*
 * Shows the source topic's partitions in a table whose rows are PartitionWrapper objects, and
 * turns each wrapper's included flag into the list of partitions to export. setWrappers replaces
 * all rows; the other two methods work on the rows currently in the table.
 */
package com.talribex.export;

import com.talribex.common.I18NHelper;
import com.talribex.ui.common.SoloTable;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ExportPartitionsPanel extends JPanel {
	private final SoloTable<PartitionWrapper> table;

	public ExportPartitionsPanel() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("exportdialog_source_partitions")));

		table = new SoloTable<PartitionWrapper>(new PartitionTableFormat(), true, null, null);
		table.setBooleanRenderer(1);

		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	public void setWrappers(List<PartitionWrapper> wrappers) {
		table.clear();
		table.addAll(wrappers);
	}

	public List<PartitionWrapper> getSelectedPartitions() {
		List<PartitionWrapper> ret = new ArrayList<PartitionWrapper>();
		for (PartitionWrapper partitionWrapper : table.getList()) {
			if (partitionWrapper.getIncluded())
				ret.add(partitionWrapper);
		}
		return ret;
	}

	public void selectPartitions(List<Long> partitionIds) {
		for (PartitionWrapper wrapper : table.getList()) {
			// Every row is set, so ids missing from the list are cleared and ids with no row are
			// ignored.
			wrapper.setIncluded(partitionIds.contains(wrapper.getId()));
		}
		// Needed so the table shows the flags that were changed directly on the wrappers.
		table.refreshData();
	}

}
