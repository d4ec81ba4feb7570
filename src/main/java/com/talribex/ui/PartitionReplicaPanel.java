/*
 * Lists the replicas of one selected partition in a filterable table built on the generic list
 * panel. setPartition switches to a new partition and loads its replicas with getReplicas(false),
 * while refreshObjectsInt reloads the current partition with getReplicas(true). Both paths install
 * the replica column format when any rows come back and attach a boolean renderer to the in-sync
 * column. The create and drop hooks return false and their tooltips are empty.
 */
package com.talribex.ui;

import ca.odell.glazedlists.TextFilterator;

import com.talribex.common.I18NHelper;
import com.talribex.model.Partition;
import com.talribex.model.Replica;
import com.talribex.ui.common.GenericContentListPanel;
import com.talribex.ui.common.SoloTableFormat;

import java.util.List;

import javax.swing.ImageIcon;

public class PartitionReplicaPanel extends GenericContentListPanel<Replica> {
    /**
     * Partition whose replicas are shown; while it is null both loading paths leave the table
     * empty.
     */
    private Partition partition;

    public PartitionReplicaPanel(BrowserPanel browserPanel, ImageIcon refreshIcon, ImageIcon printIcon) {
        super(browserPanel, refreshIcon, printIcon, null, null);
    }

    public TextFilterator getFilterator() {
        return new TextFilterator<Replica>() {
            // The filter matches on the replica id, as a string, and on its name.
            public void getFilterStrings(List<String> baseList, Replica temp) {
                baseList.add(temp.getId().toString());
                baseList.add(temp.getName());
            }
        };
    }

    public void refreshObjectsInt() throws Exception {
        table.clear();
        if (partition != null) {
            List<Replica> objs = partition.getReplicas(true);
            if (objs.size() > 0) {
                // The format is replaced only when rows exist, so an empty result keeps whatever
                // format the table already had.
                table.setTableFormat(new ReplicaTableFormat());
            }
            table.clear();
            table.addAll(objs);
            setBooleanRenderer(ReplicaTableFormat.SYNC_COL);
        }
    }

    public void setPartition(Partition partition) {
        // An identical partition object returns at once, so selecting the same partition again
        // does not reload it.
        if (this.partition == partition) { return; }
        this.partition = partition;
        table.clear();
        if (partition != null) {
            try {
                List<Replica> objs = partition.getReplicas(false);
                if (objs.size() > 0) {
                    table.setTableFormat(new ReplicaTableFormat());
                }
                table.clear();
                table.addAll(objs);
                setBooleanRenderer(ReplicaTableFormat.SYNC_COL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        table.selectFirstRow();
    }

    public String getRefreshTooltip() {
        return I18NHelper.getUIString("replicaspanel_refresh_groups_button_tooltip");
    }

    public String getPrintTooltip() {
        return I18NHelper.getUIString("replicaspanel_print_groups_button_tooltip");
    }

    public String getDropTooltip() {
        return "";
    }

    public String getCreateTooltip() {
        return "";
    }

    public SoloTableFormat getEmptyTableFormat() {
        return new ReplicaTableFormat();
    }

    protected void selectionChanged() {
        super.selectionChanged();
    }

    protected boolean createInt() {
        return false;
    }

    protected boolean dropInt() {
        return false;
    }
}
