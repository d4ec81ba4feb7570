package com.talribex.ui;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * Tree selection model that keeps the current selection while canChange says no (for example
 * while the shown content has unsaved edits).
 */
public abstract class VetoableTreeSelectionModel extends DefaultTreeSelectionModel {

    /**
     * Asked before every selection change below; false leaves the selection as it is, with no
     * event.
     */
    public abstract boolean canChange();

    @Override
    public void setSelectionPaths(TreePath[] paths) {
        if (canChange())
            super.setSelectionPaths(paths);
    }

    @Override
    public void addSelectionPaths(TreePath[] paths) {
        if (canChange())
            super.addSelectionPaths(paths);
    }

    @Override
    public void removeSelectionPaths(TreePath[] paths) {
        if (canChange())
            super.removeSelectionPaths(paths);
    }

    @Override
    public void clearSelection() {
        // Clearing goes through the same check, so the selection cannot empty while changes are
        // refused.
        if (canChange())
            super.clearSelection();
    }
}
