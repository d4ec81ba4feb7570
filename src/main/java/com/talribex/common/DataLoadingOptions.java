/*
 * Carries the settings for one data load: the offset request type fixed at construction, plus a
 * start offset, start timestamp and row limit that stay 0 until their setters are called. Values
 * are stored and returned as given, with no checks.
 */
package com.talribex.common;

import com.talribex.enums.OffsetRequestType;

public class DataLoadingOptions
{

    private OffsetRequestType offsetRequestType = null;
    private long startOffset = 0;
    private long startTimestamp = 0;
    private long maxRows = 0;

    /**
     * Null is accepted here and handed back as is by getOffsetRequestType.
     */
    public DataLoadingOptions(OffsetRequestType offsetRequestType)
    {
        this.offsetRequestType = offsetRequestType;
    }

    public OffsetRequestType getOffsetRequestType()
    {
        return offsetRequestType;
    }

    public long getStartOffset()
    {
        return startOffset;
    }

    public long getStartTimestamp()
    {
        return startTimestamp;
    }

    public long getMaxRows()
    {
        return maxRows;
    }

    public void setMaxRows(long maxRows)
    {
        this.maxRows = maxRows;
    }

    public void setStartOffset(long startOffset)
    {
        this.startOffset = startOffset;
    }

    public void setStartTimestamp(long startTimestamp)
    {
        this.startTimestamp = startTimestamp;
    }

}
