package com.talribex.export;

import com.talribex.model.Partition;

/**
 * Counts of one partition's export or import: messages, key and value bytes, and the first and
 * last offsets handled (-1 until an offset is recorded).
 */
public class PartitionResult {

    private final Partition partition;
    private long messages = 0;
    private long keyBytes = 0;
    private long messageBytes = 0;
    /**
     * -1 marks "nothing recorded yet". setOffset tests for it, so a recorded offset of -1 would be
     * overwritten by the next call.
     */
    private long firstOffset = -1;
    private long lastOffset = -1;

    public PartitionResult(Partition partition) {
        this.partition = partition;
    }

    public Partition getPartition() {
        return partition;
    }

    /**
     * Counts one message per call. It is updated on its own, apart from the byte totals, so the
     * three counters are not tied to each other.
     */
    public void increaseMessages() {
        messages++;
    }

    /**
     * Sizes are added as given. The totals are longs, so they can sum far past int range.
     */
    public void increaseKeySize(long size) {
        keyBytes += size;
    }

    public void increaseMessageSize(long size) {
        messageBytes += size;
    }

    /**
     * The first offset recorded is kept; every call replaces the last offset, so it is the most
     * recent one recorded, not the highest. For example, recording 7 and then 3 gives first 7 and
     * last 3.
     */
    public void setOffset(long offset) {
        if (firstOffset == -1) {
            firstOffset = offset;
        }
        lastOffset = offset;
    }

    public long getMessages() {
        return messages;
    }

    public long getKeyBytes() {
        return keyBytes;
    }

    public long getMessageBytes() {
        return messageBytes;
    }

    public long getFirstOffset() {
        return firstOffset;
    }

    public long getLastOffset() {
        return lastOffset;
    }
}
