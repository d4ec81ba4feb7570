/*
 * Wraps either one Partition or a random-partition marker, so both can sit in one selection list;
 * it shows a translated label for the marker and the partition's own text otherwise.
 */
package com.talribex.ui.common;

import com.talribex.common.I18NHelper;
import com.talribex.model.Partition;

public class PartitionSelectionItem {
	
	private final Partition partition;
	private final boolean randomPartition;
	
	private PartitionSelectionItem(Partition partition, boolean randomPartition) {
		this.partition = partition;
		this.randomPartition = randomPartition;
	}

	static PartitionSelectionItem random() {
		return new PartitionSelectionItem(null,true);
	}
	
	static PartitionSelectionItem partition(final Partition partition) {
		return new PartitionSelectionItem(partition,false);
	}
	
	Partition getPartition() {
		return partition;
	}
	
	@Override
	public String toString() {
		// The random item holds a null partition, so this flag must be tested first.
		return randomPartition ? I18NHelper.getUIString("commonui_random_partition") : partition.toString();
	}
}
