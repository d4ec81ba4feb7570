/*
 * Searches one partition on its own thread and records progress in a FindMessagesLimit shared with
 * other finders. run() hands a DynamicDataLoader to the partition and blocks while loading; the
 * loader calls back addData and complete with batches of rows, and each row is counted, matched
 * and, when the limit allows, stored in this finder's FindMessagesPartitionResult. An owning
 * thread polls done() and getException() and may call cancel(), which also force-stops the loader.
 */
package com.talribex.findmessages;

import com.talribex.common.DataLoadingOptions;
import com.talribex.common.DataRow;
import com.talribex.common.DynamicDataLoader;
import com.talribex.common.DynamicDataLoaderListener;
import com.talribex.common.DynamicDataLoaderStats;
import com.talribex.enums.OffsetRequestType;
import com.talribex.model.Partition;
import com.talribex.ui.common.MessageHighlights;

import java.util.List;

/**
 * Finds message contents that matches the specified criteria for one Partition
 */

public class PartitionFinder extends Thread implements DynamicDataLoaderListener {
    
    /**
     * Read by the polling thread while the loader callbacks write them, hence volatile.
     */
    private volatile boolean cancel;
    private volatile boolean running;
    
    private Exception exception = null;
    
    private final Partition partition;
    
    private final DynamicDataLoader dynamicDataLoader;
    
    private final FindMessagesSettings findMessagesSettings;
    private final FindMessagesPartitionResult partitionResult;
    private final FindMessagesMatcher matcher;
    private final FindMessagesLimit messagesLimit;
    
    public PartitionFinder(Partition partition, FindMessagesSettings findMessagesSettings, FindMessagesLimit messagesLimit) {
        this.cancel = false;
        this.running = false;
        this.dynamicDataLoader = new DynamicDataLoader();
        
        this.dynamicDataLoader.addListener(this);
        
        this.partition = partition;
        
        this.findMessagesSettings = findMessagesSettings;
        this.partitionResult = new FindMessagesPartitionResult(partition);
        this.matcher = findMessagesSettings.getMatcher();
        this.messagesLimit = messagesLimit;
    }
    
    public boolean isCancel() {
        return cancel;
    }
    
    public void cancel() {
        this.cancel = true;
        dynamicDataLoader.forceStop();
    }

    public boolean isRunning() {
        return running;
    }
    
    /**
     * Returns true if the search completed or was cancelled
     */
    public boolean done() {
        // True once cancelled, once complete() has run, or once addData has recorded a loader
        // error; it is also true before startRunning() sets running.
        return cancel || (!running);
    }
    
    @Override 
    public void run() {
        try {
            // Start position and row count come from the settings; a start timestamp is passed
            // only when the offset request type is TIMESTAMP.
            DataLoadingOptions dataLoadingOptions = new DataLoadingOptions(findMessagesSettings.getOffsetRequestType());
            dataLoadingOptions.setMaxRows(findMessagesSettings.getMessageCount());
            
            if (OffsetRequestType.TIMESTAMP.equals(dataLoadingOptions.getOffsetRequestType())) {
                dataLoadingOptions.setStartTimestamp(findMessagesSettings.getStartTimestamp());
            }
            
            //This will only return when the loading completes or an error occurs
            partition.getDataRows(dynamicDataLoader, dataLoadingOptions);
        } catch (Exception e) {
            // Stored rather than thrown so the polling thread can pick it up through
            // getException().
            exception = e;
        }
    }
    
    public void startRunning () {
        // Set before the thread starts so a poller calling done() right after startRunning() does
        // not see the search as already finished.
        running = true;
        start();
    }
    
    public Exception getException() {
        return exception;
    }
    
    private void updateResults(List<DataRow> newItems) {
        for (DataRow newItem : newItems) {
            // Checked before each row so that once any partition has filled the shared limit, this
            // finder stops without counting more rows.
            if (messagesLimit.reached()) {
                cancel();
                return;
            }
            
            // Every row read advances the stored offset and the searched counts, matched or not,
            // so the result shows how far this partition was read.
            partitionResult.setOffset(newItem.getOffset());
            partitionResult.increaseMessages();
            messagesLimit.searchedMessage();
            
            MessageHighlights highlights = matcher.findHighlights(newItem);
            
            if (null != highlights) {
                // It's a match - try to add to results
                if (messagesLimit.acceptMatch()) {
                    partitionResult.addMatch(newItem, highlights);
                }
                
                // Checking again right after a match stops this finder as soon as the shared limit
                // is reached, without reading the next row.
                if (messagesLimit.reached()) {
                    cancel();
                    return;
                }
            }
        }
    }
    
    public FindMessagesPartitionResult getPartitionResult() {
        return partitionResult;
    }
    
    @Override
    public void addData(DynamicDataLoader loader, List<DataRow> newItems, DynamicDataLoaderStats dynamicDataLoaderStats) {
        // Callbacks from another loader, or arriving after the search has ended, are ignored.
        if (loader != dynamicDataLoader || false == running) {
            return;
        }

        if (dynamicDataLoaderStats != null && dynamicDataLoaderStats.getThrowable() != null) {
            // The loader error becomes an exception naming the partition, and running is cleared
            // so done() reports true and the poller sees the failure.
            this.exception = new Exception("Error reading from partition " + partition.getId() + ": " + dynamicDataLoaderStats.getThrowable().getMessage());
            running = false;
        }
        else {
            updateResults(newItems);
        }
    }
    
    @Override
    public void complete(DynamicDataLoader loader, List<DataRow> newItems, DynamicDataLoaderStats dynamicDataLoaderStats) {
        if (loader != dynamicDataLoader || false == running) {
            return;
        }
        
        if (dynamicDataLoaderStats != null && dynamicDataLoaderStats.getThrowable() != null) {
            this.exception = new Exception("Error reading from partition " + partition.getId() + ": " + dynamicDataLoaderStats.getThrowable().getMessage());
        }
        else {
            updateResults(newItems);
        }
        
        // Cleared only after the final batch is processed, so done() stays false until the last
        // rows are counted.
        running = false;
    }
    
}
