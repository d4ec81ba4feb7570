package com.talribex.generator;

import com.talribex.export.PartitionWrapper;
import com.talribex.model.Partition;
import com.talribex.model.Topic;

import java.util.List;
import java.util.Random;

/**
 * Selects the producer partition for a generated record. Selected partitions are only used
 * by the selected partition strategies; the Kafka default partitioner strategy lets the
 * Kafka partitioner route the record.
 * 
 */
public class PartitionSelector {
	private final Random random = new Random();

	/**
	 * Returns null when the Kafka partitioner should choose: either that strategy is set, or no
	 * partitions are selected. It also returns null if the selected id no longer exists in the
	 * topic.
	 */
	public Integer getPartitionId(Topic topic, GenerateDataSettings settings, long sequence) throws Exception {
		if (PartitionStrategy.KAFKA_DEFAULT_PARTITIONER.equals(settings.getPartitionStrategy())) {
			return null;
		}
		List<PartitionWrapper> selectedPartitions = settings.getSelectedPartitions();
		if (selectedPartitions.size() < 1) {
			return null;
		}
		int index;
		if (PartitionStrategy.RANDOM_SELECTED_PARTITIONS.equals(settings.getPartitionStrategy())) {
			index = random.nextInt(selectedPartitions.size());
		} else {
			// The sequence starts at 1, so record 1 goes to the first selected partition. With 3
			// selected, sequences 1, 2, 3, 4 map to indexes 0, 1, 2, 0.
			index = (int) ((sequence - 1) % selectedPartitions.size());
		}
		Partition partition = topic.getPartition(selectedPartitions.get(index).getId().intValue());
		return (partition == null ? null : Integer.valueOf(partition.getId().intValue()));
	}
}
