package com.talribex.ui.visualization;

import com.talribex.model.Partition;

/**
 * Allows the visualization to navigate back to a source message in the topic
 * messages view.
 */
public interface VisualizationMessageNavigator {
  /**
   * Select the message corresponding with a visualization data item.
   *
   * @param partition The partition.
   * @param offset The offset.
   */
  void goToMessage(Partition partition, long offset);
}
