/*
 * Immutable snapshot of one log directory on a broker: its name, how many topics and partitions it
 * holds, its total and usable bytes, and an error text. Every field is final and set once in the
 * constructor, and the getters only return them.
 */
package com.talribex.model;

public class BrokerLogDir
{
    private final Broker broker;
    private final String name;
    private final int topicCount;
    private final int partitionCount;
    /**
     * Byte sizes are boxed Long while the counts are int, so only the sizes can hold null.
     */
    private final Long totalBytes;
    private final Long usableBytes;
    /**
     * Stored as given; nothing here reads or checks it.
     */
    private final String error;
    
    /* --------------------------------------------------------------------------------------------------

    CONSTRUCTORS
    
    -------------------------------------------------------------------------------------------------- */
        
    public BrokerLogDir(Broker broker, String name, int topicCount, int partitionCount, Long totalBytes,
            Long usableBytes, String error)
    {
        this.broker = broker;
        this.name = name;
        this.topicCount = topicCount;
        this.partitionCount = partitionCount;
        this.totalBytes = totalBytes;
        this.usableBytes = usableBytes;
        this.error = error;
    }
    
    /* --------------------------------------------------------------------------------------------------

    GETTER / SETTER
    
    -------------------------------------------------------------------------------------------------- */

   public Broker getBroker() { return broker; }
   public String getName() { return name; }
   public int getTopicCount() { return topicCount; }
   public int getPartitionCount() { return partitionCount; }
   public Long getTotalBytes() { return totalBytes; }
   public Long getUsableBytes() { return usableBytes; }
   public String getError() { return error; }
}
