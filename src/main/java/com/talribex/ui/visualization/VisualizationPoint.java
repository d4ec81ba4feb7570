package com.talribex.ui.visualization;

/**
 * Processed visualization data point ready to be added to the chart.
 */
class VisualizationPoint {
  /**
   * X value as a long, e.g. epoch milliseconds or a numeric field.
   */
  final long x;
  final double y;
  final String seriesLabel;

  VisualizationPoint(long x, double y, String seriesLabel) {
    this.x = x;
    this.y = y;
    this.seriesLabel = seriesLabel;
  }
}
