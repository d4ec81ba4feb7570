/*
 * Wraps a comparison result node for display in one side's tree, choosing that side's value and
 * wording. toString gives the plain label for nodes without a diff entry and for config entries;
 * otherwise it formats a localized status line from the label and the side's value.
 */
package com.talribex.clustercompare;

import com.talribex.common.I18NHelper;

/**
 * Tree node that displays cluster-specific status and value text while
 * preserving the shared comparison structure.
 */
public class ClusterCompareTreeDisplayNode
{

    private final ClusterCompareResultNode resultNode;
    /**
     * True when the node belongs to the source tree; it decides which value toString shows and how
     * one-sided statuses read.
     */
    private final boolean sourceSide;

    public ClusterCompareTreeDisplayNode(ClusterCompareResultNode resultNode, boolean sourceSide)
    {
        this.resultNode = resultNode;
        this.sourceSide = sourceSide;
    }

    public ClusterCompareResultNode getResultNode()
    {
        return resultNode;
    }

    public boolean isSourceSide()
    {
        return sourceSide;
    }

    @Override
    public String toString()
    {
        ClusterCompareDiffEntry entry = resultNode.getEntry();
        if (entry == null)
            return resultNode.getLabel();

        if (isConfigEntry(entry))
            return resultNode.getLabel();

        String value = sourceSide ? entry.getSourceValue() : entry.getDestinationValue();
        // A side with no value shows the localized missing text instead.
        if (value == null)
            value = I18NHelper.getUIString("clusterconfig_value_missing");

        return I18NHelper.getUIString(statusKey(entry.getStatus()), resultNode.getLabel(), value);
    }

    private boolean isConfigEntry(ClusterCompareDiffEntry entry)
    {
        return entry.getPath() != null && entry.getPath().contains("");
    }

    /**
     * One-sided statuses read from the viewing side: SOURCE_ONLY shows as "source only" in the
     * source tree but as "missing" in the destination tree, and DESTINATION_ONLY mirrors this.
     * SKIPPED and any other status use the skipped key.
     */
    private String statusKey(ClusterCompareDiffStatus status)
    {
        switch (status)
        {
            case SAME:
                return "clusterconfig_tree_same";
            case DIFFERENT:
                return "clusterconfig_tree_different";
            case SOURCE_ONLY:
                return sourceSide ? "clusterconfig_tree_source_only" : "clusterconfig_tree_missing";
            case DESTINATION_ONLY:
                return sourceSide ? "clusterconfig_tree_missing" : "clusterconfig_tree_destination_only";
            case SKIPPED:
            default:
                return "clusterconfig_tree_skipped";
        }
    }
}
