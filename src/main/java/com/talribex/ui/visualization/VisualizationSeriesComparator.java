/*
 * Orders chart series by the string form of their keys. Partition series are ordered by the
 * numeric id after the last space in the key. Other series are ordered numerically when both keys
 * are whole integers, and case-insensitively as text otherwise.
 */
package com.talribex.ui.visualization;

import org.jfree.data.xy.XYSeries;

class VisualizationSeriesComparator {

    static int compare(XYSeries series1, XYSeries series2, VisualizationSeriesType seriesType) {
        String key1 = series1.getKey().toString();
        String key2 = series2.getKey().toString();

        if (seriesType == VisualizationSeriesType.PARTITION) {
            return Integer.compare(getPartitionId(key1), getPartitionId(key2));
        }

        return compareLabels(key1, key2);
    }

    // The partition id is the last space-separated token of the series key
    private static int getPartitionId(String key) {
        int spaceIndex = key.lastIndexOf(' ');

        if (spaceIndex >= 0) {
            key = key.substring(spaceIndex + 1);
        }

        try {
            return Integer.parseInt(key);
        } catch (NumberFormatException e) {
            // A key with no numeric tail sorts after every parsed id, e.g. "Partition x" yields
            // Integer.MAX_VALUE.
            return Integer.MAX_VALUE;
        }
    }

    private static int compareLabels(String label1, String label2) {
        Integer number1 = parseInteger(label1);
        Integer number2 = parseInteger(label2);

        if (number1 != null && number2 != null) {
            return Integer.compare(number1, number2);
        }

        // Reached when either key is not a plain integer, e.g. "10" against "ab", so such pairs
        // are ordered as text.
        return label1.compareToIgnoreCase(label2);
    }

    private static Integer parseInteger(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private VisualizationSeriesComparator() {
    }
}
