package com.talribex.ui;

import com.talribex.common.I18NHelper;

/**
 * Tree item class representing group of local schemas in the browser tree.
 */

public class LocalSchemasTreeItem extends BrowserTreeItem {

    /**
     * Default constructor.
     */

    public LocalSchemasTreeItem() {
        // There is no backing object; the item only groups local subjects.
        super( null);
        setAllowsChildren( true);
    }

    /**
     * Returns string representation of the item.
     */

    @Override
    public String toString() {
        return I18NHelper.getUIString( "localschema_local_schemas");
    }

    /**
     * Indicates item may have children.
     */

    @Override
    public boolean isLeaf() {
        // Always reports non-leaf so the tree shows an expander even before children are added.
        return false;
    }


}
