/*
 * Runs a message export from a settings file without any dialog. The file is loaded and validated,
 * then turned into ExportSettings. The selected partitions are wrapped and passed to an Exporter,
 * and its results are printed as text or as records. An export targets either another topic or
 * files in a directory, and validation checks different fields for each.
 */
package com.talribex.commandline.exportmessages;

import com.talribex.commandline.BaseProcessor;
import com.talribex.common.DateUtils;
import com.talribex.common.I18NHelper;
import com.talribex.common.MessageLimitValidator;
import com.talribex.common.StringUtils;
import com.talribex.common.UserSettings;
import com.talribex.enums.ExportOffsetType;
import com.talribex.enums.ExportType;
import com.talribex.export.ExportProjectSettings;
import com.talribex.export.ExportResults;
import com.talribex.export.ExportSettings;
import com.talribex.export.ExportSettingsFile;
import com.talribex.export.Exporter;
import com.talribex.export.PartitionResult;
import com.talribex.export.PartitionWrapper;
import com.talribex.model.Topic;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class ExportMessagesProcessor extends BaseProcessor
{
	private final String settingsFile;
	
	ExportMessagesProcessor(String settingsFile)
	{
		// No connection name is passed, and this class never calls connect; the topics used come
		// from the settings file.
		super(null);
		
		this.settingsFile = settingsFile;
	}
	
	/**
	 * Validation runs before any settings or wrappers are built, so a bad file stops the export
	 * early. Every exception is reduced to one printed message.
	 */
	void exportMessages()
	{
		try
		{
			ExportProjectSettings projectSettings = loadSettings();
			
			validate(projectSettings);
			
			ExportSettings exportSettings = createSettings(projectSettings);
			
			List<PartitionWrapper> wrappers = createWrappers(projectSettings.getSourceTopic(), projectSettings.getSelectedPartitionIds());
			Exporter exporter = new Exporter(exportSettings, null, wrappers);
			
			exporter.export();
			
			ExportResults results = exporter.getResults();
			
			printResults(results, projectSettings);			
		}
		catch (Exception e)
		{
			printError(e.getMessage());
		}
	}
	
	/**
	 * A missing path or a directory is rejected with a localized message before any parsing is
	 * attempted.
	 */
	ExportProjectSettings loadSettings() throws Exception
	{
		File file = new File(settingsFile);
		
		if (!file.isFile())
		{
			throw I18NHelper.createException("exportdialog_invalid_settings_file");
		}
		
		return ExportSettingsFile.load(file);
	}
	
	/**
	 * Each project value is copied into a fresh UserSettings under its setting key, since
	 * ExportSettings is constructed from one. Enums are stored by name, for example the offset
	 * type START_TIMESTAMP becomes the string "START_TIMESTAMP". Topic, destination, type and
	 * topic options are then set directly on the result.
	 */
	ExportSettings createSettings(ExportProjectSettings projectSettings) throws Exception
	{
		UserSettings userSettings = new UserSettings();
		
		userSettings.getSetting("dataexport_export_key").setNewValue(projectSettings.isExportKey());
		userSettings.getSetting("dataexport_export_message").setNewValue(projectSettings.isExportMessage());
		userSettings.getSetting("dataexport_dest_dir").setNewValue(projectSettings.getDestinationDirectory());
		userSettings.getSetting("dataexport_key_file_pattern").setNewValue(projectSettings.getKeyPattern());
		userSettings.getSetting("dataexport_value_file_pattern").setNewValue(projectSettings.getValuePattern());
		userSettings.getSetting("dataexport_message_ccount").setNewValue(projectSettings.getMessageCount());
		userSettings.getSetting("dataexport_offset_type").setNewValue(projectSettings.getOffsetType().name());
		userSettings.getSetting("dataexport_start_timestamp").setNewValue(projectSettings.getStartTimestamp());
		userSettings.getSetting("dataexport_type").setNewValue(projectSettings.getExportType().name());
		userSettings.getSetting("dataexport_topic_include_key").setNewValue(projectSettings.isIncludeKey());
		userSettings.getSetting("dataexport_topic_include_value").setNewValue(projectSettings.isIncludeValue());
		userSettings.getSetting("dataexport_topic_include_headers").setNewValue(projectSettings.isIncludeHeaders());
		userSettings.getSetting("dataexport_topic_preserve_timestamp").setNewValue(projectSettings.isPreserveTimestamp());
		
		ExportSettings settings = new ExportSettings(userSettings);
		
		settings.setTopic(projectSettings.getSourceTopic());
		settings.setDestinationTopic(projectSettings.getDestinationTopic());
		settings.setExportType(projectSettings.getExportType());
		settings.setTopicExportOptions(
					projectSettings.isIncludeKey(),
					projectSettings.isIncludeValue(),
					projectSettings.isIncludeHeaders(),
					projectSettings.isPreserveTimestamp()
				);
		
		return settings;
	}

	/**
	 * Throws on the first rule that fails, so the order of the checks decides which message the
	 * user sees.
	 */
	private void validate(ExportProjectSettings settings) throws Exception
	{
		if (settings.getSelectedPartitionIds().isEmpty())
		{
			throw I18NHelper.createException("exportdialog_nopartitionselected");
		}
		
		// A count of zero or below is rejected, so 0 fails and 1 passes.
		if (settings.getMessageCount() < 1L)
		{
			throw I18NHelper.createException("exportdialog_invalid_message_count");
		}
		
		// The free-tier message limit is applied only when paid features are unavailable.
		if (!MessageLimitValidator.paidFeaturesAvailable())
		{
			MessageLimitValidator.validateFreeMessageLimit(settings.getMessageCount());
		}
		
		// The timestamp is parsed only for START_TIMESTAMP exports. The parsed value is discarded,
		// and any parse failure is rethrown as a localized error.
		if (ExportOffsetType.START_TIMESTAMP.equals(settings.getOffsetType()))
		{
			try
			{
				DateUtils.parseDateString(settings.getStartTimestamp());
			}
			catch (Exception e)
			{
				throw I18NHelper.createException("finddialog_invalid_start_timestamp");
			}
		}
		
		// For topic exports, a destination is required. Source and destination count as the same
		// only when both the connection id and the topic name match, so the same name on another
		// connection is allowed.
		if (ExportType.TOPIC.equals(settings.getExportType()))
		{
			Topic destinationTopic = settings.getDestinationTopic();
			Topic sourceTopic = settings.getSourceTopic();
			
			if (destinationTopic == null)
			{
				throw I18NHelper.createException("exportdialog_no_destination_topic_selected");
			}
			else if (   sourceTopic.getServerConnection().getId().equals(destinationTopic.getServerConnection().getId()) &&
					    sourceTopic.getName().equals(destinationTopic.getName()))
			{
				throw I18NHelper.createException("exportdialog_same_source_destination_topic");
			}
		}
		else
		{
			// File exports must write keys, messages or both.
			if (!settings.isExportKey() && !settings.isExportMessage())
			{
				throw I18NHelper.createException("exportdialog_no_key_or_message");
			}

			validatePattern(
				settings.isExportKey(),
				settings.getKeyPattern(),
				"exportdialog_no_key_pattern",
				"exportdialog_invalid_key_pattern"
			);
			
			validatePattern(
				settings.isExportMessage(),
				settings.getValuePattern(),
				"exportdialog_no_message_pattern",
				"exportdialog_invalid_message_pattern"
			);
			
			// When both keys and messages are written, their file patterns must differ.
			if (settings.isExportKey() && settings.isExportMessage())
			{
				if (StringUtils.safeEquals(settings.getKeyPattern(), settings.getValuePattern()))
				{
					throw I18NHelper.createException("exportdialog_same_message_pattern");
				}
			}
			
			// A blank directory is rejected first, then a missing path, then a path that is not a
			// folder.
			if (StringUtils.allWhitespace(settings.getDestinationDirectory()))
			{
				throw I18NHelper.createException("exportdialog_nofileselected");
			}

			Path path = Paths.get(settings.getDestinationDirectory());

			if (!Files.exists(path))
			{
				throw I18NHelper.createException("exportdialog_folder_doesnot_exists");
			}
			else if (!Files.isDirectory(path))
			{
				throw I18NHelper.createException("exportdialog_folder_not_folder");
			}
		}
	}
	
	/**
	 * Disabled patterns are skipped. An enabled pattern must contain both placeholders:
	 * "k_#pid#.bin" fails for lack of #oid#, while "k_#pid#_#oid#.bin" passes.
	 */
	private void validatePattern(boolean enabled, String pattern, String missingKey, String invalidKey) throws Exception
	{
		if (!enabled)
		{
			return;
		}
		
		if (StringUtils.allWhitespace(pattern))
		{
			throw I18NHelper.createException(missingKey);
		}
		
		if (!(pattern.contains("#pid#") && pattern.contains("#oid#")))
		{
			throw I18NHelper.createException(invalidKey);
		}
	}
	
	/**
	 * Wrappers keep the order of the selected ids.
	 */
	private List<PartitionWrapper> createWrappers(Topic topic, List<Long> partitionIds) throws Exception
	{
		List<PartitionWrapper> wrappers = new ArrayList<>();
		
		for (Long partitionId : partitionIds)
		{
			// The returned partition is unused, so this call only matters for what it does or
			// throws for an id.
			findPartition(topic, partitionId.intValue());
			
			wrappers.add(new PartitionWrapper(partitionId, true));
		}
		
		return wrappers;
	}
	
	/**
	 * Prints the ExportResults object
	 */
	private void printResults(ExportResults results, ExportProjectSettings settings)
	{
		if (outputFormat.isText())
		{
			if (ExportType.TOPIC.equals(settings.getExportType()))
			{
				printOutputKey("commandline_exported_to_topic", settings.getDestinationTopic().getName());
			}
			else
			{
				printOutputKey("commandline_exported_to_directory", settings.getDestinationDirectory());
			}
			
			printOutputKey("commandline_export_started", results.getStart());
			printOutputKey("commandline_time_taken", results.getTimeTaken());
			printOutputKey("commandline_messages_exported", results.getTotalMessages());
			printOutputKey("commandline_partitions");
		}
		else
		{
			// The destination field holds the topic name or the directory, picked by export type
			// as in the text branch.
			printRecord(
					"destinationType", settings.getExportType(),
					"destination", ExportType.TOPIC.equals(settings.getExportType()) ? settings.getDestinationTopic().getName() : settings.getDestinationDirectory(),
					"started", results.getStart(),
					"timeTaken", results.getTimeTaken(),
					"messagesExported", results.getTotalMessages()
			);
		}

		for (PartitionResult partitionResult : results.getPartitionResults())
		{
			if (outputFormat.isText())
			{
				// The partition id, message count, key and value byte counts, and first and last
				// offsets fill the localized result line in that order.
				printOutputKey(
						"commandline_partition_result",
						partitionResult.getPartition().getId(),
						partitionResult.getMessages(),
						partitionResult.getKeyBytes(),
						partitionResult.getMessageBytes(),
						partitionResult.getFirstOffset(),
						partitionResult.getLastOffset()
				);
			}
			else
			{
				printRecord(
						"partition", partitionResult.getPartition().getId(),
						"messages", partitionResult.getMessages(),
						"keyBytes", partitionResult.getKeyBytes(),
						"valueBytes", partitionResult.getMessageBytes(),
						"firstOffset", partitionResult.getFirstOffset(),
						"lastOffset", partitionResult.getLastOffset()
				);
			}
		}
	}
}
