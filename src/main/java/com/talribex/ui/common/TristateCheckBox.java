package com.talribex.ui.common;

import com.talribex.common.TristateState;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

/**
 * Check box with a third, mixed state. A click steps DESELECTED, SELECTED, INDETERMINATE and back;
 * the mixed state is drawn as an empty box of the look and feel with a dash across it.
 */
public class TristateCheckBox extends JCheckBox
{
  public TristateCheckBox(String text)
  {
    super(text);
    setModel(new TristateModel());
    // Replaces the look and feel's check icon so the dash for the mixed state can be drawn over
    // it.
    setIcon(new TristateIcon());
  }

  public TristateModel getTristateModel()
  {
    return (TristateModel) getModel();
  }

  public TristateState getState()
  {
    return getTristateModel().getState();
  }

  public static class TristateModel extends JToggleButton.ToggleButtonModel
  {
    private TristateState state = TristateState.DESELECTED;

    public TristateState getState()
    {
      return state;
    }

    public void setState(TristateState state)
    {
      this.state = state;
      // super.setSelected is called because this class's setSelected steps the state instead of
      // setting it.
      super.setSelected(state == TristateState.SELECTED);
      // Mixed and deselected look the same to the base model, so the repaint is asked for here.
      fireStateChanged();
    }

    /**
     * A click selects through here, so it moves on to the next state instead of flipping.
     */
    @Override
    public void setSelected(boolean b)
    {
      // Every call advances one step; the argument b is ignored.
      switch (state)
      {
        case DESELECTED:
          setState(TristateState.SELECTED);
          break;
        case SELECTED:
          setState(TristateState.INDETERMINATE);
          break;
        // INDETERMINATE goes back to DESELECTED.
        default:
          setState(TristateState.DESELECTED);
      }
    }
  }

  private class TristateIcon implements Icon
  {
    private Icon getBase()
    {
      // Looked up on every use, so a change of look and feel is followed.
      return UIManager.getIcon("CheckBox.icon");
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
      Icon base = getBase();
      base.paintIcon(c, g, x, y);
      if (getState() == TristateState.INDETERMINATE)
      {
        g.setColor(c.isEnabled() ? c.getForeground() : UIManager.getColor("CheckBox.disabledText"));
        // A 2-pixel bar centred across the box, 3 pixels in from each side; a 13-pixel icon gives
        // a 7 by 2 bar starting 5 pixels down.
        g.fillRect(x + 3, y + base.getIconHeight() / 2 - 1, base.getIconWidth() - 6, 2);
      }
    }

    public int getIconWidth()
    {
      return getBase().getIconWidth();
    }

    public int getIconHeight()
    {
      return getBase().getIconHeight();
    }
  }
}
