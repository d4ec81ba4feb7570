/*
 * Holds the partition, offset and timestamp that one plotted point came from, as final
 * package-private fields.
 */
package com.talribex.ui.visualization;

import com.talribex.model.Partition;

class VisualizationPointSource {

    final Partition partition;
    final long offset;
    final long timestamp;

    VisualizationPointSource(Partition partition, long offset, long timestamp) {
        this.partition = partition;
        this.offset = offset;
        this.timestamp = timestamp;
    }
}
