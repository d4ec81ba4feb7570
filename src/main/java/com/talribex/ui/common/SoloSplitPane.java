/*
 * Split pane that on macOS requests the bar divider style and keeps the divider at least 6 pixels
 * wide; elsewhere it behaves as a plain split pane.
 */
package com.talribex.ui.common;

import com.talribex.common.Environment;

import java.awt.Component;

import javax.swing.JSplitPane;

public class SoloSplitPane extends JSplitPane
{
    private static boolean mac;

    static
    {
        Environment env = Environment.getEnv();
        mac = env.isMAC();
    }

    public SoloSplitPane(int newOrientation)
    {
        super(newOrientation);
        this.init();
    }

    public SoloSplitPane(int newOrientation, Component newLeftComponent, Component newRightComponent)
    {
        super(newOrientation, newLeftComponent, newRightComponent);
        this.init();
    }

    private void init()
    {
        if (mac)
        {
            putClientProperty("Quaqua.SplitPane.style", "bar");
        }
    }

    public void setDividerSize(int size)
    {
        if (mac)
        {
            // Clamps every request on macOS: a size of 2 becomes 6, while 10 stays 10.
            size = Math.max(6, size);
        }
        super.setDividerSize(size);
    }
}
