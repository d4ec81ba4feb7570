/*
 * Lists the choices for how chart points are split into series, as checked by the settings and
 * comparator.
 */
package com.talribex.ui.visualization;

enum VisualizationSeriesType {
    SINGLE,
    PARTITION,
    KEY,
    VALUE,
    HEADER
}
