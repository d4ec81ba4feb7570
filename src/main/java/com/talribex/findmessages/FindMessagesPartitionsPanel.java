/*
 * Lists a topic's partitions in a table in which each wrapper's included flag marks that partition
 * as chosen. The select methods rewrite these flags on the wrapper objects and refresh the table,
 * and getSelectedPartitions reads them back in table order.
 */
package com.talribex.findmessages;

import com.talribex.common.I18NHelper;
import com.talribex.export.PartitionWrapper;
import com.talribex.ui.common.SoloTable;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class FindMessagesPartitionsPanel extends JPanel
{
    private final SoloTable<PartitionWrapper> table;

    public FindMessagesPartitionsPanel()
    {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_partitions")));
        table = new SoloTable<>(new FindMessagesPartitionTableFormat(), true, null, null);
        // Column 1 is drawn with a boolean renderer.
        table.setBooleanRenderer(1);
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    public void setWrappers(List<PartitionWrapper> wrappers)
    {
        table.clear();
        table.addAll(wrappers);
    }

    /**
     * Returns a new list holding only the wrappers whose flag is set, so an all-cleared table
     * yields an empty list.
     */
    public List<PartitionWrapper> getSelectedPartitions()
    {
        List<PartitionWrapper> ret = new ArrayList<>();
        for (PartitionWrapper partitionWrapper : table.getList())
        {
            if (partitionWrapper.getIncluded())
            {
                ret.add(partitionWrapper);
            }
        }
        return ret;
    }

    public void selectAllPartitions()
    {
        for (PartitionWrapper partitionWrapper : table.getList())
        {
            partitionWrapper.setIncluded(true);
        }
        // The flags change on the wrapper objects directly, so the table is refreshed to redraw
        // them.
        table.refreshData();
    }

    public void selectOnlyPartition(Long partitionId)
    {
        for (PartitionWrapper partitionWrapper : table.getList())
        {
            // Long.equals compares the values rather than the boxed references; a null partitionId
            // leaves every partition excluded.
            partitionWrapper.setIncluded(partitionWrapper.getId().equals(partitionId));
        }
        table.refreshData();
    }

    public void selectPartitions(List<Long> partitionIds)
    {
        for (PartitionWrapper partitionWrapper : table.getList())
        {
            // Ids with no matching row are ignored, and an empty list excludes every partition.
            partitionWrapper.setIncluded(partitionIds.contains(partitionWrapper.getId()));
        }
        table.refreshData();
    }
}
