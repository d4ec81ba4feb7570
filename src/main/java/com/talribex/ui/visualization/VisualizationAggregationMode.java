package com.talribex.ui.visualization;

/**
 * Supported visualization aggregation modes.
 */
enum VisualizationAggregationMode {
  /**
   * RAW keeps only the count in a bucket; getValue falls back to the sum, which stays zero.
   */
  RAW,
  AVERAGE,
  MIN,
  MAX,
  SUM,
  COUNT,
  P95
}
