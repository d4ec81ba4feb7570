/*
 * Non-leaf tree node that groups the tables of a KsqlDB instance. It is labeled with the localized
 * tables text and always reports that it has children.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.common.KsqlDB;

public class KsqlTableContainerTreeItem extends BrowserTreeItem {

    public KsqlTableContainerTreeItem(BrowserTree tree, KsqlDB ksqlDB) {
        super(tree, ksqlDB, true);
    }
    
    @Override
    public String toString() {
        return I18NHelper.getUIString("commonui_tables"); 
    }
    
    @Override
    public boolean isLeaf() {
        return false;
    }
    
    protected boolean hasChildren() {
        return true;
    }
}
