/*
 * Lists how generated records get their partitions: cycling through the selected partitions,
 * picking randomly among them, or leaving the choice to Kafka's default partitioner. toString
 * supplies localized display names.
 */
package com.talribex.generator;

import com.talribex.common.I18NHelper;

/**
 * Partition selection strategies supported when generating producer records.
 * 
 */
public enum PartitionStrategy {
	ROUND_ROBIN_SELECTED_PARTITIONS,
	RANDOM_SELECTED_PARTITIONS,
	KAFKA_DEFAULT_PARTITIONER;

	@Override
	public String toString() {
		if (ROUND_ROBIN_SELECTED_PARTITIONS.equals(this)) {
			return I18NHelper.getUIString("generatedatadialog_partition_strategy_round_robin");
		} else if (RANDOM_SELECTED_PARTITIONS.equals(this)) {
			return I18NHelper.getUIString("generatedatadialog_partition_strategy_random");
		} else {
			return I18NHelper.getUIString("generatedatadialog_partition_strategy_kafka_default");
		}
	}
}
