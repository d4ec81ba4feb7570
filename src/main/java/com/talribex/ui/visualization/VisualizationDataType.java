package com.talribex.ui.visualization;

/**
 * Supported data types for the X axis field.
 */
enum VisualizationDataType {
  /**
   * DATE_STRING values are parsed as dates, not numbers.
   */
  NUMBER,
  DATE_STRING
}
