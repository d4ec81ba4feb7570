/*
 * Holds the chosen topic and an include flag per partition, and builds the key, value and header
 * matchers and other search parameters from user settings. No matcher is cached: each getter reads
 * the "datafind_" settings again and builds a fresh object, so stored changes take effect on the
 * next call. The helpers searchKey, keyString and the like are derived from whether a matcher gets
 * built and from its isString. setTopic rebuilds the partition wrappers only when a different
 * topic object is set.
 */
package com.talribex.findmessages;

import com.talribex.common.Environment;
import com.talribex.common.UserSettings;
import com.talribex.enums.ExportOffsetType;
import com.talribex.enums.FindMatchType;
import com.talribex.enums.FindSearchType;
import com.talribex.enums.OffsetRequestType;
import com.talribex.export.PartitionWrapper;
import com.talribex.model.Partition;
import com.talribex.model.Topic;
import com.talribex.ui.TopicDisplaySettings;

import java.util.ArrayList;
import java.util.List;

public class FindMessagesSettings
{
    /**
     * One wrapper per partition, all included at first; a topic change assigns a new list rather
     * than clearing this one, so a list handed out earlier keeps its old contents.
     */
    private List<PartitionWrapper> wrappers = new ArrayList<>();
    private UserSettings userSettings;
    private Topic topic;

    /**
     * Reads from the environment's user settings; the other constructor lets a caller supply its
     * own settings object.
     */
    public FindMessagesSettings()
    {
        this(Environment.getEnv().getUserSettings());
    }

    public FindMessagesSettings(UserSettings userSettings)
    {
        this.userSettings = userSettings;
    }

    public Topic getTopic()
    {
        return topic;
    }

    /**
     * Topics are compared by reference, so setting the same topic object again keeps the existing
     * wrappers and their include flags; null clears the topic and the wrappers.
     */
    public void setTopic(Topic topic) throws Exception
    {
        if (topic == null)
        {
            this.topic = null;
            wrappers = new ArrayList<>();
        }
        else
        {
            // update the wrappers list if the topic has changed
            if (this.topic != topic)
            {
                wrappers = new ArrayList<>();
                for (Partition partition : topic.getPartitions(false))
                {
                    wrappers.add(new PartitionWrapper(partition.getId(), true));
                }
            }
            this.topic = topic;
        }
    }

    /**
     * Copies only the topic; wrappers are rebuilt from it unless it is the object already held,
     * and the other settings' include flags are not copied.
     */
    public void copyFrom(FindMessagesSettings other) throws Exception
    {
        setTopic(other.getTopic());
    }

    /**
     * Returns the live list, so changing a wrapper's flag changes this settings' state.
     */
    public List<PartitionWrapper> getWrappers()
    {
        return wrappers;
    }

    private KeyValueMatcher getKeyMatcher()
    {
        // Enum.valueOf throws if the stored text is not a constant name or is null.
        FindSearchType keySearchType = FindSearchType.valueOf(userSettings.getStringSetting("datafind_key_search_type"));
        FindMatchType keyMatchType = FindMatchType.valueOf(userSettings.getStringSetting("datafind_key_match_type"));

        // Any text search type builds a string matcher that carries the JSON path, search type and
        // plugin; BINARY builds a non-string matcher; every other type yields null, meaning keys
        // are not searched.
        boolean keyString = keySearchType.isTextSearch();
        boolean keyBinary = FindSearchType.BINARY.equals(keySearchType);

        if (keyString)
        {
            return new KeyValueMatcher(
                    userSettings.getStringSetting("datafind_key_search_term"),
                    userSettings.getBooleanSetting("datafind_key_search_case_sensitive"),
                    true,
                    keyMatchType,
                    userSettings.getStringSetting("datafind_key_jsonpath"),
                    keySearchType,
                    userSettings.getStringSetting("datafind_key_search_plugin")
            );
        }
        else if (keyBinary)
        {
            return new KeyValueMatcher(
                    userSettings.getStringSetting("datafind_key_search_term"),
                    userSettings.getBooleanSetting("datafind_key_search_case_sensitive"),
                    false,
                    keyMatchType
            );
        }
        return null;
    }

    private HeaderMatcher getHeaderMatcher()
    {
        FindSearchType headerSearchType = FindSearchType.valueOf(userSettings.getStringSetting("datafind_header_search_type"));
        FindMatchType headerMatchType = FindMatchType.valueOf(userSettings.getStringSetting("datafind_header_match_type"));

        // Unlike key and value, only STRING counts as text here, and neither search type nor
        // plugin is passed on.
        boolean headerString = FindSearchType.STRING.equals(headerSearchType);
        boolean headerBinary = FindSearchType.BINARY.equals(headerSearchType);

        if (headerString)
        {
            return new HeaderMatcher(userSettings.getStringSetting("datafind_header_names"),
                    new KeyValueMatcher(
                            userSettings.getStringSetting("datafind_header_search_term"),
                            userSettings.getBooleanSetting("datafind_header_search_case_sensitive"),
                            true,
                            headerMatchType,
                            userSettings.getStringSetting("datafind_header_jsonpath")
                    )
            );
        }
        else if (headerBinary)
        {
            return new HeaderMatcher(userSettings.getStringSetting("datafind_header_names"),
                    new KeyValueMatcher(
                            userSettings.getStringSetting("datafind_header_search_term"),
                            userSettings.getBooleanSetting("datafind_header_search_case_sensitive"),
                            false,
                            headerMatchType
                    )
            );
        }
        return null;
    }

    private KeyValueMatcher getValueMatcher()
    {
        FindSearchType valueSearchType = FindSearchType.valueOf(userSettings.getStringSetting("datafind_value_search_type"));
        FindMatchType valueMatchType = FindMatchType.valueOf(userSettings.getStringSetting("datafind_value_match_type"));

        // Same rules as the key matcher: text types give a string matcher, BINARY a non-string
        // one, anything else null.
        boolean valueString = valueSearchType.isTextSearch();
        boolean valueBinary = FindSearchType.BINARY.equals(valueSearchType);

        // the matcher used to search the topic
        if (valueString)
        {
            return new KeyValueMatcher(
                    userSettings.getStringSetting("datafind_value_search_term"),
                    userSettings.getBooleanSetting("datafind_value_search_case_sensitive"),
                    true,
                    valueMatchType,
                    userSettings.getStringSetting("datafind_value_jsonpath"),
                    valueSearchType,
                    userSettings.getStringSetting("datafind_value_search_plugin")
            );
        }
        else if (valueBinary)
        {
            return new KeyValueMatcher(
                    userSettings.getStringSetting("datafind_value_search_term"),
                    userSettings.getBooleanSetting("datafind_value_search_case_sensitive"),
                    false,
                    valueMatchType
            );
        }
        return null;
    }

    public FindMessagesMatcher getMatcher()
    {
        // Constructor order is value, key, header, and any of the three may be null when that part
        // is not searched.
        return new FindMessagesMatcher(getValueMatcher(), getKeyMatcher(), getHeaderMatcher());
    }

    // can be null if output decoder should be used without performing a match
    public KeyValueMatcher getOutputKeyMatcher()
    {
        return getKeyMatcher();
    }

    // can be null if output decoder should be used without performing a match
    public KeyValueMatcher getOutputValueMatcher()
    {
        return getValueMatcher();
    }

    // can be null if output decoder should be used without performing a match
    public HeaderMatcher getOutputHeaderMatcher()
    {
        return getHeaderMatcher();
    }

    public Long getMessageCount()
    {
        return userSettings.getLongSetting("datafind_message_ccount");
    }

    public Long getMessagesFoundLimit()
    {
        return userSettings.getLongSetting("datafind_messages_found_limit");
    }

    /**
     * The stored start text is parsed against the current topic, and its getTime() value is
     * returned.
     */
    public Long getStartTimestamp() throws Exception
    {
        return TopicDisplaySettings.parseTimestampInput(topic, userSettings.getStringSetting("datafind_start_timestamp")).getTime();
    }

    public OffsetRequestType getOffsetRequestType()
    {
        // The stored export offset type is converted to the request type used for reading.
        ExportOffsetType findOffsetType = ExportOffsetType.valueOf(userSettings.getStringSetting("datafind_offset_type"));
        return findOffsetType.getOffsetRequestType();
    }

    public boolean searchKey()
    {
        // Each call rereads settings; a non-null matcher means keys are part of the search.
        return getKeyMatcher() != null;
    }

    public boolean searchValue()
    {
        return getValueMatcher() != null;
    }

    public boolean searchHeaders()
    {
        return getHeaderMatcher() != null;
    }

    public boolean keyString()
    {
        // False when keys are not searched; for example, search type BINARY builds a matcher whose
        // isString is false, so this returns false.
        return (null != getKeyMatcher()) && getKeyMatcher().isString();
    }

    public boolean valueString()
    {
        return (null != getValueMatcher()) && getValueMatcher().isString();
    }

    public boolean headersString()
    {
        // Looks at the string flag of the header's inner value matcher.
        return (null != getHeaderMatcher())
                && getHeaderMatcher().getValueMatcher().isString();
    }
}
