/*
 * Lists the partitions of one topic in a table, filtered by partition id, with delete-records as
 * the drop action and no create action. setTopic loads the topic's partitions with
 * getPartitions(false) and selects the first row, while refreshObjectsInt reloads with
 * getPartitions(true). An environment listener keeps the table current by adding or removing
 * single partitions as events arrive. The topic field is the shared state that decides which
 * partitions belong in the table.
 */
package com.talribex.ui;

import ca.odell.glazedlists.TextFilterator;

import com.talribex.common.EnvironmentChangeAdapter;
import com.talribex.common.I18NHelper;
import com.talribex.model.Partition;
import com.talribex.model.Topic;
import com.talribex.ui.common.GenericContentListPanel;
import com.talribex.ui.common.SoloTableFormat;

import java.util.List;

import javax.swing.ImageIcon;

/**
 * The PartitionsListPanel is used to display the partitions for a topic.
 * 
 */

public class PartitionsListPanel extends GenericContentListPanel<Partition> {
    private Topic topic;
    
    public PartitionsListPanel(BrowserPanel browserPanel, ImageIcon refreshIcon, ImageIcon printIcon) {
        // No create icon is given; the delete icon is used for the delete-records action.
        super(browserPanel, refreshIcon, printIcon, null, IconHelper.getDelete());
        
        // Add the change listener for the environment
        env.addChangeListener(new EnvironmentChangeAdapter() {
            public void partitionAdded(Topic topic, Partition temp) {
                // An added partition is kept only if it belongs to the current topic and is not
                // already in the table, so an event and a reload that both bring the same
                // partition leave one row.
                if (temp.getTopic().equals(PartitionsListPanel.this.topic)) {
                    if (!table.containsObject(temp)) {
                        table.addObject(temp);
                    }
                }
            }

            public void partitionDeleted(Topic topic, Partition temp) {
                // Deletions are not checked against the topic; presence in the table alone
                // decides.
                if (table.containsObject(temp)) {
                    table.removeObject(temp);
                }
            }
        });
    }

    public String getRefreshTooltip() {
        return I18NHelper.getUIString("partitionspanel_refresh_groups_button_tooltip");
    }

    public String getPrintTooltip() {
        return I18NHelper.getUIString("partitionspanel_print_groups_button_tooltip");
    }

    public String getDropTooltip() {
        return I18NHelper.getUIString("deleterecordsdialog_delete_button");
    }

    public String getCreateTooltip() {
        return "";
    }

    public SoloTableFormat getEmptyTableFormat() {
        return new PartitionTableFormat();
    }

    /**
     * Return the table format
     */
    public SoloTableFormat getTableFormat() throws Exception {
        // Both branches return a new PartitionTableFormat, so the result does not depend on the
        // topic, although getPartitions(false) is still called when a topic is set.
        if (null != topic) {
            List<Partition> objs = topic.getPartitions(false);

            if (objs.size() > 0) {
                return new PartitionTableFormat();
            }
        }

        return new PartitionTableFormat();
    }

    @Override
    protected boolean createInt() {
        return false;
    }

    @Override
    protected boolean dropInt() {
        List<Partition> selection = getSelection();
        
        // Only a single selected partition is handled; the main frame's result becomes the drop
        // result, and any other selection size returns false.
        if (selection.size() == 1) {
            return browserPanel.getMainFrame().deleteRecords(selection.get(0));
        }
        
        return false;
    }

    @Override
    public TextFilterator getFilterator() {
        return new TextFilterator<Partition>() {
            public void getFilterStrings(List<String> baseList, Partition temp) {                
                baseList.add(temp.getId().toString());
            }            
        };
    }
    
    /**
     * Refresh the objects
     */
    public void refreshObjectsInt() throws Exception {
        // Cleared before fetching, so if getPartitions throws the table stays empty; it is cleared
        // again after the format is set.
        table.clear();
        
        if (topic != null) {
            List<Partition> objs = topic.getPartitions(true);

            if (objs.size() > 0) {
                table.setTableFormat(new PartitionTableFormat());
            }

            table.clear();
            table.addAll(objs);
        }
    }

    /**
     * Set the topic
     */
    public void setTopic(Topic topic) throws Exception {
        // Identity comparison: passing the same topic object again returns without reloading or
        // reselecting.
        if (this.topic == topic) {
            return;
        }
        
        this.topic = topic;
        
        table.clear();

        if (topic != null) {
            List<Partition> objs = topic.getPartitions(false);

            if (objs.size() > 0) {
                table.setTableFormat(new PartitionTableFormat());
            }

            table.clear();
            table.addAll(objs);
        }
        
        // Runs for a null topic too, when the table is empty.
        table.selectFirstRow();
    }
    
    @Override
    protected void selectionChanged() {
        super.selectionChanged();
    }
}
