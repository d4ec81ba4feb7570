/*
 * Wraps a partition for a selector list; a null partition stands for all partitions and shows the
 * localized "all" label, otherwise its id.
 */
package com.talribex.ui.visualization;

import com.talribex.common.I18NHelper;
import com.talribex.model.Partition;

/**
 * Visualization partition selector option.
 */
class PartitionOption {
  final Partition partition;

  PartitionOption(Partition partition) {
    this.partition = partition;
  }

  @Override
  public String toString() {
    return partition == null ? I18NHelper.getUIString("commonui_all") : partition.getId() + "";
  }
}
