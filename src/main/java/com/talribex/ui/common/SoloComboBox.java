/*
 * Combo box that uses a smaller font on macOS, detected once when the class loads, and can check
 * whether an equal item is already listed.
 */
package com.talribex.ui.common;

import com.talribex.common.Environment;

import java.awt.Font;

import javax.swing.JComboBox;

public class SoloComboBox<T> extends JComboBox<T>
{
    protected static boolean mac;

    static
    {
        Environment env = Environment.getEnv();
        mac = env.isMAC();
    }

    public SoloComboBox()
    {
        if (mac)
        {
            setFont(new Font("Lucida Grande", Font.PLAIN, 11));
        }
    }

    /**
     * True when an item equal to the given one is listed.
     */
    public boolean itemExists(Object item)
    {
        for (int i = 0; i < getItemCount(); i++)
        {
            // Objects.equals lets a null item match a listed null entry.
            if (java.util.Objects.equals(getItemAt(i), item))
            {
                return true;
            }
        }
        return false;
    }
}
