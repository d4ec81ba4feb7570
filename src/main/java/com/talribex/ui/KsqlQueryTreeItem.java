/*
 * Tree node that wraps one KsqlQuery as its user object. It always reports being a leaf and
 * returns the query typed through getQuery.
 */
package com.talribex.ui;

import com.talribex.model.KsqlQuery;

public class KsqlQueryTreeItem extends BrowserTreeItem {

    public KsqlQueryTreeItem(BrowserTree tree, KsqlQuery query) {
        super(tree, query, false);
    }
    
    public KsqlQuery getQuery() {
        return (KsqlQuery)getUserObject();
    }
    
    @Override
    public boolean isLeaf() {
        return true;
    }
}
