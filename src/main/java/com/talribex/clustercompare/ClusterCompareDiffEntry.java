/*
 * An immutable record of one compared item: its object type, path and label, the source and
 * destination values as text, and the status of the comparison.
 */
package com.talribex.clustercompare;

public class ClusterCompareDiffEntry
{
   private final ClusterCompareObjectType type;
   private final String path;
   private final String label;
   private final String sourceValue;
   private final String destinationValue;
   private final ClusterCompareDiffStatus status;

   public ClusterCompareDiffEntry(ClusterCompareObjectType type, String path, String label,
                                  String sourceValue, String destinationValue, ClusterCompareDiffStatus status)
   {
      this.type = type;
      this.path = path;
      this.label = label;
      this.sourceValue = sourceValue;
      this.destinationValue = destinationValue;
      this.status = status;
   }

   public ClusterCompareObjectType getType() { return type; }
   public String getPath() { return path; }
   public String getLabel() { return label; }
   public String getSourceValue() { return sourceValue; }
   public String getDestinationValue() { return destinationValue; }
   public ClusterCompareDiffStatus getStatus() { return status; }
   /**
    * True only for SAME; DIFFERENT, SKIPPED and either one-sided status all count as non-matching.
    */
   public boolean matches() { return status == ClusterCompareDiffStatus.SAME; }
}
