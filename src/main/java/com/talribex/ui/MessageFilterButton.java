/*
 * Holds six filter flags and, on each click, builds a fresh popup whose check-box items start from
 * the current flags. Item listeners write each toggle back into its flag, so the filterBy getters
 * always return the user's latest choices. Toggling the regex item also calls regexChanged on the
 * shared AsyncDataPanel. The key item is offered only while that panel reports that keys are
 * shown.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.ui.common.UIUtils;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

/** Button showing a filter popup which lets the user choose whether to filter by offset, key, value,
 * header key and header value, and whether to use regex; the filter status is kept in this object.*/
public class MessageFilterButton extends JButton
{
 /**
  * Static so it can be passed to super(icon), which runs before instance fields are set.
  */
 private  static ImageIcon icon = IconHelper.getBrowserHistory();  
 /**
  * All five filter types start enabled and regex starts disabled, until the user changes them in
  * the popup.
  */
 private boolean filterOffset = true;
 private boolean filterKey = true;
 private boolean filterMessage = true;
 private boolean filterHeaderKey = true;
 private boolean filterHeaderValue = true;
 private boolean filterRegex = false;
 private AsyncDataPanel asyncDataPanel;

 
 /** Constructor.
   * @param asyncDataPanel AsyncDataPanel  shared with this object. It is notified when regex is toggled */
 public MessageFilterButton(AsyncDataPanel asyncDataPanel)
 {
  super(icon);
  
  this.asyncDataPanel = asyncDataPanel;
  
  Icon temp = getIcon();
  
  UIUtils.setQueryPanelButton(this);
    
  setBorderPainted(false);

  // Sizes the button to exactly the icon's width and height, using the icon that super(icon) set.
  setPreferredSize(new Dimension(temp.getIconWidth(), temp.getIconHeight()));
  
  addActionListener(e -> showPopup());
  
  setToolTipText(I18NHelper.getUIString("messagefilterbutton_tooltip"));
 }
  
 
  private void showPopup()
  {
   JPopupMenu popMenu = new JPopupMenu();
   
   JCheckBoxMenuItem offsetItem = new JCheckBoxMenuItem(I18NHelper.getUIString("commonui_offset"), filterOffset);
   JCheckBoxMenuItem keyItem = new JCheckBoxMenuItem(I18NHelper.getUIString("commonui_key"), filterKey);
   JCheckBoxMenuItem valueItem = new JCheckBoxMenuItem(I18NHelper.getUIString("commonui_value"), filterMessage);
   JCheckBoxMenuItem regexItem = new JCheckBoxMenuItem(I18NHelper.getUIString("commonui_regex"), filterRegex);
   JCheckBoxMenuItem headerkeyItem    = new JCheckBoxMenuItem(I18NHelper.getUIString("commonui_header_key"), filterHeaderKey);
   JCheckBoxMenuItem headervalueItem  = new JCheckBoxMenuItem(I18NHelper.getUIString("commonui_header_value"), filterHeaderValue);
   
   offsetItem.setUI(new StayOpenCheckBoxMenuItemUI());
   keyItem.setUI(new StayOpenCheckBoxMenuItemUI());
   valueItem.setUI(new StayOpenCheckBoxMenuItemUI());
   headerkeyItem.setUI(new StayOpenCheckBoxMenuItemUI());
   headervalueItem.setUI(new StayOpenCheckBoxMenuItemUI());
   
   popMenu.add(new JLabel(I18NHelper.getUIString("commonui_filter_by")));

   popMenu.add(offsetItem);
 
   // When keys are hidden, the key item is left out, but filterKey keeps its last value and
   // filterByKey still returns it.
   if (asyncDataPanel.keyShown())
    popMenu.add(keyItem);  
   
   popMenu.add(valueItem);
   popMenu.add(headerkeyItem);
   popMenu.add(headervalueItem);
   popMenu.addSeparator();
   popMenu.add(regexItem);            // not a filter type so separate
   

   // The popup opens at the button's top-left corner, and listeners are added only after the items
   // were built with their initial state, so they react to user toggles alone.
   popMenu.show(this, 0, 0);

   offsetItem.addItemListener(e -> filterOffset = offsetItem.isSelected());
   keyItem.addItemListener(e -> filterKey = keyItem.isSelected());
   valueItem.addItemListener(e -> filterMessage = valueItem.isSelected());
   headerkeyItem.addItemListener(e -> filterHeaderKey = headerkeyItem.isSelected());
   headervalueItem.addItemListener(e -> filterHeaderValue = headervalueItem.isSelected());
   regexItem.addItemListener(e -> 
   { 
    filterRegex = regexItem.isSelected();
    // Passes the new regex state to the panel on every toggle, on and off.
    asyncDataPanel.regexChanged(filterRegex);
   });
  }//showPopup

  
  public boolean filterByOffset()
  {
   return filterOffset; 
  }
  
  
  /**
   * Reports the stored flag, even while the key item is hidden from the popup.
   */
  public boolean filterByKey()
  {
   return filterKey; 
  }
  
  
  public boolean filterByMessage()
  {
   return filterMessage; 
  }
  
  
  public boolean filterByHeaderKey()
  {
   return filterHeaderKey; 
  }
  
  
  public boolean filterByHeaderValue()
  {
   return filterHeaderValue; 
  }
}//class MessageFilterButton
