package com.talribex.model;

import com.talribex.common.DataLoadingOptions;
import com.talribex.common.DynamicDataLoader;
import com.talribex.common.I18NHelper;
import com.talribex.enums.OffsetRequestType;
import com.talribex.enums.StringType;
import com.talribex.favorites.FavoritesDatabaseObject;
import com.talribex.favorites.FavoritesNode;
import com.talribex.ui.MessageDecoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.kafka.common.header.Header;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Partition class represents a Topic Partition.
 */
public class Partition implements Comparable, FavoritesDatabaseObject {
    
    private static final Logger LOG = LoggerFactory.getLogger(Partition.class);
    
    /**
     * The replica and in-sync lists hold broker ids; getReplicas turns them into Replica objects
     * with names.
     */
    private final Long id;
    private final Topic topic;
    private OffsetInfo offsetInfo;
    private final Long leaderId;
    private final List<Long> replicas;
    private final List<Long> insyncReplicas;
    
    /**
     * Create a partition with the specified id in the specified topic.
     * 
     * @param id        id of the partition. 
     * @param topic     The topic. 
     * @param leaderId  Leader node id for this partition. 
     */
    public Partition(Long id, Topic topic, Long leaderId) {
        this.id = id;
        this.topic = topic;
        this.leaderId = leaderId;
        this.replicas = new ArrayList<>();
        this.insyncReplicas = new ArrayList<>();
    }
    
    /**
     * Returns the id of the partition.
     * 
     * @return  The partition id as Long. 
     */
    public Long getId() {
        return id;
    }
    
    /**
     * Returns the Topic object for this partition.
     * 
     * @return  The Topic object. 
     */
    public Topic getTopic() {
        return topic;
    }

    /**
     * Adds a new replica id for this partition.
     * 
     * @param id    id of the replica. 
     */
    public void addReplica(long id) {
        // The check keeps ids unique, so loading the same data twice does not make duplicate
        // replica rows.
        if (!replicas.contains(id)) {
            replicas.add(id);
        }
    }
    
    /**
     * Adds a new consumer to this partition.
     * 
     * @param name          Name of the consumer group. 
     * @param offset        Offset for this partition. 
     * 
     * @throws Exception    If an error occurs 
     */
    public void addConsumer(String name, Long offset) throws Exception {
        // The work is passed to the topic's server connection; this object stores no consumer
        // state.
        getServerConnection().addConsumer(this, name, offset);
    }
    
    /**
     * Returns the list of replicas for this partition.
     * 
     * @param reload    If true reload all replicas from kafka 
     * 
     * @return  A list of all replicas of this partition. 
     *
     * @throws Exception    If an error occurs 
     */
    public List<Replica> getReplicas(boolean reload) throws Exception {
        List<Replica> ret = new ArrayList<>();
        // Both lists are cleared before reloading, because reloadReplicas is expected to fill them
        // again through addReplica and addInsyncReplica.
        if (reload) {
            replicas.clear();
            insyncReplicas.clear();
            getServerConnection().reloadReplicas(this);
        }
        for (Long id : replicas) {
            boolean sync = insyncReplicas.contains(id);
            // A broker that cannot be resolved still gets a row named "unknown"; one failed lookup
            // does not stop the whole list.
            String name = I18NHelper.getUIString("commonui_unknown");
            try {
                Broker b = getServerConnection().findBroker(id);
                if (null != b) {
                    name = b.toString();
                }
            }
            catch(Exception e) {
                // The failure is logged and the loop goes on, so one broken broker does not hide
                // the others.
                LOG.warn("Unable to resolve broker name for replica " + id + " in " + this, e);
            }
            ret.add(new Replica(id, name, sync));
        }
        return ret;
    }

    /**
     * Adds a new insync replica id for this partition.
     * 
     * @param id    id of the insync replica. 
     */
    public void addInsyncReplica(long id) {
        if (!insyncReplicas.contains(id)) {
            insyncReplicas.add(id);
        }
    }
    
    /**
     * Returns the leader node for this partition.
     * 
     * @return  The leader node. 
     *
     * @throws Exception    If an error occurs 
     */
    public Broker getLeader() throws Exception {
        return getServerConnection().findBroker(leaderId);
    }
    
    /**
     * Returns the ServerConnection for this partition.
     * 
     * @return  The ServerConnection. 
     */
    public ServerConnection getServerConnection() {
        return getTopic().getServerConnection();
    }
    
    /**
     * Returns the leader node for this partition.
     * 
     * @return  The leader node as String. 
     */
    public String getLeaderStr() {
        try {
            // A null leader causes a NullPointerException, which is caught here, so the method
            // always returns a string.
            return getLeader().toString();
        }
        catch (Exception e) {
            LOG.warn("Unable to resolve leader for " + this, e);
            return I18NHelper.getUIString("commonui_unknown");
        }
    }
    
    /**
     * Returns the string representation of this partition.
     * 
     * @return  The string representation of this partition. 
     */
    @Override
    public String toString() {
        return I18NHelper.getUIString("commonui_partition") + " " + getId();
    }
    
    /**
     * Returns the start and end-offset of this partition.
     * 
     * @param reload If true reload offset data 
     * 
     * @return  An OffsetInfo Object containing the start and end-offset for this partition. 
     *
     * @throws Exception    If an error occurs 
     */
    public OffsetInfo getOffsetInfo(boolean reload) throws Exception {
        // The cached value is reused until reload is true or clearOffsetInfo was called. A failed
        // reload throws and keeps the old value.
        if ((null == offsetInfo) || reload) {
            offsetInfo = getServerConnection().getOffsetInfo(this);
        }
        return offsetInfo;
    }

    /** Clears any locally saved offset info in the partition to force a reload on the next getOffsetInfo call. */
    public void clearOffsetInfo() {
        offsetInfo = null;
    }
    
    @Override
    public boolean equals(Object other) {
        // Equality uses topic and id only; hashCode uses the id, so equal partitions hash alike
        // in hash-based collections.
        return compareTo(other) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getId());
    }

    @Override
    public int compareTo(Object other) {
        if (!(other instanceof Partition)) {
            // Any other type counts as smaller, so equals with a non-partition is false. This
            // order is not symmetric.
            return -1;
        }
        if (getTopic().compareTo(((Partition)other).getTopic()) != 0) {
            return getTopic().compareTo(((Partition)other).getTopic());
        }
        return getId().compareTo(((Partition)other).getId());
    }
    
    /**
     * Loads data rows of this partition using the specified loader and options.
     * 
     * @param dynamicDataLoader Loader instance for this request. 
     * @param dataLoadingOptions    Options for loading the data. 
     */
    public void getDataRows(final DynamicDataLoader dynamicDataLoader, final DataLoadingOptions dataLoadingOptions) {
        getServerConnection().getDataRows(this, dynamicDataLoader, dataLoadingOptions);
    }


    /**
     * Returns the key decoder for this partition.
     * 
     * @return  The key decoder for this partition. 
     */
    public MessageDecoder getKeyDecoder() {
        return getTopic().getKeyDecoder();
    }
    
    /**
     * Returns the message decoder for this partition.
     * 
     * @return  The message decoder for this partition. 
     */
    public MessageDecoder getMessageDecoder() {
        return getTopic().getValueDecoder();
    }
    
    /**
     * Adds a message to this partition.
     * 
     * @param key           Key to put in this message. 
     * @param message       Message to add. 
     * @param headerEntries Header entries for the new record.
     * @return  The offset of the new message. 
     * @throws Exception    if an error occurs. 
     */
    public Long addMessage(byte[] key, byte[] message, List<Header> headerEntries) throws Exception {
        return getTopic().addMessage(this, key, message, headerEntries);
    }
    
    /**
     * Adds some messages to this partition.
     * 
     * @param keys          A list of keys to put in the message. 
     * @param messages      Messages to add. 
     * @param headerEntries Header entries for the new record.
     * 
     * @return  A list of offsets for the new messages. 
     * @throws Exception    if an error occurs. 
     */
    public List<Long> addMessages(List<byte[]> keys, List<byte[]> messages, List<Header> headerEntries) throws Exception {
        return getTopic().addMessages(this, keys, messages, headerEntries);
    }

    @Override
    public int getType() {
        // This fixed code marks partitions in the favorites database and must stay different from
        // other kinds, for example LocalSubject's 15.
        return FavoritesNode.TYPE_PARTITION;
    }

    @Override
    public String getUserObject() {
        return getUniqueKey();
    }
    
    /** Returns a unique key for this partition. */
    public String getUniqueKey() {
        ServerConnection conn = getServerConnection();
        // The key joins connection id, topic name and partition id with "###", for example
        // "c1###orders###3"; names that contain "###" could make keys clash.
        return conn.getId() + "###" + getTopic().getName() + "###" + getId();
    }

    /**
     * Sets the string Type to be used.
     * 
     * @param stringType    New string Type. 
     */
    public void setStringType(StringType stringType) {
        // String and header types are stored on the topic, so setting them here changes every
        // partition of that topic.
        getTopic().setStringType(stringType);
    }
    
    /**
     * Returns the string type for this partition.
     * 
     * @return  The string type. 
     */
    public StringType getStringType() {
        return getTopic().getStringType();
    }
    
    /**
     * Sets the header type to be used.
     * 
     * @param headerType    New header type. 
     */
    public void setHeaderType(StringType headerType) {
        getTopic().setHeaderType(headerType);
    }
    
    /**
     * Returns the header type of this partition. 
     * 
     * @return  The header type of this partition. 
     */
    public StringType getHeaderType() {
        return getTopic().getHeaderType();
    }

    /** Returns the offset request mode. */
    public OffsetRequestType getOffsetRequestType() {
        return getTopic().getOffsetRequestType();
    }
    
    /** Returns the custom offset value. */
    public Long getOffsetStartOffset() {
        return getTopic().getOffsetStartOffset();
    }

}
