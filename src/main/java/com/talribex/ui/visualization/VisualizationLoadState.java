/*
 * Mutable progress shared during a load: counts of scanned, valid and invalid rows, the first
 * error, and at most maxInvalidRowSamples invalid-row samples, so invalidRows can exceed the
 * sample count.
 */
package com.talribex.ui.visualization;

import com.talribex.ui.StatusTimeSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps track of fetch progress and invalid rows for the visualization
 * dialog.
 */
class VisualizationLoadState {
  int scannedRows;
  int validRows;
  int invalidRows;
  final StatusTimeSpan xAxisTimeSpan = new StatusTimeSpan();
  Exception firstError;
  List<VisualizationInvalidRow> invalidRowSamples = new ArrayList<VisualizationInvalidRow>();
  int maxInvalidRowSamples = 100;

  void addInvalidRowSample(VisualizationInvalidRow invalidRow) {
    if (invalidRowSamples.size() < maxInvalidRowSamples)
      invalidRowSamples.add(invalidRow);
  }
}
