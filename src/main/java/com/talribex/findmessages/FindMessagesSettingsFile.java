/*
 * Saves a find-messages setup as pretty-printed JSON and rebuilds it on load. The JSON holds the
 * topic's server connection id and name, the topic name and the topic's search settings. Loading
 * resolves the connection (by id, then by name), connects it if needed, looks up the topic on it
 * and attaches the stored settings, with missing fields filled from user settings. A separate list
 * of recent settings files is kept newest first as a JSON string array in the
 * datafind_settings_files user setting, capped at MAX_RECENT_FILES.
 */
package com.talribex.findmessages;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talribex.common.Environment;
import com.talribex.common.FileUtils;
import com.talribex.common.I18NHelper;
import com.talribex.common.UserSettings;
import com.talribex.enums.ExportOffsetType;
import com.talribex.enums.FindMatchType;
import com.talribex.enums.FindSearchType;
import com.talribex.model.FindMessagesTopicSettings;
import com.talribex.model.ServerConnection;
import com.talribex.model.Topic;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Saves and loads find-messages state to a JSON file together with configured recent files.
 */
public class FindMessagesSettingsFile {
	/**
	 * Written into each saved file through the version field of Data.
	 */
	private static final int VERSION = 1;
	private static final String ENCODING = "UTF-8";
	/**
	 * Cap on the recent list; addRecentFile stops adding entries once its set reaches this size.
	 */
	private static final int MAX_RECENT_FILES = 15;
	private static final Logger LOG = LoggerFactory.getLogger(FindMessagesSettingsFile.class);

	/**
	 * Saves the topic, server connection and find-messages settings to a file.
	 * 
	 * @param file The file to save settings to
	 * @param in The topic-bound find-messages settings
	 * @param topicSettings The topic find-messages settings to preserve
	 * @throws Exception If the settings cannot be saved
	 */
	public static void save(File file, FindMessagesSettings in, FindMessagesTopicSettings topicSettings) throws Exception {
		// serializeNulls writes keys such as topicName even when they are null, so every field of
		// Data appears in the file.
		Gson gson = new GsonBuilder().serializeNulls().setPrettyPrinting().create();
		// Only references to the topic (connection id, connection name, topic name) are stored,
		// plus the topic settings object; the Data constructor picks them out.
		FileUtils.writeTextFile(gson.toJson(new Data(in, topicSettings)), file, ENCODING);
	}

	/**
	 * Loads the find-messages settings from a file.
	 * 
	 * @param file The file to load settings from
	 * @return The loaded settings
	 * @throws Exception If the settings cannot be loaded
	 */
	public static FindMessagesSettings load(File file) throws Exception {
		Gson gson = new Gson();
		// The text is read as UTF-8 and mapped onto Data, which Gson builds through its
		// no-argument constructor.
		Data data = gson.fromJson(FileUtils.readTextFile(file.getAbsolutePath(), ENCODING), Data.class);
		// Gson returns null for empty content, so an empty file is reported as an invalid settings
		// file instead of failing later.
		if (null == data) {
			Exception ex = I18NHelper.createException("finddialog_invalid_settings_file");
			LOG.error("Invalid find messages settings file: {}", file, ex);
			throw ex;
		}
		// Throws if the connection or topic can't be resolved or connecting fails; each of those
		// paths logs before throwing.
		return data.toSettings();
	}

	/**
	 * Gets the configured recent find messages files.
	 * 
	 * @return The recent files
	 */
	public static List<File> getRecentFiles() {
		List<File> ret = new ArrayList<File>();
		// Paths come back as stored, which is canonical form when addRecentFile wrote them;
		// whether the files exist is not checked.
		for (String fileName : getRecentFileNames()) {
			ret.add(new File(fileName));
		}
		return ret;
	}

	/**
	 * Adds a file to the top of the recent files list.
	 * 
	 * @param file The file
	 */
	public static void addRecentFile(File file) {
		if (null == file) return;
		
		List<String> currentFiles = getRecentFileNames();
		// LinkedHashSet keeps insertion order and ignores later duplicates, so the new file comes
		// first and any older copy of it is dropped. Example: stored [A, B, C], adding B gives [B,
		// A, C].
		LinkedHashSet<String> normalizedFiles = new LinkedHashSet<String>();
		normalizedFiles.add(normalize(file));
		for (String fileName : currentFiles) {
			// Checked before each add, so the list never grows past MAX_RECENT_FILES; with 15
			// stored and a new file added, the oldest entry falls off.
			if (normalizedFiles.size() >= MAX_RECENT_FILES) break;
			// Older entries are normalized again, so a path stored in another form collapses into
			// the same canonical entry.
			normalizedFiles.add(normalize(new File(fileName)));
		}
		setRecentFileNames(new ArrayList<String>(normalizedFiles));
	}

	private static List<String> getRecentFileNames() {
		try {
			// The setting holds a JSON array of path strings, e.g. ["/x/a.json","/x/b.json"].
			String value = Environment.getEnv().getUserSettings().getStringSetting("datafind_settings_files");
			if (null == value || value.trim().length() < 1) {
				return new ArrayList<String>();
			}
			String[] files = new Gson().fromJson(value, String[].class);
			List<String> ret = new ArrayList<String>();
			if (null != files) {
				for (String file : files) {
					// Null or blank entries are skipped.
					if (null != file && file.trim().length() > 0) {
						ret.add(file);
					}
				}
			}
			return ret;
		}
		catch (Exception ex) {
			// Any read or parse failure is logged and treated as an empty list, so the recent list
			// cannot stop the caller.
			LOG.warn("Error loading recent find messages settings files", ex);
			return new ArrayList<String>();
		}
	}

	private static void setRecentFileNames(List<String> files) {
		String value = new Gson().toJson(files);
		// Replaces the whole stored list with the new JSON array.
		Environment.getEnv().getUserSettings().getSetting("datafind_settings_files").setNewValue(value);
	}

	private static String normalize(File file) {
		try {
			// The canonical path resolves ".." segments and symbolic links, so one file reached by
			// different paths dedupes to one entry; on an I/O error the absolute path is used
			// instead.
			return file.getCanonicalPath();
		}
		catch (Exception ex) {
			LOG.warn("Unable to canonicalize find messages settings file {}", file, ex);
			return file.getAbsolutePath();
		}
	}

	/**
	 * Serialized shape of a settings file; its field names are the JSON keys.
	 */
	private static class Data {
		int version = VERSION;
		Long serverConnectionId;
		String serverConnectionName;
		String topicName;
		FindMessagesTopicSettings topicSettings;

		/**
		 * Used by Gson to create instances during load.
		 */
		Data() {
		}

		Data(FindMessagesSettings in, FindMessagesTopicSettings topicSettings) {
			Topic topic = in.getTopic();
			// When the settings carry no topic, the connection and topic fields stay null and are
			// written as null.
			if (null != topic) {
				ServerConnection serverConnection = topic.getServerConnection();
				serverConnectionId = serverConnection.getId();
				serverConnectionName = serverConnection.getName();
				topicName = topic.getName();
			}
			this.topicSettings = topicSettings;
		}

		/**
		 * Order matters: the connection is resolved and connected before the topic is looked up on
		 * it, and each failure throws with a localized message naming the missing item.
		 */
		FindMessagesSettings toSettings() throws Exception {
			FindMessagesSettings ret = new FindMessagesSettings();
			
			ServerConnection serverConnection = findServerConnection();
			if (null == serverConnection) {
				throw loggedException(I18NHelper.getUIString("generatedatadialog_missing_server_connection", serverConnectionName));
			}
			
			connect(serverConnection);
			
			Topic topic = findTopic(serverConnection);
			if (null == topic) {
				throw loggedException(I18NHelper.getUIString("generatedatadialog_missing_topic", topicName, serverConnection.getName()));
			}
			
			ret.setTopic(topic);
			// The stored search settings are put on the resolved Topic itself; the returned
			// settings object carries only the topic.
			topic.setFindMessagesSettings(normalizedTopicSettings());
			
			return ret;
		}

		private FindMessagesTopicSettings normalizedTopicSettings() {
			// A loaded settings object is filled in place, and a missing one starts empty so that
			// every field takes its user-setting default; values present in the file are kept.
			FindMessagesTopicSettings ret = (null == topicSettings ? new FindMessagesTopicSettings() : topicSettings);
			UserSettings userSettings = Environment.getEnv().getUserSettings();
			
			if (null == ret.getSelectedPartitionIds()) ret.setSelectedPartitionIds(new ArrayList<>());
			if (null == ret.getMessageCount()) ret.setMessageCount(userSettings.getLongSetting("datafind_message_ccount"));
			if (null == ret.getMessagesFoundLimit()) ret.setMessagesFoundLimit(userSettings.getLongSetting("datafind_messages_found_limit"));
			// valueOf throws IllegalArgumentException if the stored user-setting name has no
			// matching enum constant.
			if (null == ret.getOffsetType()) ret.setOffsetType(ExportOffsetType.valueOf(userSettings.getStringSetting("datafind_offset_type")));
			if (null == ret.getStartTimestamp()) ret.setStartTimestamp(userSettings.getStringSetting("datafind_start_timestamp"));
			if (null == ret.getKeySearchType()) ret.setKeySearchType(FindSearchType.valueOf(userSettings.getStringSetting("datafind_key_search_type")));
			if (null == ret.getKeyMatchType()) ret.setKeyMatchType(FindMatchType.valueOf(userSettings.getStringSetting("datafind_key_match_type")));
			if (null == ret.getKeyJsonPath()) ret.setKeyJsonPath(userSettings.getStringSetting("datafind_key_jsonpath"));
			if (null == ret.getKeySearchTerm()) ret.setKeySearchTerm(userSettings.getStringSetting("datafind_key_search_term"));
			if (null == ret.getKeySearchCaseSensitive()) ret.setKeySearchCaseSensitive(userSettings.getBooleanSetting("datafind_key_search_case_sensitive"));
			if (null == ret.getKeySearchPluginKey()) ret.setKeySearchPluginKey("");
			// If the saved key plugin can no longer be found, it is cleared and key search falls
			// back to STRING, so the search stays runnable.
			if (ret.getKeySearchPluginKey().trim().length() > 0 && null == Environment.getEnv().findKeyDecoder(ret.getKeySearchPluginKey())) {
				ret.setKeySearchType(FindSearchType.STRING);
				ret.setKeySearchPluginKey("");
			}
			if (null == ret.getHeaderNames()) ret.setHeaderNames(userSettings.getStringSetting("datafind_header_names"));
			if (null == ret.getHeaderSearchType()) ret.setHeaderSearchType(FindSearchType.valueOf(userSettings.getStringSetting("datafind_header_search_type")));
			if (null == ret.getHeaderMatchType()) ret.setHeaderMatchType(FindMatchType.valueOf(userSettings.getStringSetting("datafind_header_match_type")));
			if (null == ret.getHeaderJsonPath()) ret.setHeaderJsonPath(userSettings.getStringSetting("datafind_header_jsonpath"));
			if (null == ret.getHeaderSearchTerm()) ret.setHeaderSearchTerm(userSettings.getStringSetting("datafind_header_search_term"));
			if (null == ret.getHeaderSearchCaseSensitive()) ret.setHeaderSearchCaseSensitive(userSettings.getBooleanSetting("datafind_header_search_case_sensitive"));
			if (null == ret.getValueSearchType()) ret.setValueSearchType(FindSearchType.valueOf(userSettings.getStringSetting("datafind_value_search_type")));
			if (null == ret.getValueMatchType()) ret.setValueMatchType(FindMatchType.valueOf(userSettings.getStringSetting("datafind_value_match_type")));
			if (null == ret.getValueJsonPath()) ret.setValueJsonPath(userSettings.getStringSetting("datafind_value_jsonpath"));
			if (null == ret.getValueSearchTerm()) ret.setValueSearchTerm(userSettings.getStringSetting("datafind_value_search_term"));
			if (null == ret.getValueSearchCaseSensitive()) ret.setValueSearchCaseSensitive(userSettings.getBooleanSetting("datafind_value_search_case_sensitive"));
			if (null == ret.getValueSearchPluginKey()) ret.setValueSearchPluginKey("");
			// Same fallback for the value plugin, checked with findDecoder rather than
			// findKeyDecoder.
			if (ret.getValueSearchPluginKey().trim().length() > 0 && null == Environment.getEnv().findDecoder(ret.getValueSearchPluginKey())) {
				ret.setValueSearchType(FindSearchType.STRING);
				ret.setValueSearchPluginKey("");
			}
			
			return ret;
		}

		private ServerConnection findServerConnection() {
			// The lookup tries the id first; the name is used only when the id finds nothing and
			// the name is not blank.
			ServerConnection ret = Environment.getEnv().getServerConnectionSettings().findConnection(serverConnectionId);
			if (null == ret && null != serverConnectionName && serverConnectionName.trim().length() > 0) {
				ret = Environment.getEnv().getServerConnectionSettings().findConnection(serverConnectionName);
				if (null != ret) {
					LOG.info("Resolved find messages settings server connection by name {} because id {} was not found", serverConnectionName, serverConnectionId);
				}
			}
			return ret;
		}

		private void connect(ServerConnection serverConnection) throws Exception {
			// A connection that is already connected is used as is.
			if (serverConnection.isConnected()) return;
			
			try {
				LOG.info("Connecting server connection {} while loading find messages settings", serverConnection.getName());
				serverConnection.connect();
			}
			catch (Exception ex) {
				// The failure is logged with the connection name and the original exception is
				// rethrown unchanged.
				LOG.error("Error connecting server connection {} while loading find messages settings", serverConnection.getName(), ex);
				throw ex;
			}
		}

		private Topic findTopic(ServerConnection serverConnection) throws Exception {
			try {
				return serverConnection.findTopic(topicName);
			}
			catch (Exception ex) {
				LOG.error("Error resolving find messages settings Topic {}", topicName, ex);
				throw ex;
			}
		}

		/**
		 * Builds and logs the exception but leaves the throw to the caller.
		 */
		private Exception loggedException(String message) {
			Exception ret = new Exception(message);
			LOG.error(message, ret);
			return ret;
		}
	}
}
