/*
 * Holds one selectable table row made of a name, positional display columns, and a separate
 * ordered map of key/value strings. toScriptObject carries the type, name and map into a
 * ScriptGeneratorObject. Display access treats the name as column 0 and the varargs columns as
 * columns 1 onward. Filtering collects text from the name, the non-null columns and the non-null
 * map values.
 */
package com.talribex.script;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Table row for a Kafka object that can be selected for script generation. */
class ScriptGeneratorObjectRow {
    private boolean selected;
    private final ScriptGeneratorObjectType type;
    private final String name;
    private final List<Object> columns;
    /**
     * Insertion-ordered, so toScriptObject and the filter strings see keys in the order put was
     * first called for them; putting a repeated key keeps its position but replaces the value.
     */
    private final Map<String, String> values = new LinkedHashMap<String,  String>();

    ScriptGeneratorObjectRow(boolean selected, ScriptGeneratorObjectType type, String name, Object ... columns) {
        this.selected = selected;
        this.type = type;
        this.name = name;
        this.columns = new ArrayList<Object>();
        for(Object column : columns) {
            this.columns.add(column);
        }
    }

    boolean isSelected() {
        return selected;
    }

    void setSelected(boolean selected) {
        this.selected = selected;
    }

    String getName() {
        return name;
    }

    /**
     * Callers must pass an index below getDataColumnCount(). Example: with columns ("a", "b"),
     * index 0 gives the name, index 1 gives "a" and index 2 gives "b".
     */
    Object getDataColumn(int index) {
        // Column 0 is 'name', which is stored outside the columns list.
        if (index == 0) {
            return name;
        }
        return columns.get(index-1);
    }

    int getDataColumnCount() {
        // +1 because the 'name' column isn't stored in the list.
        return columns.size() +1;
    }

    void put(String key, String value) {
        values.put(key, value);
    }

    String get(String key) {
        return values.get(key);
    }

    ScriptGeneratorObject toScriptObject() {
        ScriptGeneratorObject object = new ScriptGeneratorObject(type, name);
        for(final String key : values.keySet()) {
            object.put(key, values.get(key));
        }
        return object;
    }

    void addFilterStrings(List<String> baseList) {
        baseList.add(name);
        for(final Object column : columns) {
            if (column != null) {
                baseList.add(String.valueOf(column));
            }
        }
        for(final String value : values.values()) {
            if (value != null) {
                baseList.add(value);
            }
        }
    }
}
