/*
 * Saves an ExportProjectSettings as pretty-printed JSON through the nested Data class and rebuilds
 * one from such a file. Topics are stored as connection id, connection name and topic name.
 * Loading finds each connection by id, then by name, connects it if needed and looks the topic up
 * again, filling in defaults for missing values. Recently used settings files are kept in the
 * dataexport_settings_files user setting as a JSON array of canonical paths, newest first, at most
 * 15.
 */
package com.talribex.export;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talribex.common.Environment;
import com.talribex.common.FileUtils;
import com.talribex.common.I18NHelper;
import com.talribex.enums.ExportOffsetType;
import com.talribex.enums.ExportType;
import com.talribex.model.ServerConnection;
import com.talribex.model.Topic;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Export settings file using {@link ExportProjectSettings}, saving
 * the connection name as well as the connection id
 */
public class ExportSettingsFile {
	private static final int VERSION = 1;
	private static final String ENCODING = "UTF-8";
	private static final int MAX_RECENT_FILES = 15;
	private static final Logger LOG = LoggerFactory.getLogger(ExportSettingsFile.class);

	public static void save(File file, ExportProjectSettings settings) throws Exception {
		// serializeNulls keeps null fields in the JSON, so an unset topic or pattern is written as
		// null instead of being left out.
		Gson gson = new GsonBuilder().serializeNulls().setPrettyPrinting().create();
		FileUtils.writeTextFile(gson.toJson(new Data(settings)), file, ENCODING);
	}

	public static ExportProjectSettings load(File file) throws Exception {
		Gson gson = new Gson();
		// Gson returns null for an empty file, which is reported as an invalid settings file;
		// malformed JSON throws from fromJson itself.
		Data data = gson.fromJson(FileUtils.readTextFile(file.getAbsolutePath(), ENCODING), Data.class);
		if (data == null)
			throw I18NHelper.createException("exportdialog_invalid_settings_file");
		return data.toSettings();
	}

	public static List<File> getRecentFiles() {
		List<File> ret = new ArrayList<File>();
		for (String fileName : getRecentFileNames())
			ret.add(new File(fileName));
		return ret;
	}

	public static void addRecentFile(File file) {
		if (file == null)
			return;
		LinkedHashSet<String> files = new LinkedHashSet<String>();
		// The new file is added first so it heads the list; if it was already stored, its later
		// add is ignored, which moves it to the front. Example: with [a, b, c] stored, adding c
		// gives [c, a, b].
		files.add(normalize(file));
		for (String fileName : getRecentFileNames()) {
			// The size is checked before each add, so the list holds at most 15 entries: the new
			// file plus up to 14 older ones.
			if (files.size() >= MAX_RECENT_FILES)
				break;
			files.add(normalize(new File(fileName)));
		}
		Environment.getEnv().getUserSettings().getSetting("dataexport_settings_files")
				.setNewValue((new Gson()).toJson(new ArrayList<String>(files)));
	}

	private static List<String> getRecentFileNames() {
		try {
			String value = Environment.getEnv().getUserSettings().getStringSetting("dataexport_settings_files");
			String[] files = value == null || value.trim().length() < 1 ? null
					: new Gson().fromJson(value, String[].class);
			List<String> ret = new ArrayList<String>();
			if (files != null) {
				for (String file : files) {
					if (file != null && file.trim().length() > 0)
						ret.add(file);
				}
			}
			return ret;
		} catch (Exception ex) {
			// An unreadable setting is logged and treated as an empty list, so callers get no
			// exception.
			LOG.warn("Error loading recent export settings files", ex);
			return new ArrayList<String>();
		}
	}

	private static String normalize(File file) {
		try {
			// The canonical path resolves ".", ".." and symbolic links, so one file reached by
			// different paths is listed once; if that lookup fails, the absolute path is used.
			return file.getCanonicalPath();
		} catch (Exception ex) {
			return file.getAbsolutePath();
		}
	}

	/**
	 * Flat JSON form of the settings, in which each topic is replaced by connection id, connection
	 * name and topic name so that no model objects are serialized.
	 */
	private static class Data {
		int version = VERSION;
		Long sourceServerConnectionId;
		String sourceServerConnectionName;
		String sourceTopicName;
		Long destinationServerConnectionId;
		String destinationServerConnectionName;
		String destinationTopicName;
		ExportType exportType;
		String destinationDirectory;
		boolean exportKey;
		String keyPattern;
		boolean exportMessage;
		String valuePattern;
		boolean includeKey;
		boolean includeValue;
		boolean includeHeaders;
		boolean preserveTimestamp;
		ExportOffsetType offsetType;
		String startTimestamp;
		long messageCount;
		List<Long> selectedPartitionIds;

		/**
		 * Gson builds instances through this constructor when reading, so version starts at
		 * VERSION before the file's value is applied.
		 */
		Data() {
		}

		Data(ExportProjectSettings settings) {
			Topic sourceTopic = settings.getSourceTopic();
			Topic destinationTopic = settings.getDestinationTopic();
			if (sourceTopic != null) {
				sourceServerConnectionId = sourceTopic.getServerConnection().getId();
				sourceServerConnectionName = sourceTopic.getServerConnection().getName();
				sourceTopicName = sourceTopic.getName();
			}
			if (destinationTopic != null) {
				destinationServerConnectionId = destinationTopic.getServerConnection().getId();
				destinationServerConnectionName = destinationTopic.getServerConnection().getName();
				destinationTopicName = destinationTopic.getName();
			}
			exportType = settings.getExportType();
			destinationDirectory = settings.getDestinationDirectory();
			exportKey = settings.isExportKey();
			keyPattern = settings.getKeyPattern();
			exportMessage = settings.isExportMessage();
			valuePattern = settings.getValuePattern();
			includeKey = settings.isIncludeKey();
			includeValue = settings.isIncludeValue();
			includeHeaders = settings.isIncludeHeaders();
			preserveTimestamp = settings.isPreserveTimestamp();
			offsetType = settings.getOffsetType();
			startTimestamp = settings.getStartTimestamp();
			messageCount = settings.getMessageCount();
			selectedPartitionIds = settings.getSelectedPartitionIds();
		}

		ExportProjectSettings toSettings() throws Exception {
			ExportProjectSettings ret = new ExportProjectSettings();
			// The source topic is required: a missing connection or topic throws an error carrying
			// the name from the file.
			ServerConnection sourceConnection = findConnection(sourceServerConnectionId, sourceServerConnectionName);
			if (sourceConnection == null)
				throw new Exception(
						I18NHelper.getUIString("generatedatadialog_missing_server_connection", sourceServerConnectionName));
			connect(sourceConnection);
			Topic sourceTopic = sourceConnection.findTopic(sourceTopicName);
			if (sourceTopic == null)
				throw new Exception(I18NHelper.getUIString("generatedatadialog_missing_topic", sourceTopicName,
						sourceConnection.getName()));
			ret.setSourceTopic(sourceTopic);

			// The destination is optional and is resolved only when a non-blank topic name was
			// saved.
			if (destinationTopicName != null && destinationTopicName.trim().length() > 0) {
				ServerConnection destinationConnection = findConnection(destinationServerConnectionId,
						destinationServerConnectionName);
				if (destinationConnection == null)
					throw new Exception(I18NHelper.getUIString("generatedatadialog_missing_server_connection",
							destinationServerConnectionName));
				connect(destinationConnection);
				Topic destinationTopic = destinationConnection.findTopic(destinationTopicName);
				if (destinationTopic == null)
					throw new Exception(I18NHelper.getUIString("generatedatadialog_missing_topic", destinationTopicName,
							destinationConnection.getName()));
				ret.setDestinationTopic(destinationTopic);
			}

			// Null values from the file become defaults; a missing boolean stays false, its Java
			// default.
			ret.setExportType(exportType == null ? ExportType.FILE_SYSTEM : exportType);
			ret.setDestinationDirectory(destinationDirectory == null ? "" : destinationDirectory);
			ret.setExportKey(exportKey);
			ret.setKeyPattern(keyPattern == null ? "" : keyPattern);
			ret.setExportMessage(exportMessage);
			ret.setValuePattern(valuePattern == null ? "" : valuePattern);
			ret.setIncludeKey(includeKey);
			ret.setIncludeValue(includeValue);
			ret.setIncludeHeaders(includeHeaders);
			ret.setPreserveTimestamp(preserveTimestamp);
			ret.setOffsetType(offsetType == null ? ExportOffsetType.FIRST : offsetType);
			ret.setStartTimestamp(startTimestamp == null ? "" : startTimestamp);
			// A stored 0 or -3 becomes 1, while 500 stays 500.
			ret.setMessageCount(Math.max(1L, messageCount));
			ret.setSelectedPartitionIds(selectedPartitionIds == null ? new ArrayList<Long>() : selectedPartitionIds);
			return ret;
		}

		private ServerConnection findConnection(Long id, String name) {
			ServerConnection ret = Environment.getEnv().getServerConnectionSettings().findConnection(id);
			// The name is tried only when the id finds nothing, so a renamed connection is still
			// found by id, and one recreated under a new id is found by name.
			if (ret == null && name != null)
				ret = Environment.getEnv().getServerConnectionSettings().findConnection(name);
			return ret;
		}

		private void connect(ServerConnection connection) throws Exception {
			if (!connection.isConnected())
				connection.connect();
		}
	}
}
