/*
 * Non-leaf tree node that groups the streams of a KsqlDB instance. It is labeled with the
 * localized streams text and always reports that it has children.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.common.KsqlDB;

public class KsqlStreamContainerTreeItem extends BrowserTreeItem {

    public KsqlStreamContainerTreeItem(BrowserTree tree, KsqlDB ksqlDB) {
        super(tree, ksqlDB, true);
    }
    
    @Override
    public String toString() {
        return I18NHelper.getUIString("commonui_streams"); 
    }
    
    @Override
    public boolean isLeaf() {
        return false;
    }
    
    protected boolean hasChildren() {
        return true;
    }
}
