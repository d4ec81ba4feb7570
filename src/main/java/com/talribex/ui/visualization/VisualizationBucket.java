/*
 * Accumulates the values of one series within one time bucket and reduces them by the aggregation
 * mode. add counts every value but updates only the state its mode needs: a running sum for
 * AVERAGE and SUM, a running min or max, or a kept list for P95. getValue derives the result from
 * that state.
 */
package com.talribex.ui.visualization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Aggregation bucket for a single series and time bucket.
 */
class VisualizationBucket {
  private final long bucketStart;
  private final String seriesLabel;

  private final VisualizationAggregationMode mode;
  private final List<Double> values = new ArrayList<>();
  private double sum;
  /**
   * NaN marks that no value has arrived yet, so the first add takes the value as it is.
   */
  private double min = Double.NaN;
  private double max = Double.NaN;
  private int count;

  VisualizationBucket(long bucketStart, String seriesLabel, VisualizationAggregationMode mode) {
    this.bucketStart = bucketStart;
    this.seriesLabel = seriesLabel;
    this.mode = mode;
  }

  void add(double value) {
    // Counted for every mode, including RAW and COUNT, which keep no other state.
    count++;
    switch (mode) {
    case AVERAGE:
    case SUM:
      sum += value;
      break;
    case MIN:
      min = Double.isNaN(min) ? value : Math.min(min, value);
      break;
    case MAX:
      max = Double.isNaN(max) ? value : Math.max(max, value);
      break;
    case P95:
      values.add(Double.valueOf(value));
      break;
    default:
      break;
    }
  }

  long getBucketStart() {
    return bucketStart;
  }

  String getSeriesLabel() {
    return seriesLabel;
  }

  int getCount() {
    return count;
  }

  double getValue() {
    if (mode == VisualizationAggregationMode.COUNT)
      return count;

    // If no value was added, 0/0 gives NaN.
    if (mode == VisualizationAggregationMode.AVERAGE)
      return sum / count;

    if (mode == VisualizationAggregationMode.MIN)
      return min;

    if (mode == VisualizationAggregationMode.MAX)
      return max;

    if (mode == VisualizationAggregationMode.SUM)
      return sum;

    if (mode == VisualizationAggregationMode.P95)
      return percentile95();

    // RAW and any other mode fall through to sum, which stays 0 because add never sums for them.
    return sum;
  }

  private double percentile95() {
    java.util.List<Double> sorted = new java.util.ArrayList<>(values);
    java.util.Collections.sort(sorted);
    // Nearest-rank index; it needs at least one added value. With 10 values, ceil(9.5) - 1 = 9
    // picks the largest.
    int index = Math.max(0, (int) Math.ceil(sorted.size() * 0.95) - 1);
    return sorted.get(index).doubleValue();
  }
}
