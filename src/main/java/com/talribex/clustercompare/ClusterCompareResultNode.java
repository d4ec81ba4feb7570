/*
 * Builds a labeled tree of comparison results in which a node may carry its own diff entry, extra
 * status entries and child nodes. Status queries read these three sources in that order. A node's
 * own entry decides outright; otherwise status entries and children are merged, and any
 * disagreement collapses to DIFFERENT. sortChildren orders the whole subtree by label, ignoring
 * case. toString localizes the label through a per-status UI key only when the node has an entry.
 */
package com.talribex.clustercompare;

import com.talribex.common.I18NHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ClusterCompareResultNode {

    private final String label;
    private final ClusterCompareDiffEntry entry;
    private final List<ClusterCompareResultNode> children = new ArrayList<>();
    /**
     * Entries that feed this node's status without being shown as children; null items are
     * tolerated and skipped by the status queries.
     */
    private final List<ClusterCompareDiffEntry> statusEntries = new ArrayList<>();
    private boolean statusIconNode;

    public ClusterCompareResultNode(String label) {
        this(label, null);
    }

    public ClusterCompareResultNode(String label, ClusterCompareDiffEntry entry) {
        this.label = label;
        this.entry = entry;
    }

    public String getLabel() {
        return label;
    }

    public ClusterCompareDiffEntry getEntry() {
        return entry;
    }

    public List<ClusterCompareResultNode> getChildren() {
        return children;
    }

    public List<ClusterCompareDiffEntry> getStatusEntries() {
        return statusEntries;
    }

    public boolean isStatusIconNode() {
        return statusIconNode;
    }

    public void setStatusIconNode(boolean statusIconNode) {
        this.statusIconNode = statusIconNode;
    }

    public void add(ClusterCompareResultNode child) {
        children.add(child);
    }

    public void addStatusEntry(ClusterCompareDiffEntry statusEntry) {
        statusEntries.add(statusEntry);
    }

    /**
     * Depth-first search for the first non-null entry: the own entry, then status entries, then
     * each child's subtree in list order; null when the subtree holds none.
     */
    public ClusterCompareDiffEntry getRepresentativeEntry() {
        if (entry != null) {
            return entry;
        }

        for (ClusterCompareDiffEntry statusEntry : statusEntries) {
            if (statusEntry != null) {
                return statusEntry;
            }
        }

        for (ClusterCompareResultNode child : children) {
            ClusterCompareDiffEntry childEntry = child.getRepresentativeEntry();
            if (childEntry != null) {
                return childEntry;
            }
        }

        return null;
    }

    public void sortChildren() {
        children.sort(Comparator.comparing(ClusterCompareResultNode::getLabel, String.CASE_INSENSITIVE_ORDER));
        for (ClusterCompareResultNode child : children) {
            child.sortChildren();
        }
    }

    /**
     * True when the own entry, any status entry or any descendant reports no match; it stops at
     * the first such hit.
     */
    public boolean containsDifference() {

        if (entry != null && !entry.matches()) {
            return true;
        }

        for (ClusterCompareDiffEntry statusEntry : statusEntries) {
            if (statusEntry != null && !statusEntry.matches()) {
                return true;
            }
        }

        for (ClusterCompareResultNode child : children) {
            if (child.containsDifference()) {
                return true;
            }
        }

        return false;
    }

    /**
     * A node with an entry takes that entry's status even if its children disagree. Otherwise
     * statuses merge in order and return early on DIFFERENT: children SOURCE_ONLY and SOURCE_ONLY
     * give SOURCE_ONLY, but SOURCE_ONLY plus SAME gives DIFFERENT.
     */
    public ClusterCompareDiffStatus getStatus() {
        if (entry != null) {
            return entry.getStatus();
        }
        if (children.isEmpty() && statusEntries.isEmpty()) {
            return ClusterCompareDiffStatus.SAME;
        }

        ClusterCompareDiffStatus ret = null;
        for (ClusterCompareDiffEntry statusEntry : statusEntries) {
            if (statusEntry == null) {
                continue;
            }
            ret = mergeStatus(ret, statusEntry.getStatus());
            if (ret == ClusterCompareDiffStatus.DIFFERENT) {
                return ret;
            }
        }
        for (ClusterCompareResultNode child : children) {
            ret = mergeStatus(ret, child.getStatus());
            if (ret == ClusterCompareDiffStatus.DIFFERENT) {
                return ret;
            }
        }

        // ret stays null when every status entry is null and there are no children, which also
        // reports SAME.
        return ret == null ? ClusterCompareDiffStatus.SAME : ret;
    }

    /**
     * Null acts as nothing seen yet, so the first status is taken as it is.
     */
    private ClusterCompareDiffStatus mergeStatus(ClusterCompareDiffStatus status1, ClusterCompareDiffStatus status2) {
        if (status1 == null) {
            return status2;
        }
        return status1 == status2 ? status1 : ClusterCompareDiffStatus.DIFFERENT;
    }

    @Override
    public String toString() {
        if (entry == null) {
            return label;
        }

        // The label is passed as the argument of the status message.
        return I18NHelper.getUIString(statusKey(entry.getStatus()), label);
    }

    private String statusKey(ClusterCompareDiffStatus status) {

        switch (status) {
        case SAME:
            return "clusterconfig_result_same"; //$NON-NLS-1$
        case DIFFERENT:
            return "clusterconfig_result_different"; //$NON-NLS-1$
        case SOURCE_ONLY:
            return "clusterconfig_result_source_only"; //$NON-NLS-1$
        case DESTINATION_ONLY:
            return "clusterconfig_result_destination_only"; //$NON-NLS-1$
        case SKIPPED:
            return "clusterconfig_result_skipped"; //$NON-NLS-1$
        default:
            return "clusterconfig_result_skipped"; //$NON-NLS-1$
        }

    }

}
