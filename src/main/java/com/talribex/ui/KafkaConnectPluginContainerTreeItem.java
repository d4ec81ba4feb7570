/*
 * Tree node that groups the plugins of one KafkaConnect, labelled with the localized plugins title
 * and always reported as a non-leaf that has children.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.common.KafkaConnect;

public class KafkaConnectPluginContainerTreeItem
    extends BrowserTreeItem
{
    public KafkaConnectPluginContainerTreeItem(final BrowserTree tree, final KafkaConnect connect)
    {
        super(tree, connect, true);
    }

    @Override
    public String toString()
    {
        return I18NHelper.getUIString("commonui_plugins");
    }

    @Override
    public boolean isLeaf()
    {
        return false;
    }

    protected boolean hasChildren()
    {
        return true;
    }
}
