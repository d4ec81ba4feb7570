/*
 * A borderless button showing the shared help icon; when clicked, it opens an information dialog
 * whose text is looked up from helpKey.
 */
package com.talribex.ui.common;

import com.talribex.common.I18NHelper;
import com.talribex.ui.IconHelper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;

public class QuickHelpButton extends JButton
{
  /**
   * Loaded once for the class and shared by every button.
   */
  private static ImageIcon icon = IconHelper.getHelp();
  private String helpKey;
  private int width;
  private int height;
  private Component parent;

  public QuickHelpButton(Component parent, String helpKey, int width, int height)
  {
    super(icon);
    this.parent = parent;
    this.helpKey = helpKey;
    this.width = width;
    this.height = height;

    setBorderPainted(false);

    addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent Event)
      {
        help();
      }
    });

    // The preferred size is one pixel larger than the icon in each direction, so a 16x16 icon
    // gives 17x17.
    setPreferredSize(new Dimension(icon.getIconWidth()+1,icon.getIconHeight()+1));

    setToolTipText(I18NHelper.getUIString("quickhelpbutton_tooltip"));
  }

  public QuickHelpButton(Component parent, String helpKey)
  {
    this(parent, helpKey, 50, 50);
  }

  public void setHelpKey(String helpKey)
  {
    this.helpKey = helpKey;
  }

  private void help()
  {
    // The key is resolved at click time, so a later setHelpKey changes the text from the next
    // click on.
    JOptionPane.showMessageDialog(parent, I18NHelper.getUIString(helpKey), I18NHelper.getUIString("quickhelpbutton_title"), JOptionPane.INFORMATION_MESSAGE);
  }
}
