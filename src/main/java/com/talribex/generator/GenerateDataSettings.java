/*
 * Holds the options for one data generation run: target topic and its partition wrappers, key and
 * value types and templates, header template, message count, pacing, starting timestamp, error
 * policy and partition strategy. fromUserSettings builds an instance from persisted datagen_
 * settings; saveToUserSettings writes most of them back. copyFrom copies another instance through
 * the setters. A fresh instance defaults to 100 string-valued messages with no key, no delay, 5000
 * per second, stopping on the first error, round robin over selected partitions.
 */
package com.talribex.generator;

import com.talribex.common.DateUtils;
import com.talribex.common.Environment;
import com.talribex.common.UserSettings;
import com.talribex.export.PartitionWrapper;
import com.talribex.model.Partition;
import com.talribex.model.Topic;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenerateDataSettings
{
	/**
	 * Used only to record stored values that fail to parse before a fallback is returned.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(GenerateDataSettings.class);

	private Topic topic;
	/**
	 * Holds one wrapper per partition of the current topic. setTopic rebuilds it;
	 * selectedPartitions is a separate list that is set only by callers.
	 */
	private List<PartitionWrapper> wrappers = new ArrayList<>();
	private GenerateDataType keyType = GenerateDataType.DONT_GENERATE;
	private String keyTemplate = "";
	private GenerateDataType valueType = GenerateDataType.STRING;
	private String valueTemplate = "";
	private String headerTemplate = "";
	private long messageCount = 100;
	private long delayMillis;
	private long maxMessagesPerSecond = 5000;
	/**
	 * Stores the user's raw text as-is. startingTimestamp holds the value parsed from it, but only
	 * fromUserSettings derives one from the other; the setters keep them independent.
	 */
	private String startingTimestampText = "";
	private Long startingTimestamp;
	private boolean stopOnFirstError = true;
	private PartitionStrategy partitionStrategy = PartitionStrategy.ROUND_ROBIN_SELECTED_PARTITIONS;
	private List<PartitionWrapper> selectedPartitions = new ArrayList<>();

	public Topic getTopic()
	{
		return topic;
	}

	/**
	 * A null topic resets the topic and both partition lists to empty. A topic that is a different
	 * object (compared by reference, not equals) rebuilds the wrappers from getPartitions(false),
	 * each included. Passing the same object keeps the existing wrappers and their ticks.
	 * selectedPartitions is left alone on a topic change. If getPartitions throws, wrappers has
	 * already been emptied while topic keeps its previous value.
	 */
	public void setTopic(Topic topic) throws Exception
	{
		if (topic == null)
		{
			this.topic = null;
			wrappers = new ArrayList<>();
			selectedPartitions = new ArrayList<>();
			return;
		}

		if (this.topic != topic)
		{
			wrappers = new ArrayList<>();

			for (Partition partition : topic.getPartitions(false))
				wrappers.add(new PartitionWrapper(partition.getId(), Boolean.valueOf(true)));
		}

		this.topic = topic;
	}

	/**
	 * Returns the held list itself, so a caller's changes to it or its wrappers show up here.
	 */
	public List<PartitionWrapper> getWrappers()
	{
		return wrappers;
	}

	public GenerateDataType getKeyType()
	{
		return keyType;
	}

	public void setKeyType(GenerateDataType keyType)
	{
		this.keyType = keyType;
	}

	public String getKeyTemplate()
	{
		return keyTemplate;
	}

	public void setKeyTemplate(String keyTemplate)
	{
		this.keyTemplate = keyTemplate;
	}

	public GenerateDataType getValueType()
	{
		return valueType;
	}

	public void setValueType(GenerateDataType valueType)
	{
		this.valueType = valueType;
	}

	public String getValueTemplate()
	{
		return valueTemplate;
	}

	public void setValueTemplate(String valueTemplate)
	{
		this.valueTemplate = valueTemplate;
	}

	public String getHeaderTemplate()
	{
		return headerTemplate;
	}

	public void setHeaderTemplate(String headerTemplate)
	{
		this.headerTemplate = headerTemplate;
	}

	public long getMessageCount()
	{
		return messageCount;
	}

	public void setMessageCount(long messageCount)
	{
		this.messageCount = messageCount;
	}

	public long getDelayMillis()
	{
		return delayMillis;
	}

	public void setDelayMillis(long delayMillis)
	{
		this.delayMillis = delayMillis;
	}

	public long getMaxMessagesPerSecond()
	{
		return maxMessagesPerSecond;
	}

	public void setMaxMessagesPerSecond(long maxMessagesPerSecond)
	{
		this.maxMessagesPerSecond = maxMessagesPerSecond;
	}

	public String getStartingTimestampText()
	{
		return startingTimestampText;
	}

	public void setStartingTimestampText(String startingTimestampText)
	{
		this.startingTimestampText = startingTimestampText;
	}

	public Long getStartingTimestamp()
	{
		return startingTimestamp;
	}

	public void setStartingTimestamp(Long startingTimestamp)
	{
		this.startingTimestamp = startingTimestamp;
	}

	public boolean isStopOnFirstError()
	{
		return stopOnFirstError;
	}

	public void setStopOnFirstError(boolean stopOnFirstError)
	{
		this.stopOnFirstError = stopOnFirstError;
	}

	public PartitionStrategy getPartitionStrategy()
	{
		return partitionStrategy;
	}

	public void setPartitionStrategy(PartitionStrategy partitionStrategy)
	{
		this.partitionStrategy = partitionStrategy;
	}

	/**
	 * Returned and stored by reference, the same way wrappers are.
	 */
	public List<PartitionWrapper> getSelectedPartitions()
	{
		return selectedPartitions;
	}

	public void setSelectedPartitions(List<PartitionWrapper> selectedPartitions)
	{
		this.selectedPartitions = selectedPartitions;
	}

	/**
	 * The topic goes through setTopic, so this instance's own wrappers are rebuilt only when the
	 * topics are different objects. The other instance's wrappers and ticks are never copied. The
	 * selected partitions list ends up shared by reference between the two instances. Exceptions
	 * from setTopic propagate before any other field is copied.
	 */
	public void copyFrom(GenerateDataSettings other) throws Exception
	{
		setTopic(other.getTopic());
		setKeyType(other.getKeyType());
		setKeyTemplate(other.getKeyTemplate());
		setValueType(other.getValueType());
		setValueTemplate(other.getValueTemplate());
		setHeaderTemplate(other.getHeaderTemplate());
		setMessageCount(other.getMessageCount());
		setDelayMillis(other.getDelayMillis());
		setMaxMessagesPerSecond(other.getMaxMessagesPerSecond());
		setStartingTimestampText(other.getStartingTimestampText());
		setStartingTimestamp(other.getStartingTimestamp());
		setStopOnFirstError(other.isStopOnFirstError());
		setPartitionStrategy(other.getPartitionStrategy());
		setSelectedPartitions(other.getSelectedPartitions());
	}

	/**
	 * Restores every persisted option into a new instance. Topic, wrappers and selected partitions
	 * are not stored, so they keep their empty defaults. The key and value type names go to
	 * valueOf unguarded, so an unknown stored name throws; the partition strategy instead falls
	 * back.
	 */
	public static GenerateDataSettings fromUserSettings()
	{
		UserSettings userSettings = Environment.getEnv().getUserSettings();
		GenerateDataSettings ret = new GenerateDataSettings();

		ret.setKeyType(GenerateDataType.valueOf(userSettings.getStringSetting("datagen_key_type")));
		ret.setKeyTemplate(userSettings.getStringSetting("datagen_key_template"));
		ret.setValueType(GenerateDataType.valueOf(userSettings.getStringSetting("datagen_value_type")));
		ret.setValueTemplate(userSettings.getStringSetting("datagen_value_template"));
		ret.setHeaderTemplate(userSettings.getStringSetting("datagen_header_template"));
		ret.setMessageCount(userSettings.getLongSetting("datagen_message_count"));
		ret.setDelayMillis(userSettings.getLongSetting("datagen_delay_ms"));
		// Clamped to at least 1, so a stored 0 or negative rate becomes 1 message per second
		// rather than disabling the rate limit.
		ret.setMaxMessagesPerSecond(Math.max(1L,
			userSettings.getLongSetting("datagen_max_messages_per_second").longValue()));
		ret.setStartingTimestampText(userSettings.getStringSetting("datagen_starting_timestamp"));
		// Parsed from the text just loaded, keeping the two timestamp fields consistent for a
		// restored instance.
		ret.setStartingTimestamp(parseStartingTimestamp(ret.getStartingTimestampText()));
		ret.setStopOnFirstError(userSettings.getBooleanSetting("datagen_stop_on_first_error"));
		ret.setPartitionStrategy(parsePartitionStrategy
		(
			userSettings.getStringSetting("datagen_partition_strategy")
		));

		return ret;
	}

	/**
	 * Blank or whitespace-only text gives null without attempting a parse. Any parse failure is
	 * logged at debug level and also gives null, so a bad stored value simply means no starting
	 * timestamp.
	 */
	private static Long parseStartingTimestamp(String value)
	{
		if (value == null || value.trim().length() < 1)
			return null;

		try
		{
			return DateUtils.parseDateString(value).getTime();
		}
		catch (Exception ex)
		{
			LOG.debug("Invalid stored generate data starting timestamp: {}", value, ex);
			return null;
		}
	}

	/**
	 * Any exception, including a null name, which makes Enum.valueOf throw, or an unknown name,
	 * falls back to round robin over selected partitions.
	 */
	private static PartitionStrategy parsePartitionStrategy(String value)
	{
		try
		{
			return PartitionStrategy.valueOf(value);
		}
		catch (Exception ex)
		{
			LOG.debug("Invalid stored generate data partition strategy: {}", value, ex);
			return PartitionStrategy.ROUND_ROBIN_SELECTED_PARTITIONS;
		}
	}

	/**
	 * Writes the same keys fromUserSettings reads. The timestamp is saved as raw text, not as the
	 * parsed value, and the topic and partition choices are not saved.
	 */
	public void saveToUserSettings()
	{
		UserSettings userSettings = Environment.getEnv().getUserSettings();

		userSettings.getSetting("datagen_key_type").setNewValue(keyType.name());
		userSettings.getSetting("datagen_key_template").setNewValue(keyTemplate);
		userSettings.getSetting("datagen_value_type").setNewValue(valueType.name());
		userSettings.getSetting("datagen_value_template").setNewValue(valueTemplate);
		userSettings.getSetting("datagen_header_template").setNewValue(headerTemplate);
		userSettings.getSetting("datagen_message_count").setNewValue(messageCount);
		userSettings.getSetting("datagen_delay_ms").setNewValue(delayMillis);
		userSettings.getSetting("datagen_max_messages_per_second")
			.setNewValue(maxMessagesPerSecond);
		userSettings.getSetting("datagen_starting_timestamp")
			.setNewValue(startingTimestampText);
		userSettings.getSetting("datagen_stop_on_first_error")
			.setNewValue(stopOnFirstError);
		userSettings.getSetting("datagen_partition_strategy")
			.setNewValue(partitionStrategy.name());
	}
}
