/*
 * Possible outcomes when one item is compared between the two clusters.
 */
package com.talribex.clustercompare;

public enum ClusterCompareDiffStatus
{
   SAME,
   DIFFERENT,
   SOURCE_ONLY,
   DESTINATION_ONLY,
   SKIPPED
}
