package com.talribex.script;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A Kafka object picked for script generation: its type, its name and the named values the
 * commands need (e.g. partitions, principal, user), kept in insertion order.
 */
class ScriptGeneratorObject {
    final ScriptGeneratorObjectType type;
    final String name;
    /**
     * Putting an existing key replaces its value but keeps the key's original position in the
     * order.
     */
    final Map<String, String> values = new LinkedHashMap<String, String>();

    ScriptGeneratorObject(ScriptGeneratorObjectType type, String name) {
        this.type = type;
        this.name = name;
    }

    void put(String key, String value) {
        values.put(key, value);
    }

    /**
     * Null when the key was never put.
     */
    String get(String key) {
        return values.get(key);
    }
}
