/*
 * Imports messages from files into chosen partitions of a topic, driven by a saved import-settings
 * file. importMessages loads that file, validates it, and turns it into ImportSettings and a list
 * of PartitionWrapper objects. It then runs an Importer and prints the results. Any exception
 * along the way is reported through printError, not thrown to the caller. Validation may also scan
 * the source directory to check the free message limit. Output is plain text or records, following
 * the outputFormat set before importMessages is called.
 */
package com.talribex.commandline.importmessages;

import com.talribex.commandline.BaseProcessor;
import com.talribex.common.I18NHelper;
import com.talribex.common.MessageLimitValidator;
import com.talribex.common.StringUtils;
import com.talribex.common.UserSettings;
import com.talribex.export.PartitionResult;
import com.talribex.export.PartitionWrapper;
import com.talribex.importer.ImportDirectoryReader;
import com.talribex.importer.ImportProjectSettings;
import com.talribex.importer.ImportResults;
import com.talribex.importer.ImportSettings;
import com.talribex.importer.ImportSettingsFile;
import com.talribex.importer.Importer;
import com.talribex.model.Topic;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Processes the importMessages command line command.
 */
public class ImportMessagesProcessor extends BaseProcessor {

	/**
	 * Path of the import-settings file, fixed at construction and read only by loadSettings.
	 */
	private final String settingsFile;

	ImportMessagesProcessor(String aSettingsFile) {
		super(null);
		settingsFile = aSettingsFile;
	}

	/**
	 * Imports the messages.
	 */
	void importMessages() {
		// Validation runs before any settings or wrappers are built, so an invalid file stops the
		// run before anything is imported. Every failure ends here as a printed message, and the
		// method still returns normally.
		try {
			ImportProjectSettings projectSettings = loadSettings();
			validate(projectSettings);

			ImportSettings importSettings = createSettings(projectSettings);

			// The partition ids are checked against the destination topic again here, so an
			// unknown id fails before the Importer starts.
			List<PartitionWrapper> selectedPartitions = createWrappers(projectSettings.getDestinationTopic(),
			                                                          projectSettings.getSelectedPartitionIds());
			Importer importer = new Importer(importSettings, null, selectedPartitions);
			importer.imp();
			printResults(importer.getResults(), projectSettings);
		}
		catch (Exception e) {
			printError(e.getMessage());
		}
	}

	/**
	 * Loads the settings file.
	 *
	 * @throws Exception
	 *             on error
	 */
	ImportProjectSettings loadSettings() throws Exception {
		File importSettingsFile = new File(settingsFile);
		// isFile is false both for a missing path and for a directory, so both give the same
		// invalid-settings error.
		if (!importSettingsFile.isFile()) {
			throw I18NHelper.createException("importdialog_invalid_settings_file");
		}
		return ImportSettingsFile.load(importSettingsFile);
	}

	/**
	 * Creates the ImportSettings.
	 *
	 * @param aImportProjectSettings
	 *                               project settings
	 * @return the settings
	 * @throws Exception
	 *                   on error
	 */
	ImportSettings createSettings(ImportProjectSettings aImportProjectSettings) throws Exception {
		UserSettings importSettings = new UserSettings();
		// Copies the five import values from the file into a fresh UserSettings, which
		// ImportSettings is then built from. The destination topic is not one of these values and
		// is set separately below.
		importSettings.getSetting("dataimport_import_key").setNewValue(aImportProjectSettings.isImportKey());
		importSettings.getSetting("dataimport_import_value").setNewValue(aImportProjectSettings.isImportValue());
		importSettings.getSetting("dataimport_source_dir").setNewValue(aImportProjectSettings.getSourceDirectory());
		importSettings.getSetting("dataimport_key_file_pattern").setNewValue(aImportProjectSettings.getKeyPattern());
		importSettings.getSetting("dataimport_value_file_pattern").setNewValue(aImportProjectSettings.getValuePattern());

		ImportSettings importProjectSettings = new ImportSettings(importSettings);
		importProjectSettings.setTopic(aImportProjectSettings.getDestinationTopic());
		return importProjectSettings;
	}

	/**
	 * Validates the settings.
	 *
	 * @param aImportProjectSettings
	 *                               the settings
	 * @throws Exception
	 *                   on error
	 */
	private void validate(ImportProjectSettings aImportProjectSettings) throws Exception {
		// At least one of key or value must be imported, or there is nothing to read.
		if (!aImportProjectSettings.isImportKey() && !aImportProjectSettings.isImportValue()) {
			throw I18NHelper.createException("importdialog_no_key_or_message");
		}
		// A pattern is checked only when its part is enabled, so a blank value pattern passes when
		// values are not imported.
		validatePattern(aImportProjectSettings.isImportKey(),
		                aImportProjectSettings.getKeyPattern(),
		                "importdialog_no_key_pattern",
		                "importdialog_invalid_key_pattern");
		validatePattern(aImportProjectSettings.isImportValue(),
		                aImportProjectSettings.getValuePattern(),
		                "importdialog_no_value_pattern",
		                "importdialog_invalid_value_pattern");

		// A blank or whitespace-only directory is rejected before Paths.get sees it.
		if (StringUtils.allWhitespace(aImportProjectSettings.getSourceDirectory())) {
			throw I18NHelper.createException("importdialog_nofileselected");
		}

		Path sourceDir = Paths.get(aImportProjectSettings.getSourceDirectory());
		if (!Files.exists(sourceDir)) {
			throw I18NHelper.createException("importdialog_folder_doesnot_exists");
		}
		// Existence is tested first, so a missing path and a path to a plain file each get their
		// own message.
		if (!Files.isDirectory(sourceDir)) {
			throw I18NHelper.createException("importdialog_folder_not_folder");
		}

		// An empty partition list is rejected, since the import would have no target.
		if (aImportProjectSettings.getSelectedPartitionIds().isEmpty()) {
			throw I18NHelper.createException("importdialog_nopartitionselected");
		}

		// Scan the directory to trigger message limit validation
		if (!MessageLimitValidator.paidFeaturesAvailable()) {
			// Only without paid features: a reader scans the source directory to count messages
			// before the limit check.
			ImportSettings importSettings = createSettings(aImportProjectSettings);
			ImportDirectoryReader reader = new ImportDirectoryReader(importSettings);
			reader.startRunning();
			// Polls every 50 ms until the scan finishes or reports an error; this blocks the
			// calling thread meanwhile.
			while (!reader.done() && reader.getException() == null) {
				Thread.sleep(50);
			}
			if (reader.getException() != null) {
				// A scan failure is rethrown as is, so its message reaches printError in
				// importMessages.
				throw reader.getException();
			}
			// The limit is checked against the selected partitions. Building the wrappers also
			// confirms each partition id exists in the topic.
			reader.validateFreeMessageLimit(createWrappers(aImportProjectSettings.getDestinationTopic(),
			                                               aImportProjectSettings.getSelectedPartitionIds()));
		}
	}

	/**
	 * Validates a pattern.
	 *
	 * @param aEnabled
	 *                       true if pattern is enabled
	 * @param aPattern
	 *                       the pattern
	 * @param aNoNameError
	 *                       error to throw if no pattern specified
	 * @param aInvalidError
	 *                       error to throw if pattern invalid
	 * @throws Exception
	 *                   on error
	 */
	private void validatePattern(boolean aEnabled, String aPattern, String aNoNameError, String aInvalidError) throws Exception {
		if (aEnabled) {
			if (StringUtils.allWhitespace(aPattern)) {
				throw I18NHelper.createException(aNoNameError);
			}
			// The pattern must contain the literal "#sid#"; for example "key-#sid#.bin" passes and
			// "key.bin" fails.
			if (!aPattern.contains("#sid#")) {
				throw I18NHelper.createException(aInvalidError);
			}
		}
	}

	/**
	 * Creates a set of PartitionWrapper's for the specified partition ids.
	 *
	 * @param aTopic
	 *                        the topic
	 * @param aPartitionIds
	 *                        the partition ids
	 * @return the PartitionWrapper's
	 * @throws Exception
	 *                   on error
	 */
	private List<PartitionWrapper> createWrappers(Topic aTopic, List<Long> aPartitionIds) throws Exception {
		List<PartitionWrapper> partitions = new ArrayList<>();
		for (Long partitionId : aPartitionIds) {
			// The found partition is discarded; the call matters only because it throws for an id
			// not in the topic. The Long id is narrowed to int for the lookup.
			findPartition(aTopic, partitionId.intValue()); // validate
			partitions.add(new PartitionWrapper(partitionId, true));
		}
		return partitions;
	}

	/**
	 * Prints the import results.
	 *
	 * @param aResults
	 *                              the results
	 * @param aImportProjectSettings
	 *                              the original settings
	 */
	private void printResults(ImportResults aResults, ImportProjectSettings aImportProjectSettings) {
		// Text output prints a labelled summary and a partitions heading; other formats emit one
		// summary record instead.
		if (outputFormat.isText()) {
			printOutputKey("commandline_imported_to_topic", aImportProjectSettings.getDestinationTopic().getName());
			printOutputKey("commandline_import_started", aResults.getStart());
			printOutputKey("commandline_time_taken", aResults.getTimeTaken());
			printOutputKey("commandline_messages_imported", aResults.getTotalMessages());
			printOutputKey("commandline_partitions");
		}
		else {
			printRecord("topic", aImportProjectSettings.getDestinationTopic().getName(),
			            "started", aResults.getStart(),
			            "timeTaken", aResults.getTimeTaken(),
			            "messagesImported", aResults.getTotalMessages());
		}

		// One line or record per partition result follows the summary in either format, with key
		// and value byte counts and the first and last offsets.
		for (PartitionResult partitionResult : aResults.getPartitionResults()) {
			if (outputFormat.isText()) {
				printOutputKey("commandline_partition_result", partitionResult.getPartition().getId(),
				               partitionResult.getMessages(), partitionResult.getKeyBytes(), partitionResult.getMessageBytes(),
				               partitionResult.getFirstOffset(), partitionResult.getLastOffset());
			}
			else {
				printRecord("partition", partitionResult.getPartition().getId(),
				            "messages", partitionResult.getMessages(),
				            "keyBytes", partitionResult.getKeyBytes(),
				            "valueBytes", partitionResult.getMessageBytes(),
				            "firstOffset", partitionResult.getFirstOffset(),
				            "lastOffset", partitionResult.getLastOffset());
			}
		}
	}
}
