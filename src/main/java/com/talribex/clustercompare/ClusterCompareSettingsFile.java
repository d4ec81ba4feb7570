package com.talribex.clustercompare;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talribex.common.Environment;
import com.talribex.common.FileUtils;
import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.model.ServerConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSON file handling for cluster compare settings.
 */
public class ClusterCompareSettingsFile {

    /**
     * Written into every saved file; toSettings compares the loaded value against 3.
     */
    private static final int VERSION = 3;
    private static final String ENCODING = "UTF-8";
    private static final int MAX_RECENT_FILES = 15;
    private static final String KEY_RECENT_FILES = "clusterconfig_settings_files";
    private static final Logger LOG = LoggerFactory.getLogger(ClusterCompareSettingsFile.class);

    /**
     * Saves cluster compare settings to JSON.
     */
    public static void save(File file, ClusterCompareProjectSettings settings) throws Exception {
        // serializeNulls writes null fields, such as an absent connection id, as explicit JSON
        // nulls instead of leaving them out.
        Gson gson = new GsonBuilder().serializeNulls().setPrettyPrinting().create();
        FileUtils.writeTextFile(gson.toJson(new ClusterCompareData(settings)), file, ENCODING);
    }

    /**
     * Loads cluster compare settings from JSON.
     */
    public static ClusterCompareProjectSettings load(File file) throws Exception {
        // Gson returns null for empty input, which is reported as an invalid settings file.
        ClusterCompareData data = new Gson().fromJson(FileUtils.readTextFile(file.getAbsolutePath(), ENCODING), ClusterCompareData.class);
        if (data == null) {
            throw I18NHelper.createException("clusterconfig_invalid_settings_file");
        }

        // toSettings can still throw when a referenced server connection no longer exists.
        return data.toSettings();
    }

    public static List<File> getRecentFiles() {
        List<File> ret = new ArrayList<>();
        for (String fileName : getRecentFileNames()) {
            ret.add(new File(fileName));
        }

        return ret;
    }

    /**
     * Rebuilds the list with the given file first, then the stored entries in order. The
     * LinkedHashSet drops duplicates, so reopening the third file moves it to the front without
     * growing the list. The size check before each add stops the list at 15.
     */
    public static void addRecentFile(File file) {
        if (file == null) {
            return;
        }

        LinkedHashSet<String> files = new LinkedHashSet<>();
        files.add(normalize(file));
        for (String fileName : getRecentFileNames()) {
            if (files.size() >= MAX_RECENT_FILES) {
                break;
            }

            files.add(normalize(new File(fileName)));
        }

        // Replaces the whole stored value with the new JSON array.
        Environment.getEnv().getUserSettings().setString(KEY_RECENT_FILES, new Gson().toJson(new ArrayList<>(files)));
    }

    private static List<String> getRecentFileNames() {
        try {
            String value = Environment.getEnv().getUserSettings().getString(KEY_RECENT_FILES);
            // A blank stored value gives an empty list, and blank entries are skipped. Any parse
            // error is logged and also gives an empty list, so a corrupt value never blocks the
            // caller.
            String[] files = StringUtils.allWhitespace(value) ? null : new Gson().fromJson(value, String[].class);
            List<String> ret = new ArrayList<>();
            if (files != null) {
                for (String file : files) {
                    if (!StringUtils.allWhitespace(file)) {
                        ret.add(file);
                    }
                }
            }

            return ret;
        } catch (Exception ex) {
            LOG.warn("Error loading recent cluster compare settings files", ex);
            return new ArrayList<>();
        }
    }

    private static String normalize(File file) {
        try {
            // Canonical paths make two spellings of the same file compare equal. If canonicalising
            // fails, the absolute path is used instead.
            return file.getCanonicalPath();
        } catch (Exception ex) {
            LOG.warn("Unable to canonicalize cluster compare settings file {}", file, ex);
            return file.getAbsolutePath();
        }
    }

    /**
     * Field names here are the JSON keys, so renaming one stops existing files from loading that
     * value.
     */
    private static class ClusterCompareData {
        int version;
        Long sourceConnectionId;
        String sourceConnectionName;
        Long destinationConnectionId;
        String destinationConnectionName;
        /**
         * These defaults apply when a key is absent. An explicit null in the JSON overwrites them,
         * which is why toSettings checks each one for null again.
         */
        List<ClusterCompareObjectSettings> objectSettings = new ArrayList<>();
        List<ClusterCompareObjectSelection> objects = new ArrayList<>();
        ClusterCompareOptions options = new ClusterCompareOptions();
        ClusterCompareReportOptions reportOptions = new ClusterCompareReportOptions();

        ClusterCompareData() {
        }

        /**
         * Copies the list and option references as they are, not copies of them.
         */
        ClusterCompareData(ClusterCompareProjectSettings settings) {
            this.version = VERSION;
            this.sourceConnectionId = settings.sourceConnectionId;
            this.sourceConnectionName = settings.sourceConnectionName;
            this.destinationConnectionId = settings.destinationConnectionId;
            this.destinationConnectionName = settings.destinationConnectionName;
            this.objectSettings = settings.objectSettings;
            this.objects = settings.objects;
            this.options = settings.options;
            this.reportOptions = settings.reportOptions;
        }

        ClusterCompareProjectSettings toSettings() throws Exception {
            ClusterCompareProjectSettings ret = new ClusterCompareProjectSettings();
            ret.sourceConnectionId = sourceConnectionId;
            ret.sourceConnectionName = sourceConnectionName;
            ret.destinationConnectionId = destinationConnectionId;
            ret.destinationConnectionName = destinationConnectionName;
            ret.objectSettings = objectSettings == null ? new ArrayList<>() : objectSettings;
            ret.objects = objects == null ? new ArrayList<>() : objects;
            ret.options = options == null ? new ClusterCompareOptions() : options;
            ret.reportOptions = reportOptions == null ? new ClusterCompareReportOptions() : reportOptions;
            // Files saved before version 3 get compareShareGroups and compareStreamsGroups forced
            // off; a file with no version key reads as 0 and counts as older.
            if (version < 3) {
                ret.options.compareShareGroups = false;
                ret.options.compareStreamsGroups = false;
            }
            // The source connection is checked before the destination. The error message shows the
            // name stored in the file.
            if (findConnection(sourceConnectionId, sourceConnectionName) == null) {
                throw I18NHelper.createException("umessages", "generatedatadialog_missing_server_connection", sourceConnectionName);
            }

            if (findConnection(destinationConnectionId, destinationConnectionName) == null) {
                throw I18NHelper.createException("umessages", "generatedatadialog_missing_server_connection", destinationConnectionName);
            }

            return ret;
        }

        private ServerConnection findConnection(Long id, String name) {
            // Looks up by id first and falls back to the name only when the id finds nothing and
            // the name is not blank.
            ServerConnection ret = Environment.getEnv().getServerConnectionSettings().findConnection(id);
            if ((ret == null) && !StringUtils.allWhitespace(name)) {
                ret = Environment.getEnv().getServerConnectionSettings().findConnection(name);
            }

            return ret;
        }
    }
}
