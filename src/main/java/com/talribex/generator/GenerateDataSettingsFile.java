/*
 * Saves generate data dialog settings as pretty-printed UTF-8 JSON, loads them back, and keeps a
 * most-recent-first list of settings file paths in the user settings. Saving copies the settings
 * into the nested Data class, which stores the topic as a server connection id and name plus a
 * topic name. Loading parses the JSON back into Data. Its toSettings method then finds the
 * connection (by id, then by name), connects it if needed, looks up the topic, fills defaults for
 * missing fields and marks the saved partition selection. The recent list is stored as one JSON
 * string array under the user setting datagen_settings_files.
 */
package com.talribex.generator;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talribex.common.Environment;
import com.talribex.common.FileUtils;
import com.talribex.common.I18NHelper;
import com.talribex.export.PartitionWrapper;
import com.talribex.model.ServerConnection;
import com.talribex.model.Topic;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles reading and writing generate data dialog settings files. Contains the recent
 * generate data settings file history.
 * 
 */
public class GenerateDataSettingsFile {
	/**
	 * Written into every saved file through the Data.version field.
	 */
	private static final int VERSION = 1;
	private static final String ENCODING = "UTF-8";
	/**
	 * Cap on the recent list: addRecentFile keeps the new file plus at most 14 older entries.
	 */
	private static final int MAX_RECENT_FILES = 15;

	private static final Logger LOG = LoggerFactory.getLogger(GenerateDataSettingsFile.class);

	public static void save(File file, GenerateDataSettings settings) throws Exception {
		// serializeNulls writes unset fields as explicit nulls instead of dropping them, so every
		// key appears in the file.
		Gson gson = new GsonBuilder().serializeNulls().setPrettyPrinting().create();
		FileUtils.writeTextFile(gson.toJson(new Data(settings)), file, ENCODING);
	}

	public static GenerateDataSettings load(File file) throws Exception {
		Gson gson = new Gson();
		// Gson returns null for an empty or whitespace-only file, while malformed JSON throws from
		// fromJson itself.
		Data data = gson.fromJson(FileUtils.readTextFile(file.getAbsolutePath(), ENCODING), Data.class);
		if (data == null) {
			Exception ex = I18NHelper.createException("generatedatadialog_invalid_settings_file");
			LOG.error("Invalid generate data settings file: {}", file, ex);
			throw ex;
		}
		// May throw when the saved server connection or topic can no longer be found or connected.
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
	 * Null is ignored. Otherwise the file moves to the front and duplicates collapse by normalized
	 * path: with stored [A, B, C], adding B gives [B, A, C].
	 */
	public static void addRecentFile(File file) {
		if (file == null) {
			return;
		}
		List<String> currentFiles = getRecentFileNames();
		LinkedHashSet<String> normalizedFiles = new LinkedHashSet<>();
		normalizedFiles.add(normalize(file));
		for (String fileName : currentFiles) {
			// The size check runs before each add, so the saved list never exceeds
			// MAX_RECENT_FILES entries.
			if (normalizedFiles.size() >= MAX_RECENT_FILES) {
				break;
			}
			normalizedFiles.add(normalize(new File(fileName)));
		}
		setRecentFileNames(new ArrayList<>(normalizedFiles));
	}

	/**
	 * A missing, blank or unparsable setting yields an empty list (parse errors are logged as
	 * warnings), and null or blank entries are dropped.
	 */
	private static List<String> getRecentFileNames() {
		try {
			String value = Environment.getEnv().getUserSettings().getStringSetting("datagen_settings_files");
			if ((value == null) || (value.trim().length() < 1)) {
				return new ArrayList<>();
			}
			String[] files = new Gson().fromJson(value, String[].class);
			List<String> ret = new ArrayList<>();
			if (files != null) {
				for (String file : files) {
					if ((file != null) && (file.trim().length() > 0)) {
						ret.add(file);
					}
				}
			}
			return ret;
		} catch (Exception ex) {
			LOG.warn("Error loading recent generate data settings files", ex);
			return new ArrayList<>();
		}
	}

	private static void setRecentFileNames(List<String> files) {
		String value = new Gson().toJson(files);
		// Replaces the whole stored list, keeping the order given.
		Environment.getEnv().getUserSettings().getSetting("datagen_settings_files")
				.setNewValue(value);
	}

	/**
	 * Canonical paths make two spellings of the same file compare equal for de-duplication. If
	 * canonicalization fails, the absolute path is used instead.
	 */
	private static String normalize(File file) {
		try {
			return file.getCanonicalPath();
		} catch (Exception ex) {
			LOG.warn("Unable to canonicalize generate data settings file {}", file, ex);
			return file.getAbsolutePath();
		}
	}

	/**
	 * JSON shape of a settings file: the field names are the JSON keys, so renaming a field
	 * changes the file format.
	 */
	private static class Data {
		int version = VERSION;
		/**
		 * Boxed so it stays null when the settings have no topic.
		 */
		Long serverConnectionId;
		String serverConnectionName;
		String topicName;
		GenerateDataType keyType;
		String keyTemplate;
		GenerateDataType valueType;
		String valueTemplate;
		String headerTemplate;
		/**
		 * Primitive fields read as 0 or false when absent from the file.
		 */
		long messageCount;
		long delayMillis;
		long maxMessagesPerSecond;
		String startingTimestampText;
		Long startingTimestamp;
		boolean stopOnFirstError;
		PartitionStrategy partitionStrategy;
		List<Long> partitionIds = new ArrayList<>();
		/**
		 * Only this list decides which partitions are marked selected on load.
		 */
		List<Long> selectedPartitionIds = new ArrayList<>();

		/**
		 * Gson uses this no-arg constructor, so the version and empty-list initializers apply
		 * before file values overwrite them.
		 */
		Data() {
		}

		Data(GenerateDataSettings settings) {
			Topic topic = settings.getTopic();
			// Without a topic, the connection and topic fields stay null and are written as nulls.
			if (topic != null) {
				ServerConnection serverConnection = topic.getServerConnection();
				this.serverConnectionId = serverConnection.getId();
				this.serverConnectionName = serverConnection.getName();
				this.topicName = topic.getName();
			}
			this.keyType = settings.getKeyType();
			this.keyTemplate = settings.getKeyTemplate();
			this.valueType = settings.getValueType();
			this.valueTemplate = settings.getValueTemplate();
			this.headerTemplate = settings.getHeaderTemplate();
			this.messageCount = settings.getMessageCount();
			this.delayMillis = settings.getDelayMillis();
			this.maxMessagesPerSecond = settings.getMaxMessagesPerSecond();
			this.startingTimestampText = settings.getStartingTimestampText();
			this.startingTimestamp = settings.getStartingTimestamp();
			this.stopOnFirstError = settings.isStopOnFirstError();
			this.partitionStrategy = settings.getPartitionStrategy();
			for (PartitionWrapper wrapper : settings.getWrappers()) {
				this.partitionIds.add(wrapper.getId());
			}
			for (PartitionWrapper wrapper : settings.getSelectedPartitions()) {
				this.selectedPartitionIds.add(wrapper.getId());
			}
		}

		/**
		 * Steps run in order: resolve the connection, connect it, then look up the topic. Each
		 * failure aborts the load with a localized, logged message. Missing values fall back to
		 * these defaults: no key generation, STRING values, empty templates and round-robin
		 * partitioning.
		 */
		GenerateDataSettings toSettings() throws Exception {
			GenerateDataSettings ret = new GenerateDataSettings();
			ServerConnection serverConnection = findServerConnection();
			if (serverConnection == null) {
				throw loggedException(I18NHelper.getUIString("generatedatadialog_missing_server_connection", serverConnectionName));
			}
			connect(serverConnection);
			Topic topic = findTopic(serverConnection);
			if (topic == null) {
				throw loggedException(I18NHelper.getUIString("generatedatadialog_missing_topic", topicName, serverConnection.getName()));
			}
			ret.setTopic(topic);
			ret.setKeyType(keyType == null ? GenerateDataType.DONT_GENERATE : keyType);
			ret.setKeyTemplate(keyTemplate == null ? "" : keyTemplate);
			ret.setValueType(valueType == null ? GenerateDataType.STRING : valueType);
			ret.setValueTemplate(valueTemplate == null ? "" : valueTemplate);
			ret.setHeaderTemplate(headerTemplate == null ? "" : headerTemplate);
			ret.setMessageCount(messageCount);
			ret.setDelayMillis(delayMillis);
			// A file missing this field reads 0 and loads as 1; a value of -5 also becomes 1.
			ret.setMaxMessagesPerSecond(Math.max(1, maxMessagesPerSecond));
			ret.setStartingTimestampText(startingTimestampText == null ? "" : startingTimestampText);
			ret.setStartingTimestamp(startingTimestamp);
			ret.setStopOnFirstError(stopOnFirstError);
			ret.setPartitionStrategy(partitionStrategy == null ? PartitionStrategy.ROUND_ROBIN_SELECTED_PARTITIONS : partitionStrategy);
			applyPartitions(ret);
			return ret;
		}

		/**
		 * The name lookup runs only when the id lookup finds nothing and the saved name is
		 * non-blank. A match found by name is logged at info level.
		 */
		private ServerConnection findServerConnection() {
			ServerConnection ret = Environment.getEnv().getServerConnectionSettings().findConnection(serverConnectionId);
			if ((ret == null) && (serverConnectionName != null) && (serverConnectionName.trim().length() > 0)) {
				ret = Environment.getEnv().getServerConnectionSettings().findConnection(serverConnectionName);
				if (ret != null) {
					LOG.info("Resolved generate data settings server connection by name {} because id {} was not found", serverConnectionName, serverConnectionId);
				}
			}
			return ret;
		}

		/**
		 * An already connected server is left alone. A connect failure is logged and rethrown, so
		 * the load stops.
		 */
		private void connect(ServerConnection serverConnection) throws Exception {
			if (serverConnection.isConnected()) {
				return;
			}
			try {
				LOG.info("Connecting server connection {} while loading generate data settings", serverConnection.getName());
				serverConnection.connect();
			} catch (Exception ex) {
				LOG.error("Error connecting server connection {} while loading generate data settings", serverConnection.getName(), ex);
				throw ex;
			}
		}

		private Topic findTopic(ServerConnection serverConnection) throws Exception {
			try {
				// A null result reaches toSettings, which reports the topic as missing for this
				// connection.
				return serverConnection.findTopic(topicName);
			} catch (Exception ex) {
				LOG.error("Error resolving generate data settings Topic {}", topicName, ex);
				throw ex;
			}
		}

		/**
		 * Returns the exception rather than throwing it, so callers write "throw
		 * loggedException(...)". It is logged with a stack trace.
		 */
		private Exception loggedException(String message) {
			Exception ret = new Exception(message);
			LOG.error(message, ret);
			return ret;
		}

		/**
		 * Example: with saved selection [0, 2] and topic wrappers 0 to 3, wrappers 0 and 2 become
		 * included and 1 and 3 excluded. The selected list becomes [0, 2] in wrapper order, and
		 * saved ids with no matching wrapper are dropped.
		 */
		private void applyPartitions(GenerateDataSettings settings) {
			// Guards against an explicit null for this key in the file.
			Set<Long> selected = new HashSet<>(selectedPartitionIds == null ? new ArrayList<>() : selectedPartitionIds);
			List<PartitionWrapper> selectedWrappers = new ArrayList<>();
			for (PartitionWrapper wrapper : settings.getWrappers()) {
				wrapper.setIncluded(selected.contains(wrapper.getId()));
				if (wrapper.getIncluded()) {
					selectedWrappers.add(wrapper);
				}
			}
			settings.setSelectedPartitions(selectedWrappers);
		}
	}
}
