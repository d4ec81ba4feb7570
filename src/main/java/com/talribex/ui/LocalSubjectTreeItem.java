package com.talribex.ui;

import com.talribex.model.LocalSubject;

/**
 * Tree item displaying information about one local subject.
 */

public class LocalSubjectTreeItem extends BrowserTreeItem {

    /**
     * Default constructor.
     *
     * @param tree owning browser tree.
     *
     * @param subject subject.
     */

    public LocalSubjectTreeItem(BrowserTree tree, LocalSubject subject) {
        // The tree and subject are passed on to the base item; the meaning of the third argument
        // is defined there.
        super( tree, subject, true);
    }

    /**
     * Indicates item never has children.
     */

    @Override
    public boolean isLeaf() {
        // Always a leaf; subject versions are not shown as tree nodes.
        return true;
    }

}
