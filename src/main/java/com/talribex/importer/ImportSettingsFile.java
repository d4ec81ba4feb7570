/*
 * Saves import project settings to a JSON file with Gson and loads them back. It also keeps a
 * most-recent-first list of settings file paths in the user setting dataimport_settings_files.
 * save copies an ImportProjectSettings into the flat Data record, writing it pretty-printed with
 * nulls included. load parses the file into Data, and toSettings then matches the stored
 * connection and topic against the current environment, connecting first if needed. The recent
 * list is itself stored as a JSON string array and is capped at MAX_RECENT_FILES entries.
 */
package com.talribex.importer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talribex.common.Environment;
import com.talribex.common.FileUtils;
import com.talribex.common.I18NHelper;
import com.talribex.model.ServerConnection;
import com.talribex.model.Topic;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportSettingsFile {

    /**
     * Written into the version field of each saved file through Data's field initializer.
     */
    private static final int VERSION = 1;
    private static final String ENCODING = "UTF-8";
    private static final int MAX_RECENT_FILES = 15;
    private static final Logger LOG = LoggerFactory.getLogger(ImportSettingsFile.class);

    public static void save(File file, ImportProjectSettings settings) throws Exception {
        Gson gson = new GsonBuilder().serializeNulls().setPrettyPrinting().create();
        FileUtils.writeTextFile(gson.toJson(new Data(settings)), file, ENCODING);
    }

    public static ImportProjectSettings load(File file) throws Exception {
        Gson gson = new Gson();
        // Gson returns null for empty input, so an empty file is reported as an invalid settings
        // file instead of failing later with a null dereference.
        Data data = gson.fromJson(FileUtils.readTextFile(file.getAbsolutePath(), ENCODING), Data.class);
        if (data == null)
            throw I18NHelper.createException("importdialog_invalid_settings_file");
        return data.toSettings();
    }

    public static List<File> getRecentFiles() {
        List<File> ret = new ArrayList<File>();
        for (String fileName : getRecentFileNames())
            ret.add(new File(fileName));
        return ret;
    }

    /**
     * The new path goes in first and the earlier names follow in order. The LinkedHashSet drops
     * repeats of a normalized path, so re-adding a file moves it to the front. For example, adding
     * B to [A, B] yields [B, A].
     */
    public static void addRecentFile(File file) {
        if (file == null)
            return;

        LinkedHashSet<String> files = new LinkedHashSet<>();
        files.add(normalize(file));

        for (String fileName : getRecentFileNames()) {
            // The size check runs before each add, so the stored list never holds more than 15
            // paths.
            if (files.size() >= MAX_RECENT_FILES)
                break;
            files.add(normalize(new File(fileName)));
        }

        Environment.getEnv().getUserSettings().getSetting("dataimport_settings_files").setNewValue(new Gson().toJson(new ArrayList<String>(files)));
    }

    /**
     * A missing or blank setting gives an empty list, and null or blank entries are skipped. Any
     * parse or lookup error is logged and also yields an empty list, so a corrupt setting never
     * makes the recent-files calls throw.
     */
    private static List<String> getRecentFileNames() {
        try {
            String value = Environment.getEnv().getUserSettings().getStringSetting("dataimport_settings_files");
            String[] files = value == null || value.trim().length() < 1 ? null : new Gson().fromJson(value, String[].class);
            List<String> ret = new ArrayList<String>();
            if (files != null) {
                for (String file : files) {
                    if (file != null && file.trim().length() > 0)
                        ret.add(file);
                }
            }
            return ret;
        } catch (Exception ex) {
            LOG.warn("Error loading recent import settings files", ex);
            return new ArrayList<String>();
        }
    }

    /**
     * The canonical path resolves "." and ".." segments and symbolic links, so two spellings of
     * the same file count as one entry. If canonicalisation throws, the absolute path is used
     * instead.
     */
    private static String normalize(File file) {
        try {
            return file.getCanonicalPath();
        } catch (Exception ex) {
            return file.getAbsolutePath();
        }
    }

    /**
     * The field names become the JSON keys, so renaming a field stops existing files from filling
     * it. When reading, Gson uses the no-arg constructor, so keys missing from a file leave the
     * field defaults in place.
     */
    private static class Data {
        int version = VERSION;
        Long destinationServerConnectionId;
        String destinationServerConnectionName;
        String destinationTopicName;
        String sourceDirectory;
        boolean importKey;
        String keyPattern;
        boolean importValue;
        String valuePattern;
        List<Long> selectedPartitionIds;

        Data() {
        }

        /**
         * With no destination topic, the three connection and topic fields stay null and are
         * written as JSON nulls.
         */
        Data(ImportProjectSettings settings) {
            Topic destinationTopic = settings.getDestinationTopic();
            if (destinationTopic != null) {
                destinationServerConnectionId = destinationTopic.getServerConnection().getId();
                destinationServerConnectionName = destinationTopic.getServerConnection().getName();
                destinationTopicName = destinationTopic.getName();
            }
            sourceDirectory = settings.getSourceDirectory();
            importKey = settings.isImportKey();
            keyPattern = settings.getKeyPattern();
            importValue = settings.isImportValue();
            valuePattern = settings.getValuePattern();
            selectedPartitionIds = settings.getSelectedPartitionIds();
        }

        /**
         * The connection is looked up by id and then by name, and a missing connection fails with
         * its stored name. The connection is opened if needed, because the topic is then looked up
         * on it by name. Null strings are turned into "" and a null partition list into an empty
         * list, so callers never get nulls for these.
         */
        ImportProjectSettings toSettings() throws Exception {
            ImportProjectSettings ret = new ImportProjectSettings();

            ServerConnection connection = findConnection(destinationServerConnectionId, destinationServerConnectionName);
            if (connection == null)
                throw new Exception(I18NHelper.getUIString("generatedatadialog_missing_server_connection", destinationServerConnectionName));
            if (!connection.isConnected())
                connection.connect();

            Topic destinationTopic = connection.findTopic(destinationTopicName);
            if (destinationTopic == null)
                throw new Exception(I18NHelper.getUIString("generatedatadialog_missing_topic", destinationTopicName, connection.getName()));
            ret.setDestinationTopic(destinationTopic);

            ret.setSourceDirectory(sourceDirectory == null ? "" : sourceDirectory);
            ret.setImportKey(importKey);
            ret.setKeyPattern(keyPattern == null ? "" : keyPattern);
            ret.setImportValue(importValue);
            ret.setValuePattern(valuePattern == null ? "" : valuePattern);
            ret.setSelectedPartitionIds(selectedPartitionIds == null ? new ArrayList<Long>() : selectedPartitionIds);

            return ret;
        }

        /**
         * The name lookup runs only when the id lookup finds nothing and a name was stored.
         */
        private ServerConnection findConnection(Long id, String name) {
            ServerConnection ret = Environment.getEnv().getServerConnectionSettings().findConnection(id);
            if (ret == null && name != null)
                ret = Environment.getEnv().getServerConnectionSettings().findConnection(name);
            return ret;
        }
    }
}
