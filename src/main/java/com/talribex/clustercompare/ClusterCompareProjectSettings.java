/*
 * Mutable holder returned by ClusterCompareSettingsFile.load and read by
 * ClusterCompareProjectRunner. Each connection is stored as an id plus a name, and the name is
 * used only when the id lookup fails. The lists and option objects start empty and non-null.
 */
package com.talribex.clustercompare;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved cluster configuration comparison project settings.
 */
public class ClusterCompareProjectSettings
{
    public Long sourceConnectionId;
    public String sourceConnectionName;
    public Long destinationConnectionId;
    public String destinationConnectionName;
    public List<ClusterCompareObjectSettings> objectSettings = new ArrayList<ClusterCompareObjectSettings>();
    public List<ClusterCompareObjectSelection> objects = new ArrayList<ClusterCompareObjectSelection>();
    public ClusterCompareOptions options = new ClusterCompareOptions();
    public ClusterCompareReportOptions reportOptions = new ClusterCompareReportOptions();
}
