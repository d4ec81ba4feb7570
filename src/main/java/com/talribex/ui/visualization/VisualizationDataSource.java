package com.talribex.ui.visualization;

/**
 * Supported sources for values used in the visualization.
 */
enum VisualizationDataSource {
  /**
   * TIMESTAMP uses the record time; HEADER needs a header name.
   */
  TIMESTAMP,
  KEY,
  VALUE,
  HEADER
}
