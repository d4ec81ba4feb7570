/*
 * Per-type rule that either compares every object of the type or uses a dynamic filter expression;
 * either one counts as including objects.
 */
package com.talribex.clustercompare;

public class ClusterCompareObjectSettings
{
   public ClusterCompareObjectType type;
   public boolean compareAll = true;
   public String dynamicFilterExpression = "";

   public ClusterCompareObjectSettings()
   {
   }

   public ClusterCompareObjectSettings(ClusterCompareObjectType type, boolean compareAll, String dynamicFilterExpression)
   {
      this.type = type;
      this.compareAll = compareAll;
      // A null expression is stored as empty, the same as the field default.
      this.dynamicFilterExpression = dynamicFilterExpression == null ? "" : dynamicFilterExpression;
   }
}
