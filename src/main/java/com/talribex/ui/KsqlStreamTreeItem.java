/*
 * Leaf tree node that holds one KsqlStream as its user object and returns it typed through
 * getStream.
 */
package com.talribex.ui;

import com.talribex.model.KsqlStream;

public class KsqlStreamTreeItem extends BrowserTreeItem {

    public KsqlStreamTreeItem(BrowserTree tree, KsqlStream stream) {
        super(tree, stream, false);
    }

    public KsqlStream getStream() {
        return (KsqlStream)getUserObject();
    }
    
    @Override
    public boolean isLeaf() {
        return true;
    }

}
