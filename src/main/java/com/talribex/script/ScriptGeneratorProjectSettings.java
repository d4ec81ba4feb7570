/*
 * Mutable data model that ScriptGeneratorSettingsFile writes to and fills from JSON with Gson. The
 * initializers provide empty collections and a default options block. A JSON null can still
 * replace these values after loading.
 */
package com.talribex.script;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON model for Script Generator project settings.
 */
class ScriptGeneratorProjectSettings {
    Long serverConnectionId;
    String serverConnectionName;
    List<ProjectObject> objects = new ArrayList<ProjectObject>();
    Map<String, Boolean> commandSelections = new LinkedHashMap<String, Boolean>();
    ProjectOptions options = new ProjectOptions();

    static class ProjectObject {
        ScriptGeneratorObjectType type;
        String name;
        Map<String, String> values = new LinkedHashMap<String, String>();

        ProjectObject() {
        }

        /**
         * Copies the source entries into this object's own map, so later puts on the source object
         * do not change the saved project.
         */
        ProjectObject(ScriptGeneratorObject object) {
            type = object.type;
            name = object.name;
            values.putAll(object.values);
        }

        ScriptGeneratorObject toScriptObject() {
            ScriptGeneratorObject ret = new ScriptGeneratorObject(type, name);
            // This check covers JSON where values is explicitly null, which replaces the
            // initialized map.
            if (values != null) {
                for(String key : values.keySet()) {
                    ret.put(key, values.get(key));
                }
            }
            return ret;
        }
    }

    static class ProjectOptions {
        List<String> extensions = new ArrayList<String>();
        ScriptGeneratorOutputMode outputMode;
        String kafkaBinPath;
        ScriptGeneratorLineEnding lineEnding;
        ScriptGeneratorShellExecutePermission shellExecutePermission;
        boolean singleLineFormat;
        ScriptGeneratorCredentialMode credentialMode;
        boolean includeHeader;
        boolean commentDestructive;
        String outputFolder;
        boolean packageZip;
        boolean copyTruststore;
        boolean copyKeystore;
    }
}
