/*
 * Tabbed pane that uses a smaller font on macOS and can find which custom tab component lies under
 * a point.
 */
package com.talribex.ui.common;

import com.talribex.common.Environment;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTabbedPane;

public class SoloTabbedPane extends JTabbedPane
{
    private static boolean mac;
    static
    {
        Environment env = Environment.getEnv();
        mac = env.isMAC();
    }

    public SoloTabbedPane()
    {
        this.init();
    }

    public SoloTabbedPane(int tabPlacement)
    {
        super(tabPlacement);
        this.init();
    }

    private void init()
    {
        if (mac)
        {
            setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        }
    }

    public Component getTabComponentUnder(int x, int y)
    {
        for (int i = 0; i < this.getTabCount(); i++)
        {
            // Tabs without a custom component return null here and are skipped; the point is
            // tested against each component's bounds, which are in its parent's coordinates.
            Component c = this.getTabComponentAt(i);
            if (null != c && c.getBounds().contains(x, y))
            {
                return c;
            }
        }
        return null;
    }
}
