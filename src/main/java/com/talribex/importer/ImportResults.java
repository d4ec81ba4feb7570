/*
 * Collects the outcome of one import: a start date, an elapsed time set afterwards, and a list of
 * per-partition results whose message counts are summed on demand.
 */
package com.talribex.importer;

import com.talribex.export.PartitionResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImportResults {
    
    private Date start;
    private long timeTaken;
    private List<PartitionResult> partitionResults;
    
    public ImportResults(Date start) {
        this.start = start;
        // Starts empty; callers fill it through the list returned by getPartitionResults, which
        // hands out this same list.
        partitionResults = new ArrayList<>(0);
    }
    
    public List<PartitionResult> getPartitionResults() {
        return partitionResults;
    }
    
    public Date getStart() {
        return start;
    }
    
    public long getTotalMessages() {
        // Recomputed on each call, so it reflects results added later; an empty list gives 0.
        long ret = 0;
        for (PartitionResult partitionResult: partitionResults) {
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
