/*
 * Stands for one Kafka topic inside a ServerConnection and mostly acts as a front for it: the
 * display, offset, header and schema-binding settings are read and written on the connection,
 * keyed by this topic, with nothing stored locally. Partitions, properties and the key and value
 * decoders are cached in fields and loaded lazily from the connection on first use. A partition
 * reload fires a change event carrying the old and new lists through the shared Environment.
 * Property edits take one of two paths chosen by server version: a single-property call with the
 * local cache patched, or a full list rewrite whose returned list becomes the new cache. Folder
 * moves update the TopicFolder, the connection's stored parent name, and fire a moved event.
 */
package com.talribex.model;

import com.talribex.common.Environment;
import com.talribex.common.ProgressListener;
import com.talribex.common.StringUtils;
import com.talribex.common.topicfolder.TopicFolder;
import com.talribex.enums.AddMessageType;
import com.talribex.enums.OffsetRequestType;
import com.talribex.enums.StringType;
import com.talribex.favorites.FavoritesDatabaseObject;
import com.talribex.favorites.FavoritesNode;
import com.talribex.generator.GenerateDataResults;
import com.talribex.generator.GenerateDataSettings;
import com.talribex.ui.MessageDecoder;
import com.talribex.ui.NoKeyDecoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.kafka.common.header.Header;

public class Topic implements Comparable, FavoritesDatabaseObject
{

    private String name;
    private ServerConnection serverConnection;
    /**
     * Taken once from Environment.getEnv() at construction and used only to fire partition-change
     * and topic-moved events.
     */
    private final Environment env;
    /**
     * Null means not yet loaded; getPartitions fills it and later calls reuse it until a reload is
     * asked for.
     */
    private List<Partition> topicPartitions;
    /**
     * Null until getKeyDecoder first asks the connection; valueDecoder below follows the same
     * pattern.
     */
    private MessageDecoder keyDecoder = null;
    private MessageDecoder valueDecoder = null;
    /**
     * Null until getProperties loads it. On the is2_3 path the add, update and delete methods
     * change this list directly, so getProperties must have run before them.
     */
    private List<TopicProperty> properties;

    public Topic()
    {
        super();
        env = Environment.getEnv();
    }

    public ServerConnection getServerConnection()
    {
        return serverConnection;
    }

    public void setServerConnection(ServerConnection serverConnection)
    {
        this.serverConnection = serverConnection;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * A null result means the topic sits in the default top-level list, which moveToDefault and
     * delete both rely on.
     */
    public String getParent()
    {
        return getServerConnection().getParentFolder(this);
    }

    public void setParent(String parent)
    {
        getServerConnection().setParentFolder(this, parent);
    }

    @Override
    public String toString()
    {
        return name;
    }

    /**
     * Linear scan over the cached partitions, loading them first if needed but never forcing a
     * reload; returns null when no partition has that id.
     */
    public Partition getPartition(int num) throws Exception
    {
        for (Partition partition : getPartitions(false))
        {
            if (partition.getId() == num)
            {
                return partition;
            }
        }
        return null;
    }

    /**
     * Loads when nothing is cached or reload is true. The event is fired before the field is
     * replaced so listeners get both lists; on the first load the old list is a new empty list
     * rather than null.
     */
    public List<Partition> getPartitions(boolean reload) throws Exception
    {
        if (topicPartitions == null || reload)
        {
            List<Partition> newObjects = getServerConnection().getPartitions(this);
            env.firePartitionsChanged(this, topicPartitions == null ? new ArrayList<Partition>() : topicPartitions,
                    newObjects);
            topicPartitions = newObjects;
        }

        return topicPartitions;
    }

    /**
     * On the is2_3 path one property is deleted on the server, then dropped from the cache.
     * Otherwise getProperties(false) returns the cached list itself, so the removal changes the
     * cache before setProperties runs; if that call throws, the cache already lacks the property.
     * On success the cache becomes the list the connection returns.
     */
    public void deleteProperty(TopicProperty property) throws Exception
    {
        if (getServerConnection().getVersion().is2_3())
        {
            getServerConnection().deleteProperty(this, property);
            properties.remove(property);
        }
        else
        {
            List<TopicProperty> temp = getProperties(false);
            temp.remove(property);
            properties = getServerConnection().setProperties(this, temp);
        }
    }

    /**
     * On the is2_3 path the server gets one property update and the loop below changes only the
     * first cached entry with that name. Otherwise every cached entry with that name is changed in
     * place and the whole list is sent, with the returned list taken as the new cache.
     */
    public void updateProperty(String name, String value) throws Exception
    {
        if (getServerConnection().getVersion().is2_3())
        {
            getServerConnection().updateProperty(this, new TopicProperty(name, value));
            for (TopicProperty temp : properties)
            {
                if (StringUtils.safeEquals(name, temp.getName()))
                {
                    temp.setValue(value);
                    break;
                }
            }
        }
        else
        {
            // Same object as the cache, so the value changes below are visible locally even if
            // setProperties then throws.
            List<TopicProperty> temp = getProperties(false);
            for (TopicProperty topicProperty : temp)
            {
                if (StringUtils.safeEquals(name, topicProperty.getName()))
                {
                    topicProperty.setValue(value);
                }
            }

            properties = getServerConnection().setProperties(this, temp);
        }
    }

    /**
     * No check is made for an existing name, so adding a name already present leaves two entries
     * with that name.
     */
    public void addProperty(String name, String value) throws Exception
    {
        if (getServerConnection().getVersion().is2_3())
        {
            TopicProperty topicProperty = new TopicProperty(name, value);
            getServerConnection().addProperty(this, topicProperty);
            properties.add(topicProperty);
        }
        else
        {
            // Unlike delete and update, this copies the cached list first, so the cache changes
            // only when setProperties returns and its result is assigned.
            List<TopicProperty> temp = new ArrayList<TopicProperty>(getProperties(false));
            temp.add(new TopicProperty(name, value));
            properties = getServerConnection().setProperties(this, temp);
        }
    }

    public void resetConsumer(Consumer consumer, boolean start) throws Exception
    {
        getServerConnection().resetConsumer(this, consumer, start);
    }

    /**
     * Returns the cached list itself, not a copy; changes made by callers change the cache.
     */
    public List<TopicProperty> getProperties(boolean reload) throws Exception
    {
        if (properties == null || reload)
        {
            properties = getServerConnection().getProperties(this);
        }

        return properties;
    }


    /**
     * Move this topic into a folder
     */
    public void moveToFolder(TopicFolder folder)
    {
        // find old parent folder and remove first
        TopicFolder oldParent = serverConnection.findTopicFolder(serverConnection.getParentFolder(this));
        // The old folder is found from the stored parent name; null means the topic was at top
        // level or no folder matched, and then there is nothing to remove.
        if (null != oldParent)
        {
            oldParent.removeChild(this);
        }

        // save new parent, then fire event
        folder.addChildTopic(getName());
        serverConnection.setParentFolder(this, folder.getName());
        // Fired last, so listeners see the new folder contents and the stored parent already in
        // place.
        env.fireTopicMoved(folder, this);
    }

    /**
     * Move the topic back to the default top level topic list
     */
    public void moveToDefault()
    {
        // get the parent name, then find the folder.
        String parentName = getParent();
        // A top-level topic has no stored parent, so nothing happens for it.
        if (null != parentName)
        {
            // The result is used without a null check, so the stored parent name must match an
            // existing folder or this throws NullPointerException.
            TopicFolder parentFolder = serverConnection.findTopicFolder(parentName);
            parentFolder.removeChild(this);
            // A null folder in the event marks the move back to the default list; the stored
            // parent entry is removed only after the event.
            env.fireTopicMoved(null, this);

            // delete the related property from the server connection
            serverConnection.deleteParentFolder(this.getName());
        }
    }

    /**
     * Equality is defined as compareTo returning 0: same connection ordering and the same name.
     * Any non-Topic gives -1 and so is unequal.
     */
    @Override
    public boolean equals(Object other)
    {
        return compareTo(other) == 0;
    }

    /**
     * Orders first by connection, then by name. A null name on this topic throws
     * NullPointerException.
     */
    @Override
    public int compareTo(Object other)
    {
        if (!(other instanceof Topic))
        {
            return -1;
        }
        if (getServerConnection().compareTo(((Topic) other).getServerConnection()) != 0)
        {
            return getServerConnection().compareTo(((Topic) other).getServerConnection());
        }

        return getName().compareTo(((Topic) other).getName());
    }

    /**
     * False when no decoder is available; calling getKeyDecoder may load one from the connection.
     * valueString works the same way for values.
     */
    public boolean keyString()
    {
        return null != getKeyDecoder() && getKeyDecoder().isString();
    }

    public boolean valueString()
    {
        return null != getValueDecoder() && getValueDecoder().isString();
    }

    /**
     * If the connection returns null, nothing is cached and the next call asks the connection
     * again.
     */
    public MessageDecoder getKeyDecoder()
    {
        if (null == keyDecoder)
        {
            keyDecoder = getServerConnection().getKeyDecoder(this);
        }
        return keyDecoder;
    }

    /**
     * Updates the cached decoder and stores the choice on the connection in one step, so the two
     * stay the same; setValueDecoder does the same for values.
     */
    public void setKeyDecoder(MessageDecoder keyDecoder)
    {
        this.keyDecoder = keyDecoder;
        getServerConnection().setKeyDecoder(this, keyDecoder);
    }

    /**
     * True for any decoder other than NoKeyDecoder, including a null decoder, since instanceof is
     * false for null.
     */
    public boolean hasKey()
    {
        return !(getKeyDecoder() instanceof NoKeyDecoder);
    }

    public MessageDecoder getValueDecoder()
    {
        if (null == valueDecoder)
        {
            valueDecoder = getServerConnection().getMessageDecoder(this);
        }
        return valueDecoder;
    }

    public void setValueDecoder(MessageDecoder valueDecoder)
    {
        this.valueDecoder = valueDecoder;
        getServerConnection().setMessageDecoder(this, valueDecoder);
    }

    /**
     * These settings are not cached on the topic; every get and set goes straight to the
     * connection.
     */
    public AddMessageType getAddMessageKeyType()
    {
        return getServerConnection().getAddMessageKeyType(this);
    }

    public void setAddMessageKeyType(AddMessageType addMessageType)
    {
        getServerConnection().setAddMessageKeyType(this, addMessageType);
    }

    public AddMessageType getAddMessageValueType()
    {
        return getServerConnection().getAddMessageValueType(this);
    }

    public void setAddMessageValueType(AddMessageType addMessageType)
    {
        getServerConnection().setAddMessageValueType(this, addMessageType);
    }

    public TopicSchemaBinding getKeySchemaBinding()
    {
        return getServerConnection().getKeySchemaBinding(this);
    }

    public void setKeySchemaBinding(TopicSchemaBinding binding)
    {
        getServerConnection().setKeySchemaBinding(this, binding);
    }

    public TopicSchemaBinding getValueSchemaBinding()
    {
        return getServerConnection().getValueSchemaBinding(this);
    }

    public void setValueSchemaBinding(TopicSchemaBinding binding)
    {
        getServerConnection().setValueSchemaBinding(this, binding);
    }

    @Override
    public int getType()
    {
        return FavoritesNode.TYPE_TOPIC;
    }

    @Override
    public String getUserObject()
    {
        return getUniqueKey();
    }

    /**
     * Connection id, "###", then the topic name; connection id 3 and topic "events" give
     * "3###events". A null connection throws NullPointerException.
     */
    public String getUniqueKey()
    {
        ServerConnection conn = getServerConnection();

        return conn.getId() + "###" + getName();
    }

    public void setStringType(StringType stringType)
    {
        getServerConnection().setStringType(this, stringType);
    }

    public StringType getStringType()
    {
        return getServerConnection().getStringType(this);
    }

    public void setHeaderType(StringType stringType)
    {
        getServerConnection().setHeaderType(this, stringType);
    }

    public StringType getHeaderType()
    {
        return getServerConnection().getHeaderType(this);
    }

    public void setOffsetRequestType(OffsetRequestType type)
    {
        getServerConnection().setOffsetRequestType(this, type);
    }

    public OffsetRequestType getOffsetRequestType()
    {
        return getServerConnection().getOffsetRequestType(this);
    }

    public void setOffsetStartOffset(Long offset)
    {
        getServerConnection().setOffsetStartOffset(this, offset);
    }

    public Long getOffsetStartOffset()
    {
        return getServerConnection().getOffsetStartOffset(this);
    }

    public void setOffsetStartTimestamp(String timestamp)
    {
        getServerConnection().setOffsetStartTimestamp(this, timestamp);
    }

    public String getOffsetStartTimestamp()
    {
        return getServerConnection().getOffsetStartTimestamp(this);
    }


    public Boolean getHtmlEscapeJson()
    {
        return getServerConnection().getHtmlEscapeJson(this);
    }

    public void setHtmlEscapeJson(Boolean htmlEscapeJson)
    {
        getServerConnection().setHtmlEscapeJson(this, htmlEscapeJson);
    }

    public String getHexGridCase()
    {
        return getServerConnection().getHexGridCase(this);
    }

    public void setHexGridCase(String hexGridCase)
    {
        getServerConnection().setHexGridCase(this, hexGridCase);
    }

    public Boolean getHexGridShowSpaces()
    {
        return getServerConnection().getHexGridShowSpaces(this);
    }

    public void setHexGridShowSpaces(Boolean hexGridShowSpaces)
    {
        getServerConnection().setHexGridShowSpaces(this, hexGridShowSpaces);
    }

    public String getHexDetailsCase()
    {
        return getServerConnection().getHexDetailsCase(this);
    }

    public void setHexDetailsCase(String hexDetailsCase)
    {
        getServerConnection().setHexDetailsCase(this, hexDetailsCase);
    }

    public Boolean getHexDetailsShowSpaces()
    {
        return getServerConnection().getHexDetailsShowSpaces(this);
    }

    public void setHexDetailsShowSpaces(Boolean hexDetailsShowSpaces)
    {
        getServerConnection().setHexDetailsShowSpaces(this, hexDetailsShowSpaces);
    }

    public Boolean getShowTimestampMillis()
    {
        return getServerConnection().getShowTimestampMillis(this);
    }

    public void setShowTimestampMillis(Boolean showTimestampMillis)
    {
        getServerConnection().setShowTimestampMillis(this, showTimestampMillis);
    }

    public String getTimestampTimezone()
    {
        return getServerConnection().getTimestampTimezone(this);
    }

    public void setTimestampTimezone(String timestampTimezone)
    {
        getServerConnection().setTimestampTimezone(this, timestampTimezone);
    }

    public Boolean getShowHeadersInGrid()
    {
        return getServerConnection().getShowHeadersInGrid(this);
    }

    public void setShowHeadersInGrid(Boolean showHeadersInGrid)
    {
        getServerConnection().setShowHeadersInGrid(this, showHeadersInGrid);
    }

    public String getHeaderNameValueSeparator()
    {
        return getServerConnection().getHeaderNameValueSeparator(this);
    }

    public void setHeaderNameValueSeparator(String separator)
    {
        getServerConnection().setHeaderNameValueSeparator(this, separator);
    }

    public String getHeaderSeparator()
    {
        return getServerConnection().getHeaderSeparator(this);
    }

    public void setHeaderSeparator(String separator)
    {
        getServerConnection().setHeaderSeparator(this, separator);
    }

    public FindMessagesTopicSettings getFindMessagesSettings()
    {
        return getServerConnection().getFindMessagesSettings(this);
    }

    public void setFindMessagesSettings(FindMessagesTopicSettings settings)
    {
        getServerConnection().setFindMessagesSettings(this, settings);
    }

    public TopicVisualizationSettings getVisualizationSettings()
    {
        return getServerConnection().getVisualizationSettings(this);
    }

    public void setVisualizationSettings(TopicVisualizationSettings settings)
    {
        getServerConnection().setVisualizationSettings(this, settings);
    }

    /**
     * Shorthand for the six-argument form with both AddMessageType arguments null, leaving the
     * connection to handle untyped key and value bytes.
     */
    public Long addMessage(Partition partition, byte[] key, byte[] message, List<Header> headers) throws Exception
    {
        return addMessage(partition, key, null, message, null, headers);
    }

    public Long addMessage(Partition partition, byte[] key, AddMessageType keyType, byte[] message,
                           AddMessageType valueType, List<Header> headers) throws Exception
    {
        return getServerConnection().addMessage(this, partition, key, keyType, message, valueType, headers);
    }

    public byte[] serializePayload(AddMessageType type, boolean key, byte[] value) throws Exception
    {
        return getServerConnection().serializePayload(this, type, key, value);
    }

    /**
     * One header list is passed for the whole batch; addMessagesWithHeaders below takes a separate
     * header list for each message.
     */
    public List<Long> addMessages(Partition partition, List<byte[]> keys, List<byte[]> messages, List<Header> headers)
            throws Exception
    {
        return getServerConnection().addMessages(this, partition, keys, messages, headers);
    }

    public List<Long> addMessagesWithHeaders(Partition partition, List<byte[]> keys, List<byte[]> messages,
            List<List<Header>> headers)
            throws Exception
    {
        return getServerConnection().addMessagesWithHeaders(this, partition, keys, messages, headers);
    }


    /**
     * Offset info is cleared only for the partitions named in the map, and only after
     * deleteRecords returns; if it throws, no partition is touched.
     */
    public List<DeleteRecordsResult> deleteRecordsBefore(Map<Partition, Long> offsets) throws Exception
    {
        final List<DeleteRecordsResult> results = getServerConnection().deleteRecords(this, offsets);
        for (final Partition partition : offsets.keySet())
        {
            partition.clearOffsetInfo();
        }

        return results;
    }

    public Map<Partition, Long> getOffsetsForTimestamp(List<Partition> partitions, long timestamp) throws Exception
    {
        return getServerConnection().getOffsetsForTimestamp(this, partitions, timestamp);
    }

    /**
     * The topic is removed from its folder only after the server delete succeeds. The folder
     * lookup is not null-checked, so a stored parent name must match an existing folder.
     */
    public void delete() throws Exception
    {
        getServerConnection().deleteTopic(this);

        // remove from the parent folder
        if (null != getParent())
        {
            final TopicFolder parentFolder = serverConnection.findTopicFolder(getParent());
            parentFolder.removeChild(this);
        }

    }

	public GenerateDataResults generateMessages(GenerateDataSettings settings, ProgressListener listener)
			throws Exception
	{
		return getServerConnection().generateMessages(this, settings, listener);
	}
}
