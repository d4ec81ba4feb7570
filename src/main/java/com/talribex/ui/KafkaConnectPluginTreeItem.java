/*
 * Leaf tree node that holds one KafkaConnectPlugin as its user object; getPlugin casts it back,
 * and isLeaf is always true.
 */
package com.talribex.ui;

import com.talribex.model.KafkaConnectPlugin;

public class KafkaConnectPluginTreeItem
    extends BrowserTreeItem
{
    public KafkaConnectPluginTreeItem(final BrowserTree tree, final KafkaConnectPlugin plugin)
    {
        super(tree, plugin, false);
    }

    public KafkaConnectPlugin getPlugin()
    {
        return (KafkaConnectPlugin) getUserObject();
    }

    @Override
    public boolean isLeaf()
    {
        return true;
    }
}
