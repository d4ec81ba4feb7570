/*
 * Runs a saved project without any UI. It loads the project JSON and resolves the server
 * connection, the usable objects, the checked command keys and the generation options. It then
 * runs ScriptGenerator and reports the output folder and the generated file names. getOptions
 * replaces unset enum and string options with fixed or platform-based defaults. The header and
 * destructive-comment flags are the exception: they depend on whether any option was saved at all.
 */
package com.talribex.script;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.model.ServerConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * UI-free entry point for running a saved Script Generator project.
 * The settings file is the same JSON document produced by the Script Generator UI.
 */
public class ScriptGeneratorProjectRunner {

    /**
     * Checks run in this order: missing file, then load and connection errors, then no objects, no
     * commands, and finally a missing output folder. So a project whose connection cannot be found
     * fails before its object list is examined.
     */
    public Result generate(File settingsFile) throws Exception {
        if (settingsFile == null || !settingsFile.isFile()) {
            throw I18NHelper.createException("scriptgenerator_invalid_settings_file");
        }

        ScriptGeneratorProjectSettings settings = ScriptGeneratorSettingsFile.load(settingsFile);
        ServerConnection connection = findConnection(settings);
        List<ScriptGeneratorObject> objects = getObjects(settings);
        List<String> commandKeys = getCommandKeys(settings);
        ScriptGeneratorOptions options = getOptions(settings.options);
        if (objects.isEmpty()) {
            throw I18NHelper.createException("scriptgenerator_no_objects");
        }
        if (commandKeys.isEmpty()) {
            throw I18NHelper.createException("scriptgenerator_no_commands");
        }
        // An unset folder already resolves to user.home in getOptions. This check therefore fails
        // for a configured path that does not exist or that names a regular file.
        if (!options.outputFolder.exists() || !options.outputFolder.isDirectory()) {
            throw I18NHelper.createException("exportdialog_folder_doesnot_exists");
        }

        ScriptGenerator generator = new ScriptGenerator(connection, objects, commandKeys, options);
        List<ScriptGeneratorFile> files = generator.generate();
        Result result = new Result(options.outputFolder);
        for(ScriptGeneratorFile file : files) {
            result.fileNames.add(file.name);
        }
        return result;
    }

    /**
     * Looks up the id first. It falls back to the name only when the id finds nothing and the name
     * has non-whitespace text. If both lookups fail, the error message includes the saved
     * connection name.
     */
    private ServerConnection findConnection(ScriptGeneratorProjectSettings settings) throws Exception {
        ServerConnection ret = Environment.getEnv().getServerConnectionSettings().findConnection(settings.serverConnectionId);
        if (ret == null && !StringUtils.allWhitespace(settings.serverConnectionName)) {
            ret = Environment.getEnv().getServerConnectionSettings().findConnection(settings.serverConnectionName);
        }
        if (ret == null) {
            throw I18NHelper.createException("umessages", "generatedatadialog_missing_server_connection", settings.serverConnectionName);
        }
        return ret;
    }

    private List<ScriptGeneratorObject> getObjects(ScriptGeneratorProjectSettings settings) {
        List<ScriptGeneratorObject> ret = new ArrayList<ScriptGeneratorObject>();
        if (settings.objects == null) {
            return ret;
        }
        for(ScriptGeneratorProjectSettings.ProjectObject object : settings.objects) {
            // Entries without a type or with a blank name are skipped silently; if every entry is
            // skipped, generate reports that there are no objects.
            if (object.type != null && !StringUtils.allWhitespace(object.name)) {
                ret.add(object.toScriptObject());
            }
        }
        return ret;
    }

    private List<String> getCommandKeys(ScriptGeneratorProjectSettings settings) {
        List<String> ret = new ArrayList<String>();
        if (settings.commandSelections == null) {
            return ret;
        }
        for(String key : settings.commandSelections.keySet()) {
            // Only keys mapped to Boolean.TRUE are kept; keys mapped to false or null are skipped.
            if (Boolean.TRUE.equals(settings.commandSelections.get(key))) {
                ret.add(key);
            }
        }
        return ret;
    }

    private ScriptGeneratorOptions getOptions(ScriptGeneratorProjectSettings.ProjectOptions projectOptions) {
        // A null block becomes a fresh ProjectOptions with all flags false and an empty extension
        // list. hasSavedOptions then returns false, so the header and destructive commenting both
        // default to on.
        ScriptGeneratorProjectSettings.ProjectOptions options = projectOptions == null ? new ScriptGeneratorProjectSettings.ProjectOptions() : projectOptions;
        boolean hasSavedOptions = hasSavedOptions(options);
        List<String> extensions = getExtensions(options.extensions);
        ScriptGeneratorOutputMode outputMode = options.outputMode == null ? ScriptGeneratorOutputMode.PER_COMMAND : options.outputMode;
        // Example: " /opt/kafka/bin " becomes "/opt/kafka/bin". A null or whitespace-only value
        // becomes the literal text $KAFKA_HOME/bin.
        String kafkaBinPath = StringUtils.allWhitespace(options.kafkaBinPath) ? "$KAFKA_HOME/bin" : options.kafkaBinPath.trim();
        ScriptGeneratorLineEnding lineEnding = options.lineEnding == null ? getDefaultLineEnding() : options.lineEnding;
        ScriptGeneratorShellExecutePermission shellExecutePermission = options.shellExecutePermission == null ?
                getDefaultShellExecutePermission(extensions) : options.shellExecutePermission;
        ScriptGeneratorCredentialMode credentialMode = options.credentialMode == null ? ScriptGeneratorCredentialMode.REFERENCE : options.credentialMode;
        File outputFolder = new File(StringUtils.allWhitespace(options.outputFolder) ? System.getProperty("user.home") : options.outputFolder);
        return new ScriptGeneratorOptions(extensions, outputMode, kafkaBinPath, lineEnding, options.singleLineFormat,
                credentialMode, hasSavedOptions ? options.includeHeader : true,
                hasSavedOptions ? options.commentDestructive : true, outputFolder, options.packageZip,
                options.copyTruststore, options.copyKeystore, shellExecutePermission);
    }

    /**
     * includeHeader and commentDestructive are primitive booleans that read false when nothing was
     * set. This check separates an options block with nothing set from one with real settings.
     * Example: a block with only outputMode set keeps both flags false; a block with nothing set
     * turns both on.
     */
    private boolean hasSavedOptions(ScriptGeneratorProjectSettings.ProjectOptions options) {
        return (options.extensions != null && !options.extensions.isEmpty())
                || options.outputMode != null
                || !StringUtils.allWhitespace(options.kafkaBinPath)
                || options.lineEnding != null
                || options.shellExecutePermission != null
                || options.credentialMode != null
                || !StringUtils.allWhitespace(options.outputFolder)
                || options.singleLineFormat
                || options.includeHeader
                || options.commentDestructive
                || options.packageZip
                || options.copyTruststore
                || options.copyKeystore;
    }

    private List<String> getExtensions(List<String> savedExtensions) {
        List<String> ret = new ArrayList<String>();
        if (savedExtensions != null) {
            for(String extension : savedExtensions) {
                // Only the exact lowercase strings sh and bat survive, and duplicates are kept.
                // Example: ["SH", "bat"] gives ["bat"], and ["zip"] falls through to the platform
                // default below.
                if ("sh".equals(extension) || "bat".equals(extension)) {
                    ret.add(extension);
                }
            }
        }
        if (ret.isEmpty()) {
            ret.add(Environment.getEnv().isWindows() ? "bat" : "sh");
        }
        return ret;
    }

    private ScriptGeneratorLineEnding getDefaultLineEnding() {
        return Environment.getEnv().isWindows() ? ScriptGeneratorLineEnding.CRLF : ScriptGeneratorLineEnding.LF;
    }

    /**
     * Returns USER only off Windows and only when sh is among the extensions; in every other case
     * it returns NONE.
     */
    private ScriptGeneratorShellExecutePermission getDefaultShellExecutePermission(List<String> extensions) {
        if (!Environment.getEnv().isWindows() && extensions.contains("sh")) {
            return ScriptGeneratorShellExecutePermission.USER;
        }
        return ScriptGeneratorShellExecutePermission.NONE;
    }

    public static class Result {
        private final File outputFolder;
        private final List<String> fileNames = new ArrayList<String>();

        private Result(File outputFolder) {
            this.outputFolder = outputFolder;
        }

        public File getOutputFolder() {
            return outputFolder;
        }

        public List<String> getFileNames() {
            // Returns a copy, so callers cannot change the recorded names.
            return new ArrayList<String>(fileNames);
        }
    }
}
