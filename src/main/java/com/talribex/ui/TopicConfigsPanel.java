/*
 * Offers an editable table of name/value config pairs with Add and Remove buttons. Add appends a
 * row whose name is a localized prompt and whose value is empty; Remove deletes the single
 * selected row. Both check and getConfigs end any active cell edit before reading rows. check
 * throws on a row that has a non-blank name and a blank value.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.ui.common.SoloTable;
import com.talribex.ui.common.TableUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class TopicConfigsPanel extends JPanel
{
   private SoloTable<TopicConfigHolder> propertyTable;

   public TopicConfigsPanel()
   {
      super();

      // The table's selection callback is redirected so that the Remove button follows the
      // selection.
      propertyTable = new SoloTable<TopicConfigHolder>(new ConfigsTableFormat(), false)
      {
         @Override
         public void selectionChanged()
         {
            propertySelectionChanged();
         }
      };

      final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 3));

      addButton = new JButton(I18NHelper.getUIString("commonui_add"));
      removeButton = new JButton(I18NHelper.getUIString("commonui_remove"));

      buttonPanel.add(addButton);
      buttonPanel.add(removeButton);

      addButton.addActionListener(e -> add());
      removeButton.addActionListener(e -> remove());

      this.setLayout(new BorderLayout());
      this.add(new JScrollPane(propertyTable), BorderLayout.CENTER);
      this.add(buttonPanel, BorderLayout.SOUTH);
      this.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_configs")));

      // Sets the initial button state before any row exists.
      propertySelectionChanged();
   }

   private void add()
   {
      final TopicConfigHolder prop = new TopicConfigHolder(I18NHelper.
                                                           getUIString("topicconfigspanel_enter_new_config_name"),
                                                           "");

      propertyTable.addObject(prop);
      propertySelectionChanged();
   }

   private void remove()
   {
      final List selection = propertyTable.getSelection();

      if (selection.size() == 1)
      {
         final TopicConfigHolder temp = (TopicConfigHolder)selection.get(0);

         propertyTable.removeObject(temp);
      }

      propertySelectionChanged();
   }

   public Map<String, String> getConfigs()
   {
      // Keys are names as typed. With duplicate names, the later row overwrites the earlier one,
      // and rows with blank names are included as well.
      final Map<String, String> configs = new HashMap<String, String>();

      TableUtils.stopCellEditing(propertyTable);

      for (final TopicConfigHolder temp : propertyTable.getList())
      {
         configs.put(temp.getName(), temp.getValue());
      }

      return configs;
   }

   public void check() throws Exception
   {
      TableUtils.stopCellEditing(propertyTable);

      for (final TopicConfigHolder temp : propertyTable.getList())
      {
         // Rows with a blank name are skipped. A named row with a blank value raises a localized
         // exception that names it, for example a row added with Add and left with an empty value.
         if ((!StringUtils.allWhitespace(temp.getName())) &&
             StringUtils.allWhitespace(temp.getValue()))
         {
            throw I18NHelper.createException("umessages",
                                             "createtopicdialog_no_config_value_exception",
                                             temp.getName());
         }
      }
   }

   private void propertySelectionChanged()
   {
      final List selection = propertyTable.getSelection();

      // Remove needs exactly one selected row; Add always stays enabled.
      removeButton.setEnabled(selection.size() == 1);
      addButton.setEnabled(true);
   }

   protected JButton addButton;
   protected JButton removeButton;
}
