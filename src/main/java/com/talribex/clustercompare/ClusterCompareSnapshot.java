/*
 * Records compared items by path in three insertion-ordered maps: value, display label and object
 * type. put writes all three, so a path present in one map is present in all of them. Putting a
 * path again overwrites its entries but keeps its first position. Getters return null for unknown
 * paths.
 */
package com.talribex.clustercompare;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ClusterCompareSnapshot {

    private final Map<String, String> values = new LinkedHashMap<String, String>();
    private final Map<String, String> labels = new LinkedHashMap<String, String>();
    private final Map<String, ClusterCompareObjectType> types = new LinkedHashMap<String, ClusterCompareObjectType>();

    public void put(ClusterCompareObjectType type, String path, String label, String value) {
        // A null value is stored as "", so getValue returns null only for an absent path.
        values.put(path, value == null ? "" : value);
        labels.put(path, label);
        types.put(path, type);
    }

    public String getValue(String path) {
        return values.get(path);
    }

    public String getLabel(String path) {
        return labels.get(path);
    }

    public ClusterCompareObjectType getType(String path) {
        return types.get(path);
    }

    public boolean contains(String path) {
        return values.containsKey(path);
    }

    public Set<String> paths() {
        // Returns the live key view in insertion order, not a copy.
        return values.keySet();
    }
}
