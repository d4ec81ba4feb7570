/*
 * Holds one comparison outcome: the root of the result tree and a flat list of diff entries, both
 * replaceable through setters; the list starts empty and the root starts null.
 */
package com.talribex.clustercompare;

import java.util.ArrayList;
import java.util.List;

public class ClusterCompareResults {

    private ClusterCompareResultNode root;
    private List<ClusterCompareDiffEntry> entries = new ArrayList<>();

    public ClusterCompareResultNode getRoot() {
        return root;
    }

    public void setRoot(ClusterCompareResultNode root) {
        this.root = root;
    }

    public List<ClusterCompareDiffEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<ClusterCompareDiffEntry> entries) {
        this.entries = entries;
    }

}
