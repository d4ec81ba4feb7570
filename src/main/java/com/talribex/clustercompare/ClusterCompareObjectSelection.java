/*
 * One named object of a given type, with a flag telling whether it is explicitly included in the
 * comparison.
 */
package com.talribex.clustercompare;

public class ClusterCompareObjectSelection
{
   public ClusterCompareObjectType type;
   public String name;
   public boolean included;

   public ClusterCompareObjectSelection()
   {
   }

   public ClusterCompareObjectSelection(ClusterCompareObjectType type, String name, boolean included)
   {
      this.type = type;
      this.name = name;
      this.included = included;
   }
}
