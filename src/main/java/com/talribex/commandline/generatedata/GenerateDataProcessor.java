/*
 * Loads data-generation settings from a file, checks them and runs the generator, then prints a
 * summary either as localized text lines or as records. generateData drives the sequence:
 * loadSettings, validate, then a fresh DataGenerator's generate and printResults. Any exception
 * from any of these steps is caught there, and only its message is printed. validate also rewrites
 * the settings: it replaces the selected-partition list and sets the parsed starting timestamp
 * before a preview run. The output format must be set on the processor before generateData,
 * because printResults branches on it.
 */
package com.talribex.commandline.generatedata;

import com.talribex.commandline.BaseProcessor;
import com.talribex.common.DateUtils;
import com.talribex.common.I18NHelper;
import com.talribex.common.MessageLimitValidator;
import com.talribex.common.StringUtils;
import com.talribex.export.PartitionWrapper;
import com.talribex.generator.DataGenerator;
import com.talribex.generator.GenerateDataPartitionResult;
import com.talribex.generator.GenerateDataResults;
import com.talribex.generator.GenerateDataSettings;
import com.talribex.generator.GenerateDataSettingsFile;
import com.talribex.generator.PartitionStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GenerateDataProcessor extends BaseProcessor {
    /**
     * Path to the settings file, as given on the command line; it is checked only when
     * loadSettings runs.
     */
    private final String settingsFile;

    GenerateDataProcessor(String settingsFile) {
        super(null);
        this.settingsFile = settingsFile;
    }

    void generateData() {
        try {
            GenerateDataSettings settings = loadSettings();
            validate(settings);

            // A second generator is built for the real run; the one in validate was used only for
            // its preview.
            DataGenerator generator = new DataGenerator(settings, null);
            generator.generate();
            printResults(generator.getResults(), settings);
        } catch (Exception e) {
            printError(e.getMessage());
        }
    }

    GenerateDataSettings loadSettings() throws Exception {
        File file = new File(settingsFile);
        // A missing path or a directory fails here with a localized message rather than inside the
        // settings loader.
        if (file.isFile() == false)
            throw I18NHelper.createException("generatedatadialog_invalid_settings_file");
        return GenerateDataSettingsFile.load(file);
    }

    /**
     * Checks run in order, and the first failure throws. They require a message count of at least
     * 1, and the free message limit applies only when paid features are unavailable. They also
     * require a delay of zero or more, at least one message per second, and something to generate
     * among key, value and header template. Last, at least one partition must be selected unless
     * the default partitioner strategy is used.
     */
    private void validate(GenerateDataSettings settings) throws Exception {
        if (settings.getMessageCount() < 1)
            throw I18NHelper.createException("generatedatadialog_invalid_message_count");
        if (MessageLimitValidator.paidFeaturesAvailable() == false)
            MessageLimitValidator.validateFreeMessageLimit(settings.getMessageCount());
        if (settings.getDelayMillis() < 0)
            throw I18NHelper.createException("generatedatadialog_invalid_delay");
        if (settings.getMaxMessagesPerSecond() < 1)
            throw I18NHelper.createException("generatedatadialog_invalid_max_messages_per_second");
        if (settings.getKeyType().generates() == false && settings.getValueType().generates() == false
                && StringUtils.allWhitespace(settings.getHeaderTemplate()))
            throw I18NHelper.createException("generatedatadialog_generate_something");
        if (PartitionStrategy.KAFKA_DEFAULT_PARTITIONER.equals(settings.getPartitionStrategy()) == false
                && settings.getSelectedPartitions().isEmpty())
            throw I18NHelper.createException("generatedatadialog_no_partition_selected");
        validateSelectedPartitions(settings);
        validateTimestamp(settings);

        // dry run so that template errors show up before anything is produced
        new DataGenerator(settings, null).preview();
    }

    private void validateSelectedPartitions(GenerateDataSettings settings) throws Exception {
        List<PartitionWrapper> validPartitions = new ArrayList<>();
        // Each selected partition is looked up on the topic through findPartition. If that throws,
        // the exception propagates and the settings keep their original list; otherwise the list
        // is replaced by a copy with the same entries in the same order.
        for (PartitionWrapper wrapper : settings.getSelectedPartitions()) {
            findPartition(settings.getTopic(), wrapper.getId());
            validPartitions.add(wrapper);
        }
        settings.setSelectedPartitions(validPartitions);
    }

    private void validateTimestamp(GenerateDataSettings settings) throws Exception {
        // Blank text leaves the starting timestamp in settings untouched.
        if (StringUtils.allWhitespace(settings.getStartingTimestampText()))
            return;
        try {
            settings.setStartingTimestamp(DateUtils.parseDateString(settings.getStartingTimestampText()).getTime());
        } catch (Exception e) {
            // Any parse failure is reported with the invalid start timestamp message, and the
            // parser's own message is dropped.
            throw I18NHelper.createException("finddialog_invalid_start_timestamp");
        }
    }

    private void printResults(GenerateDataResults results, GenerateDataSettings settings) {
        // Text mode prints one line per summary field followed by a partitions heading; other
        // formats print a single summary record.
        if (outputFormat.isText()) {
            printOutputKey("commandline_data_generated", settings.getTopic().getName());
            printOutputKey("commandline_generation_started", results.getStart());
            printOutputKey("commandline_time_taken", results.getTimeTaken());
            printOutputKey("commandline_messages_attempted", results.getMessagesAttempted());
            printOutputKey("commandline_messages_produced", results.getMessagesProduced());
            printOutputKey("commandline_failures", results.getFailures());
            printOutputKey("commandline_partitions");
        } else {
            printRecord("topic", settings.getTopic().getName(),
                    "started", results.getStart(),
                    "timeTaken", results.getTimeTaken(),
                    "messagesAttempted", results.getMessagesAttempted(),
                    "messagesProduced", results.getMessagesProduced(),
                    "failures", results.getFailures());
        }

        // Copying before sorting leaves the results object's own list in its original order.
        // Partitions then print in ascending id, e.g. results for 2, 0, 1 come out as 0, 1, 2.
        List<GenerateDataPartitionResult> partitionResults = new ArrayList<>(results.getPartitionResults());
        partitionResults.sort(Comparator.comparing(GenerateDataPartitionResult::getPartitionId));
        for (GenerateDataPartitionResult result : partitionResults) {
            if (outputFormat.isText()) {
                printOutputKey("commandline_generation_partition_result",
                        result.getPartitionId(),
                        result.getMessagesAttempted(),
                        result.getMessagesProduced(),
                        result.getFirstOffset(),
                        result.getLastOffset());
            } else {
                printRecord("partition", result.getPartitionId(),
                        "messagesAttempted", result.getMessagesAttempted(),
                        "messagesProduced", result.getMessagesProduced(),
                        "firstOffset", result.getFirstOffset(),
                        "lastOffset", result.getLastOffset());
            }
        }
    }
}
