/*
 * A combo box listing the partitions of a topic, with a leading random choice when there are at
 * least two partitions. The passed partition is selected by id. With no partition given, the
 * random choice is selected. Otherwise, if nothing ends up selected, the first item is chosen. A
 * single partition leaves the combo disabled, since there is nothing to pick.
 */
package com.talribex.ui.common;

import com.talribex.model.Partition;
import com.talribex.model.Topic;

import java.util.List;

/**
 * Combo box for selecting a partition or random partition.
 */
public class PartitionSelectionCombo extends SoloComboBox<PartitionSelectionItem> {

    public PartitionSelectionCombo(Topic topic, Partition selectedPartition) throws Exception {
        List<Partition> partitions = topic.getPartitions(false);
        PartitionSelectionItem randomItem = null;
        
        if (partitions.size() > 1) {
            randomItem = PartitionSelectionItem.random();
            addItem(randomItem);
        }

        for (Partition partition : partitions) {
            PartitionSelectionItem item = PartitionSelectionItem.partition(partition);
            addItem(item);
            
            if (selectedPartition != null && partition.getId().equals(selectedPartition.getId())) {
                setSelectedItem(item);
            }
        }

        if (selectedPartition == null && randomItem != null) {
            setSelectedItem(randomItem);
        } else if (getSelectedItem() == null && getItemCount() > 0) {
            setSelectedIndex(0);
        }
        
        setEnabled(partitions.size() > 1);
    }
    
    public Partition getSelectedPartition() {
        PartitionSelectionItem item = (PartitionSelectionItem) getSelectedItem();
        return (item == null) ? null : item.getPartition();
    }
}
