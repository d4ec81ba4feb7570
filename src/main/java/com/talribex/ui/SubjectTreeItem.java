/*
 * Tree node for a subject that is always a leaf, so the browser tree never offers to expand it.
 */
package com.talribex.ui;

import com.talribex.model.Subject;

public class SubjectTreeItem extends BrowserTreeItem {

  public SubjectTreeItem(BrowserTree tree, Subject subject) {
    super(tree, subject, true);
  }

  @Override
  public boolean isLeaf() {
    return true;
  }

  protected boolean hasChildren() {
    return false;
  }

}
