package com.talribex.ui.visualization;

import org.jfree.data.xy.XYDataItem;

/**
 * JFreeChart data item with links back to the source Kafka point.
 */
class VisualizationDataItem extends XYDataItem {
  /**
   * Source point kept so a clicked chart item can lead back to its message.
   */
  private final VisualizationPointSource source;

  VisualizationDataItem(double x, double y, VisualizationPointSource source) {
    super(x, y);

    this.source = source;
  }

  VisualizationPointSource getSource() {
    return source;
  }
}
