/*
 * Reads and writes project settings as JSON through a private Data wrapper that adds a version
 * field. It also keeps a most-recent-first list of up to 15 normalized project paths in the user
 * setting scriptgenerator_settings_files. save pretty-prints the JSON with nulls included. load
 * rejects an empty document and replaces null collections and options with empty defaults. Any
 * error while reading the recent list is logged and yields an empty list.
 */
package com.talribex.script;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talribex.common.Environment;
import com.talribex.common.FileUtils;
import com.talribex.common.I18NHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Loads/saves Script Generator project files as JSON. */
class ScriptGeneratorSettingsFile {
    private static final int VERSION = 1;
    private static final String ENCODING = "UTF-8";
    private static final int MAX_RECENT_FILES = 15;
    private static final Logger LOG = LoggerFactory.getLogger(ScriptGeneratorSettingsFile.class);

    static void save(File file, ScriptGeneratorProjectSettings settings) throws Exception {
        // serializeNulls writes unset fields, such as a null lineEnding, as explicit nulls, so
        // every option key appears in the saved JSON.
        final Gson gson = new GsonBuilder().serializeNulls().setPrettyPrinting().create();
        FileUtils.writeTextFile(gson.toJson(new Data(settings)), file, ENCODING);
    }

    static ScriptGeneratorProjectSettings load(File file) throws Exception {
        // Gson returns null for empty input, which is reported here as an invalid settings file.
        // Malformed JSON throws from Gson instead.
        final Data data = new Gson().fromJson(FileUtils.readTextFile(file.getAbsolutePath(), ENCODING), Data.class);
        if (data == null) {
            throw I18NHelper.createException("scriptgenerator_invalid_settings_file");
        }
        return data.toSettings();
    }

    static List<File> getRecentFiles() {
        final List<File> ret = new ArrayList<File>();
        for(String fileName : getRecentFileNames()) {
            ret.add(new File(fileName));
        }
        return ret;
    }

    static void addRecentFile(File file) {
        if (file == null) {
            return;
        }
        // The new file goes in first and the set drops duplicates, so adding a file already in the
        // list moves it to the front. Example: list [A, B] plus B gives [B, A]. The loop stops
        // once 15 paths are held.
        final LinkedHashSet<String> files = new LinkedHashSet<String>();
        files.add(normalize(file));
        for(String fileName : getRecentFileNames()) {
            if (files.size() >= MAX_RECENT_FILES) {
                break;
            }
            // Stored names are normalized again, so an absolute path and its canonical form count
            // as one entry.
            files.add(normalize(new File(fileName)));
        }
        Environment.getEnv().getUserSettings()
                .getSetting("scriptgenerator_settings_files")
                .setNewValue(new Gson().toJson(new ArrayList<String>(files)));
    }

    private static List<String> getRecentFileNames() {
        try {
            final String value = Environment.getEnv().getUserSettings().getStringSetting("scriptgenerator_settings_files");
            // A missing or blank setting gives an empty list without calling Gson; null and blank
            // array elements are skipped.
            final String[] files = value == null || value.trim().length() < 1 ? null : new Gson().fromJson(value, String[].class);
            final List<String> ret = new ArrayList<String>();
            if (files != null) {
                for(String file : files) {
                    if (file != null && file.trim().length() > 0) {
                        ret.add(file);
                    }
                }
            }
            return ret;
        }
        catch(Exception ex) {
            LOG.warn("Error loading recent script generator settings files", ex);
            return new ArrayList<String>();
        }
    }

    private static String normalize(File file) {
        try {
            // The canonical path resolves . and .. segments and symbolic links, so one file
            // reached by different paths is stored once. If that fails, the absolute path is used
            // instead.
            return file.getCanonicalPath();
        }
        catch(Exception ex) {
            LOG.warn("Unable to canonicalize script generator settings file {}", file, ex);
            return file.getAbsolutePath();
        }
    }

    private static class Data {
        int version = VERSION;
        Long serverConnectionId;
        String serverConnectionName;
        List<ScriptGeneratorProjectSettings.ProjectObject> objects = new ArrayList<ScriptGeneratorProjectSettings.ProjectObject>();
        Map<String, Boolean> commandSelections = new LinkedHashMap<String, Boolean>();
        ScriptGeneratorProjectSettings.ProjectOptions options = new ScriptGeneratorProjectSettings.ProjectOptions();

        Data() {
        }

        Data(ScriptGeneratorProjectSettings settings) {
            this.serverConnectionId = settings.serverConnectionId;
            this.serverConnectionName = settings.serverConnectionName;
            // Shares the settings' list, map and options rather than copying them; save serializes
            // this object straight away.
            this.objects = settings.objects;
            this.commandSelections = settings.commandSelections;
            this.options = settings.options;
        }

        ScriptGeneratorProjectSettings toSettings() {
            final ScriptGeneratorProjectSettings ret = new ScriptGeneratorProjectSettings();
            ret.serverConnectionId = serverConnectionId;
            ret.serverConnectionName = serverConnectionName;
            ret.objects = objects == null ? new ArrayList<>() : objects;
            ret.commandSelections = commandSelections == null ? new LinkedHashMap<>() : commandSelections;
            ret.options = options == null ? new ScriptGeneratorProjectSettings.ProjectOptions() : options;
            return ret;
        }
    }
}
