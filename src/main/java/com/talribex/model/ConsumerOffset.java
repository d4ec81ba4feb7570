/*
 * Ties a consumer group to one partition of a topic, with the partition's start and end offsets
 * and the group's committed offset. Lag is derived from end and offset on each call. update writes
 * a new offset through the consumer's connection before changing the local value, and resetTopic
 * hands the work to the topic.
 */
package com.talribex.model;

public class ConsumerOffset implements Comparable<ConsumerOffset>
{
    protected Consumer consumer;
    protected Topic topic;
    protected Partition partition;
    protected Long start;
    protected Long end;
    protected Long offset;
    
    /* --------------------------------------------------------------------------------------------------

    CONSTRUCTORS
    
    -------------------------------------------------------------------------------------------------- */

    public ConsumerOffset(Consumer consumer, Topic topic, Partition partition, Long start, Long end, Long offset)
    {
        this.consumer = consumer;
        this.topic = topic;
        this.partition = partition;
        this.start = start;
        this.end = end;
        this.offset = offset;
    }
    
    /* --------------------------------------------------------------------------------------------------

    GETTER / SETTER
    
    -------------------------------------------------------------------------------------------------- */    
    
    public Consumer getConsumer()
    {
        return this.consumer;
    }
    
    public Topic getTopic()
    {
        return this.topic;
    }
    
    public Partition getPartition()
    {
        return this.partition;
    }
    
    public Long getLag()
    {
        // End minus offset, never below zero: end 120 with offset 100 gives 20, and with offset
        // 130 gives 0.
        return Math.max(0L, (end - offset));
    }
    
    public void setOffset(Long offset)
    {
        this.offset = offset;
    }
    
    public Long getOffset()
    {
        return this.offset;
    }
    
    public Long getStart()
    {
        return this.start;
    }
    
    public Long getEnd()
    {
        return this.end;
    }
    
    @Override
    public int compareTo(ConsumerOffset other)
    {
        // Orders by consumer, then topic; the partition is not compared, so entries for different
        // partitions of one topic compare as 0.
        if (getConsumer().compareTo(other.getConsumer()) != 0)
        {
            return getConsumer().compareTo(other.getConsumer());
        }
        
        else
        {
            return getTopic().compareTo(other.getTopic());
        }
    }
    
    /* --------------------------------------------------------------------------------------------------

    TOPIC / OFFSET
    
    -------------------------------------------------------------------------------------------------- */    
    
    public void resetTopic(boolean start) throws Exception
    {
        // Acts through the topic for this consumer as a whole; this entry's own offset is not
        // changed here.
        this.topic.resetConsumer(this.consumer, start);
    }
    
    public void update(long val) throws Exception
    {
        consumer.getServerConnection().updateConsumerOffset(consumer, this.getTopic(), this.getPartition(), val);
        // Set only after the server call returns, so a failed update leaves the old value.
        this.offset = val;
    }
}
