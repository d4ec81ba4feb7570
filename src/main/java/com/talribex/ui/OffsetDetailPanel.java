package com.talribex.ui;

import com.talribex.common.DataRow;
import com.talribex.common.I18NHelper;
import com.talribex.ui.common.UIUtils;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** Panel to show details of a row: partition (optional), offset, offset in hex,
 * key length (if any) and value length. */
public class OffsetDetailPanel extends JPanel
{
 /** Constructor.
  * @param showPartition whether to show the partition of the row.
  * @param dataRow the relevant row in the grid */
 public OffsetDetailPanel(boolean showPartition, DataRow dataRow)
 {
  // The partition line appears only when asked; the key length line only when the row has a key.
  JTextArea detailPanel = new JTextArea();

  StringBuilder b = new StringBuilder();
  
  if (showPartition)
  {
   b.append(I18NHelper.getUIString("commonui_partition")).append(": ").append(dataRow.getPartition().getId()).append("\n");  
  }
  
  b.append(I18NHelper.getUIString("commonui_offset")).append(": ").append(I18NHelper.formatLong(dataRow.getOffset())).append("\n");
  // The hex offset is unformatted and has no "0x" prefix, e.g. 255 gives "ff".
  b.append(I18NHelper.getUIString("commonui_offset_hex")).append(": ").append(Long.toHexString(dataRow.getOffset())).append("\n");
  
  if (dataRow.hasKey())
   b.append(I18NHelper.getUIString("commonui_key_length")).append(": ").append(I18NHelper.formatLong(dataRow.getKey().getLength())).append("\n"); 
  
  b.append(I18NHelper.getUIString("commonui_value_length")).append(": ").append(I18NHelper.formatLong(dataRow.getMessage().getLength())).append("\n"); 
  
  detailPanel.setText(b.toString());
  
  // Read-only so details can be selected and copied but not edited.
  detailPanel.setEditable(false);
  
  UIUtils.setMonospaceFont(detailPanel);
  
  setLayout(new BorderLayout());
  
  add(new JScrollPane(detailPanel), BorderLayout.CENTER);
 }//constructor
}//class OffsetDetailPanel
