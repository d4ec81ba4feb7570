package com.talribex.ui.visualization;

/**
 * Supported formats for visualization data sources.
 */
enum VisualizationDataSourceFormat {
  /**
   * JSON_STRING means the field is pulled from parsed JSON.
   */
  SINGLE_VALUE,
  JSON_STRING
}
