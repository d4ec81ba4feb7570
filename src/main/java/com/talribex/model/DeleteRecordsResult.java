/*
 * Holds the outcome of deleting records from one partition: the offset the deletion was asked to
 * reach, and the low watermark, the partition's earliest available offset, as reported back.
 * Values are set once in the constructor and only read afterwards.
 */
package com.talribex.model;

public class DeleteRecordsResult
{
    private Partition partition;
    /**
     * Primitive long, unlike the boxed offsets elsewhere in this package, so neither offset can be
     * null.
     */
    private long requestedOffset;
    private long lowWatermark;
    
    /* --------------------------------------------------------------------------------------------------

    CONSTRUCTORS
    
    -------------------------------------------------------------------------------------------------- */
        
    public DeleteRecordsResult(Partition partition, long requestedOffset, long lowWatermark) 
    {
        this.partition = partition;
        this.requestedOffset = requestedOffset;
        this.lowWatermark = lowWatermark;
    }    
    
    /* --------------------------------------------------------------------------------------------------

    GETTER / SETTER
    
    -------------------------------------------------------------------------------------------------- */

    public Partition getPartition()
    {
        return this.partition;
    }
    
    public long getRequestedOffset()
    {
        return this.requestedOffset;
    }
    
    public long getLowWatermark()
    {
        return this.lowWatermark;
    }    
}
