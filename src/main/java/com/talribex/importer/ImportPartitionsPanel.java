/*
 * Lists partitions in a titled table whose rows carry an include flag, and returns or sets the
 * included ones.
 */
package com.talribex.importer;

import com.talribex.common.I18NHelper;
import com.talribex.export.PartitionWrapper;
import com.talribex.ui.common.SoloTable;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ImportPartitionsPanel extends JPanel {
   private SoloTable<PartitionWrapper> table;

   public ImportPartitionsPanel() {
      this.setLayout(new BorderLayout());
      this.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_partitions")));
      table = new SoloTable<>(new ImportPartitionTableFormat(), true, null, null);
      table.setBooleanRenderer(1);
      this.add(new JScrollPane(table), BorderLayout.CENTER);
   }

   public void setWrappers(List<PartitionWrapper> wrappers) {
      table.clear();
      table.addAll(wrappers);
   }

   /**
    * Returns only the rows whose include flag is set, in table order.
    */
   public List<PartitionWrapper> getSelectedPartitions() {
      List<PartitionWrapper> ret = new ArrayList<>();
      for (PartitionWrapper partitionWrapper : table.getList()) {
         if (partitionWrapper.getIncluded()) {
            ret.add(partitionWrapper);
         }
      }
      return ret;
   }

   /**
    * Sets each row's flag to whether its id is in the list, clearing all others, then refreshes so
    * the table shows the change.
    */
   public void selectPartitions(List<Long> partitionIds) {
      for (PartitionWrapper wrapper : table.getList()) {
         wrapper.setIncluded(partitionIds.contains(wrapper.getId()));
      }
      table.refreshData();
   }
}
