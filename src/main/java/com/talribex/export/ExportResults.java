package com.talribex.export;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Summary of one export run: the start time, the elapsed milliseconds and one result per
 * partition. Partition results are added through the live list returned by getPartitionResults.
 */
public class ExportResults {

    private final Date start;
    /**
     * Zero until setTimeTaken is called.
     */
    private long timeTaken;
    /**
     * Final, so the list handed out by getPartitionResults is the one getTotalMessages sums.
     */
    private final List<PartitionResult> partitionResults = new ArrayList<>();

    public ExportResults(Date start) {
        this.start = start;
    }

    public List<PartitionResult> getPartitionResults() {
        return partitionResults;
    }

    public Date getStart() {
        return start;
    }

    /**
     * Sums the message counts of all partition results.
     */
    public long getTotalMessages() {
        // A long total. With no partition results it is 0.
        long ret = 0;
        for (PartitionResult partitionResult : partitionResults) {
            ret += partitionResult.getMessages();
        }
        return ret;
    }

    /**
     * @return the number of milliseconds used
     */
    public long getTimeTaken() {
        return timeTaken;
    }

    public void setTimeTaken(long timeTaken) {
        this.timeTaken = timeTaken;
    }
}
