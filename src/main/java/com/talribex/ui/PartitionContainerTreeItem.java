package com.talribex.ui;

import com.talribex.common.I18NHelper;

/** Tree item grouping the partitions. */
public class PartitionContainerTreeItem extends BrowserTreeItem
{
 /** Constructor.
  * @param tree BrowserTree containing this object
  * @param parent parent object */
 public PartitionContainerTreeItem(BrowserTree tree, Object parent)
 {
  // The third argument of true is passed to BrowserTree item construction.
  super(tree, parent, true);
 }
  
 
 @Override
 public String toString()
 {
  return I18NHelper.getUIString("commonui_partitions");  
 }
 
 /**
  * Never a leaf, so the tree always shows it as expandable even before partitions are loaded.
  */
 @Override
 public boolean isLeaf()
 {
  return false;
 }
 
 
 protected boolean hasChildren()
 {
  return true;
 }
}//class PartitionContainerTreeItem
