/*
 * Holds report settings, defaulting to a text report that includes a summary.
 */
package com.talribex.clustercompare;

public class ClusterCompareReportOptions {

    public String outputFile;
    public boolean omitMatchingItems;
    public boolean showSummary = true;
    public ClusterCompareReportType reportType = ClusterCompareReportType.TEXT;

}
