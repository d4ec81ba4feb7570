/*
 * Runs a message search described by a saved settings file and prints what it finds. findMessages
 * loads the file and validates its topic settings. It then copies them into a fresh UserSettings
 * to build the FindMessagesSettings that MessageFinder reads, wraps each selected partition, runs
 * the finder, and prints every partition's matches followed by a summary. Each match and the
 * summary are written either as a text line or as a named-field record, depending on the output
 * format. Keys and values are rendered by a decoder when one applies, and otherwise by the key or
 * value output format given at construction.
 */
package com.talribex.commandline.findmessages;

import com.talribex.commandline.BaseProcessor;
import com.talribex.commandline.MessageOutputFormat;
import com.talribex.common.DataRow;
import com.talribex.common.DateUtils;
import com.talribex.common.Environment;
import com.talribex.common.HexString;
import com.talribex.common.I18NHelper;
import com.talribex.common.MessageLimitValidator;
import com.talribex.common.StringUtils;
import com.talribex.common.UserSettings;
import com.talribex.enums.ExportOffsetType;
import com.talribex.enums.FindMatchType;
import com.talribex.enums.FindSearchType;
import com.talribex.export.PartitionWrapper;
import com.talribex.findmessages.FindMessagesMatcher;
import com.talribex.findmessages.FindMessagesPartitionResult;
import com.talribex.findmessages.FindMessagesSettings;
import com.talribex.findmessages.FindMessagesSettingsFile;
import com.talribex.findmessages.FindResults;
import com.talribex.findmessages.HeaderMatcher;
import com.talribex.findmessages.KeyValueMatcher;
import com.talribex.findmessages.MessageFinder;
import com.talribex.model.FindMessagesTopicSettings;
import com.talribex.ui.MessageDecoder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.kafka.common.header.Header;

public class FindMessagesProcessor extends BaseProcessor
{
    /**
     * Both formatters are shared by every instance, which is why formatTimestamp locks the chosen
     * one while it formats.
     */
    private static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat TIMESTAMP_FORMAT_MS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    private final String settingsFile;
    private final MessageOutputFormat keyFormat;
    private final MessageOutputFormat valueFormat;

    FindMessagesProcessor(String settingsFile, MessageOutputFormat keyFormat, MessageOutputFormat valueFormat)
    {
        super(null);
        this.settingsFile = settingsFile;
        this.keyFormat = keyFormat;
        this.valueFormat = valueFormat;
    }

    void findMessages()
    {
        try
        {
            // Validation must run before createSettings, because createSettings dereferences
            // topicSettings and calls name() on its enum getters with no null checks of its own.
            FindMessagesSettings loadedSettings = loadSettings();
            FindMessagesTopicSettings topicSettings = loadedSettings.getTopic().getFindMessagesSettings();
            validate(loadedSettings, topicSettings);
            FindMessagesSettings settings = createSettings(loadedSettings, topicSettings);
            List<PartitionWrapper> partitions = createPartitions(settings, topicSettings);
            MessageFinder finder = new MessageFinder(settings, null, partitions);
            finder.find();
            printResults(finder.getResults(), settings);
        }
        catch (Exception e)
        {
            // Failures on this path are reported through printError and not rethrown, so the
            // handler's catch only sees exceptions raised outside this method.
            printError(e.getMessage());
        }
    }

    FindMessagesSettings loadSettings() throws Exception
    {
        File file = new File(settingsFile);
        // isFile is false both for a missing path and for a directory, and both give the same
        // invalid-settings-file error.
        if (!file.isFile())
        {
            throw I18NHelper.createException("finddialog_invalid_settings_file");
        }
        return FindMessagesSettingsFile.load(file);
    }

    FindMessagesSettings createSettings(FindMessagesSettings loadedSettings, FindMessagesTopicSettings topicSettings)
            throws Exception
    {
        // A new UserSettings is filled from the topic settings so that the FindMessagesSettings
        // built below reads its search parameters from these keys rather than from the loaded
        // object.
        UserSettings userSettings = new UserSettings();

        set(userSettings, "datafind_message_ccount", topicSettings.getMessageCount());
        set(userSettings, "datafind_messages_found_limit", topicSettings.getMessagesFoundLimit());
        set(userSettings, "datafind_offset_type", topicSettings.getOffsetType().name());
        set(userSettings, "datafind_start_timestamp", topicSettings.getStartTimestamp());
        set(userSettings, "datafind_key_search_type", topicSettings.getKeySearchType().name());
        set(userSettings, "datafind_key_match_type", topicSettings.getKeyMatchType().name());
        set(userSettings, "datafind_key_jsonpath", topicSettings.getKeyJsonPath());
        set(userSettings, "datafind_key_search_term", topicSettings.getKeySearchTerm());
        set(userSettings, "datafind_key_search_case_sensitive", topicSettings.getKeySearchCaseSensitive());
        set(userSettings, "datafind_key_search_plugin", topicSettings.getKeySearchPluginKey());
        set(userSettings, "datafind_value_search_type", topicSettings.getValueSearchType().name());
        set(userSettings, "datafind_value_match_type", topicSettings.getValueMatchType().name());
        set(userSettings, "datafind_value_jsonpath", topicSettings.getValueJsonPath());
        set(userSettings, "datafind_value_search_term", topicSettings.getValueSearchTerm());
        set(userSettings, "datafind_value_search_case_sensitive",
                topicSettings.getValueSearchCaseSensitive());
        set(userSettings, "datafind_value_search_plugin", topicSettings.getValueSearchPluginKey());
        set(userSettings, "datafind_header_names", topicSettings.getHeaderNames());
        set(userSettings, "datafind_header_search_type", topicSettings.getHeaderSearchType().name());
        set(userSettings, "datafind_header_match_type", topicSettings.getHeaderMatchType().name());
        set(userSettings, "datafind_header_jsonpath", topicSettings.getHeaderJsonPath());
        set(userSettings, "datafind_header_search_term", topicSettings.getHeaderSearchTerm());
        set(userSettings, "datafind_header_search_case_sensitive",
                topicSettings.getHeaderSearchCaseSensitive());

        FindMessagesSettings settings = new FindMessagesSettings(userSettings);
        // The topic is not among the copied keys, so it is attached separately; the partition
        // lookup and the printing code both reach the topic through settings.getTopic().
        settings.setTopic(loadedSettings.getTopic());
        return settings;
    }

    private void set(UserSettings settings, String key, Object value)
    {
        // The key is looked up and its value replaced in one step, so every key passed here must
        // already be known to UserSettings.
        settings.getSetting(key).setNewValue(value);
    }

    private void validate(FindMessagesSettings settings, FindMessagesTopicSettings topicSettings) throws Exception
    {
        // The null check comes first because every later check reads from topicSettings.
        if (topicSettings == null)
        {
            throw I18NHelper.createException("finddialog_invalid_settings_file");
        }
        if (topicSettings.getSelectedPartitionIds().isEmpty())
        {
            throw I18NHelper.createException("finddialog_nopartitionselected");
        }
        // Both limits must be at least 1; for example, a message count of 0 fails here before the
        // found limit is checked.
        if (topicSettings.getMessageCount() < 1)
        {
            throw I18NHelper.createException("finddialog_invalid_message_count");
        }
        if (topicSettings.getMessagesFoundLimit() < 1)
        {
            throw I18NHelper.createException("finddialog_invalid_messages_found_limit");
        }
        // Without paid features, the message count and the found limit are each checked on their
        // own against the free message limit.
        if (!MessageLimitValidator.paidFeaturesAvailable())
        {
            MessageLimitValidator.validateFreeMessageLimit(topicSettings.getMessageCount());
            MessageLimitValidator.validateFreeMessageLimit(topicSettings.getMessagesFoundLimit());
        }
        // The start timestamp is only parsed when the offset type is START_TIMESTAMP; for any
        // other offset type it is copied unvalidated.
        if (ExportOffsetType.START_TIMESTAMP.equals(topicSettings.getOffsetType()))
        {
            validateTimestamp(topicSettings.getStartTimestamp());
        }
        // At least one of key, value or headers must be searched. Each part is then checked in
        // that order, and the first failing check ends validation.
        if (!searches(topicSettings.getKeySearchType()) && !searches(topicSettings.getValueSearchType())
                && !searches(topicSettings.getHeaderSearchType()))
        {
            throw I18NHelper.createException("finddialog_select_something_to_search");
        }
        validateSearch(settings, topicSettings.getKeySearchType(), topicSettings.getKeyMatchType(),
                topicSettings.getKeySearchTerm(), topicSettings.getKeyJsonPath(), "finddialog_invalid_key_string",
                "finddialog_invalid_key_hex", "commonui_key");
        validateSearch(settings, topicSettings.getValueSearchType(), topicSettings.getValueMatchType(),
                topicSettings.getValueSearchTerm(), topicSettings.getValueJsonPath(), "finddialog_invalid_value_string",
                "finddialog_invalid_value_hex", "commonui_value");
        validateSearch(settings, topicSettings.getHeaderSearchType(), topicSettings.getHeaderMatchType(),
                topicSettings.getHeaderSearchTerm(), topicSettings.getHeaderJsonPath(),
                "finddialog_invalid_header_string", "finddialog_invalid_header_hex", "commonui_headers");
    }

    private boolean searches(FindSearchType searchType)
    {
        return !FindSearchType.DONT_SEARCH.equals(searchType);
    }

    private void validateTimestamp(String timestamp) throws Exception
    {
        try
        {
            DateUtils.parseDateString(timestamp);
        }
        catch (Exception e)
        {
            throw I18NHelper.createException("finddialog_invalid_start_timestamp");
        }
    }

    private void validateSearch(FindMessagesSettings settings, FindSearchType searchType, FindMatchType matchType,
            String term, String jsonPath, String invalidStringKey, String invalidHexKey, String labelKey)
            throws Exception
    {
        // A part set to DONT_SEARCH skips every check, so a blank term or bad JSON path there is
        // accepted.
        if (!searches(searchType))
        {
            return;
        }
        // A blank term reports the string error key even for a binary search, since this check
        // runs before the hex check.
        if (StringUtils.allWhitespace(term))
        {
            throw I18NHelper.createException(invalidStringKey);
        }
        if (FindSearchType.BINARY.equals(searchType) && !HexString.validHex(term))
        {
            throw I18NHelper.createException(invalidHexKey);
        }
        // The JSON path is only checked for text search types; for other types it is never
        // validated.
        if (searchType.isTextSearch() && !KeyValueMatcher.validJsonPath(jsonPath))
        {
            throw new Exception(
                    I18NHelper.getUIString("finddialog_invalid_jsonpath", I18NHelper.getUIString(labelKey)));
        }
        // The regex is compiled only to test its syntax and then discarded. The case-sensitivity
        // setting plays no part in this check.
        if (FindMatchType.REGEX.equals(matchType))
        {
            try
            {
                Pattern.compile(term);
            }
            catch (PatternSyntaxException e)
            {
                throw new Exception(I18NHelper.getUIString("finddialog_invalid_regex", I18NHelper.getUIString(labelKey)));
            }
        }
        // Schema-based search types need the topic's server connection to have a schema registry;
        // the other search types do not reach this check.
        if ((FindSearchType.AVRO.equals(searchType) || FindSearchType.PROTOBUF.equals(searchType)
                || FindSearchType.JSON_SCHEMA.equals(searchType))
                && settings.getTopic().getServerConnection().getSchemaRegistry() == null)
        {
            throw I18NHelper.createException("serverconnection_no_schema_registry_endpoint");
        }
    }

    private List<PartitionWrapper> createPartitions(FindMessagesSettings settings,
            FindMessagesTopicSettings topicSettings) throws Exception
    {
        List<PartitionWrapper> partitions = new ArrayList<PartitionWrapper>();
        // Each selected id is looked up with findPartition before it is wrapped. The id is
        // narrowed to int for that lookup but passed to the wrapper as the original Long.
        for (Long partitionId : topicSettings.getSelectedPartitionIds())
        {
            findPartition(settings.getTopic(), partitionId.intValue());
            partitions.add(new PartitionWrapper(partitionId, true));
        }
        return partitions;
    }

    private void printResults(FindResults results, FindMessagesSettings settings)
    {
        // The partition results are copied into a new list before sorting, so the finder's own
        // collection is never reordered. The order comes from the natural ordering of
        // FindMessagesPartitionResult.
        List<FindMessagesPartitionResult> partitionResults = new ArrayList<>(results.getPartitionResults());
        partitionResults.sort(Comparator.naturalOrder());
        for (FindMessagesPartitionResult partitionResult : partitionResults)
        {
            for (DataRow row : partitionResult.getMatches())
            {
                printMatch(row, settings);
            }
        }
        // The summary is printed only after every match, and still prints when nothing matched.
        printSummary(results, settings);
    }

    void printSummary(FindResults results, FindMessagesSettings settings)
    {
        // Text output uses localized lines. The other formats emit a record with fixed field
        // names, and the time taken is labelled in milliseconds there.
        if (outputFormat.isText())
        {
            printOutputKey("commandline_find_completed", settings.getTopic().getName());
            printOutputKey("commandline_search_started", results.getStart());
            printOutputKey("commandline_time_taken", results.getTimeTaken());
            printOutputKey("commandline_messages_searched", results.getTotalMessagesSearched());
            printOutputKey("commandline_messages_found", results.getTotalMessagesFound());
        }
        else
        {
            printRecord("topic", settings.getTopic().getName());
            printRecord("searchStarted", results.getStart());
            printRecord("timeTakenMs", results.getTimeTaken());
            printRecord("messagesSearched", results.getTotalMessagesSearched());
            printRecord("messagesFound", results.getTotalMessagesFound());
        }
    }

    private void printMatch(DataRow row, FindMessagesSettings settings)
    {
        // The key, value and headers use the output matchers taken from the search settings. Each
        // matcher may be null for a part that was not searched.
        String key = formatKey(row, settings.getOutputKeyMatcher());
        String value = formatValue(row, settings.getOutputValueMatcher());
        String timestamp = formatTimestamp(row);
        String headers = headers(row, settings.getOutputHeaderMatcher());
        if (outputFormat.isText())
        {
            printOutputKey("commandline_find_result", row.getPartition().getId(), row.getOffset(), timestamp, key,
                    value, headers);
        }
        else
        {
            printRecord("partition", row.getPartition().getId(), "offset", row.getOffset(), "timestamp", timestamp,
                    "key", key, "value", value, "headers", headers);
        }
    }

    String formatKey(DataRow row, KeyValueMatcher matcher)
    {
        // A null key is still passed to keyFormat, so the output format decides how an absent key
        // is shown.
        if (row.getKey() == null)
        {
            return keyFormat.format(null);
        }
        // The partition's configured key decoder only takes part through getOutputDecoder. When
        // that yields null, the raw key bytes are rendered with keyFormat.
        MessageDecoder decoder = getOutputDecoder(matcher, row.getPartition().getKeyDecoder());
        if (decoder != null)
        {
            return decoder.decode(row.getPartition(), row.getOffset(), row.getKey().getMessage(), row.getHeadersMap());
        }
        return keyFormat.format(row.getKey().getMessage());
    }

    String formatValue(DataRow row, KeyValueMatcher matcher)
    {
        // Same scheme as formatKey: a null value goes to valueFormat, and otherwise a chosen
        // decoder takes precedence over raw bytes formatted with valueFormat.
        if (row.getMessage() == null)
        {
            return valueFormat.format(null);
        }
        MessageDecoder decoder = getOutputDecoder(matcher, row.getPartition().getMessageDecoder());
        if (decoder != null)
        {
            return decoder.decode(row.getPartition(), row.getOffset(), row.getMessage().getMessage(),
                    row.getHeadersMap());
        }
        return valueFormat.format(row.getMessage().getMessage());
    }

    private MessageDecoder getOutputDecoder(KeyValueMatcher matcher, MessageDecoder configuredDecoder)
    {
        // The matcher-based choice from FindMessagesMatcher wins whenever it yields a decoder.
        MessageDecoder decoder = FindMessagesMatcher.getDecoder(matcher, configuredDecoder);
        if (decoder != null)
        {
            return decoder;
        }
        // The fallback applies only when the part has no output matcher. For example, with no key
        // matcher and a string key decoder on the partition, that decoder is used. A non-string
        // decoder gives null here, so the raw bytes go through the output format instead.
        if (matcher == null && configuredDecoder != null && configuredDecoder.isString())
        {
            return configuredDecoder;
        }
        return null;
    }

    String formatTimestamp(DataRow row)
    {
        // A row without a timestamp prints an empty string rather than failing.
        if (row.getTimestampAsDate() == null)
        {
            return "";
        }
        // Millisecond precision is used only when environment user settings exist and
        // show_timestamp_millis is set; otherwise timestamps print to the second.
        boolean showMs = Environment.getEnv().getUserSettings() != null && Environment.getEnv().getUserSettings()
                .getBooleanSetting("show_timestamp_millis");
        SimpleDateFormat format = showMs ? TIMESTAMP_FORMAT_MS : TIMESTAMP_FORMAT;
        // SimpleDateFormat is not thread-safe and the instances are shared
        synchronized (format)
        {
            return format.format(row.getTimestampAsDate());
        }
    }

    String headers(DataRow row, HeaderMatcher headerMatcher)
    {
        StringBuilder result = new StringBuilder("[");
        // Header values print as hex only when a header matcher exists and its value matcher is
        // not a string matcher. With no header matcher, values are decoded as UTF-8 text.
        boolean binary = headerMatcher != null && !headerMatcher.getValueMatcher().isString();
        for (Header header : row.getHeaders())
        {
            // The builder starts as "[", so a length above 1 means an entry has already been
            // written. For example, two headers a and b with values 1 and 2 give "[a=1,b=2]", and
            // a row with no headers gives "[]".
            if (result.length() > 1)
            {
                result.append(",");
            }
            result.append(header.key()).append("=").append(formatHeaderValue(header.value(), binary));
        }
        return result.append("]").toString();
    }

    private String formatHeaderValue(byte[] value, boolean binary)
    {
        // A null header value prints as empty text, so that header appears as "name=".
        if (value == null)
        {
            return "";
        }
        if (binary)
        {
            return HexString.bufferToHex(value);
        }
        return new String(value, StandardCharsets.UTF_8);
    }
}
