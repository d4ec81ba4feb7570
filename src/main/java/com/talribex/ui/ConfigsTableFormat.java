/*
 * Maps TopicConfigHolder rows to a name column and a value column. Every cell is editable, and an
 * edit writes the new text into the holder itself.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.ui.common.SoloWritableTableFormat;

/**
 * Name and value columns of the topic configs table; both are edited in place.
 */
class ConfigsTableFormat implements SoloWritableTableFormat
{
   static final int NAME_COL = 0;
   static final int VALUE_COL = 1;

   public int getColumnCount()
   {
      return 2;
   }

   public boolean isEditable(Object baseObject, int column)
   {
      return true;
   }

   public Object setColumnValue(Object baseObject, Object newValue, int column)
   {
      TopicConfigHolder temp = (TopicConfigHolder)baseObject;
      // A null edit is stored as an empty string, so an edit never puts null into the holder.
      String text = newValue == null ? "" : newValue.toString();

      // Every column other than NAME_COL is treated as the value column, both here and in
      // getColumnValue.
      if (column == NAME_COL)
         temp.setName(text);
      else
         temp.setValue(text);
      // The same holder is returned, changed in place.
      return baseObject;
   }

   public Object getColumnValue(Object baseObject, int column)
   {
      TopicConfigHolder temp = (TopicConfigHolder)baseObject;

      return column == NAME_COL ? temp.getName() : temp.getValue();
   }

   public String getColumnName(int column)
   {
      return column == NAME_COL ? I18NHelper.getUIString("commonui_name") : I18NHelper.getUIString("commonui_value");
   }
}
