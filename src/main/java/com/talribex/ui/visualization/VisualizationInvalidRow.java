package com.talribex.ui.visualization;

/**
 * Contains the diagnostic information for a single row that could not be used
 * in the visualization.
 */
class VisualizationInvalidRow {
  /**
   * Held as display strings so the warnings table and details pane show them unchanged.
   */
  final String partition;
  final long offset;
  final String timestamp;
  final String source;
  final String dataSource;
  final String field;
  final String reason;
  /**
   * Short preview of the raw value that could not be used.
   */
  final String valuePreview;

  VisualizationInvalidRow(String partition, long offset, String timestamp, String source, String dataSource, String field, String reason, String valuePreview) {
    this.partition = partition;
    this.offset = offset;
    this.timestamp = timestamp;
    this.source = source;
    this.dataSource = dataSource;
    this.field = field;
    this.reason = reason;
    this.valuePreview = valuePreview;
  }
}
