/*
 * Searches a topic's selected partitions in parallel and gathers the matches into one FindResults.
 * find() builds one PartitionFinder thread per PartitionWrapper, starts them all, then polls them
 * from the calling thread every 50 ms while reporting progress to the listener. Every finder
 * shares one FindMessagesLimit, whose searched and found counts drive both the progress text and
 * the stop condition. When polling stops, unfinished finders are cancelled, the first stored
 * exception is rethrown, and otherwise each partition's result is appended in the order of the
 * partitions list.
 */
package com.talribex.findmessages;

import com.talribex.common.I18NHelper;
import com.talribex.common.ProgressListener;
import com.talribex.export.PartitionWrapper;
import com.talribex.model.Partition;
import com.talribex.model.Topic;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds message contents that match the specified criteria
 */

public class MessageFinder {
    
    private static Logger LOG = LoggerFactory.getLogger(MessageFinder.class);
    
    private FindMessagesSettings settings;
    private ProgressListener progressListener;

    private List<PartitionWrapper> partitions;
    
    /**
     * Null until find() runs and replaced at the start of each call, so callers read it after
     * find() returns.
     */
    private FindResults results = null;
    
    /**
     * Volatile because cancel() and setCancel() may be called from another thread while find()
     * polls, and done() is read by threads waiting for find() to end.
     */
    private volatile boolean cancel = false;
    private volatile boolean done = false;
    
    public MessageFinder(FindMessagesSettings settings, ProgressListener progressListener, List<PartitionWrapper> partitions) {
        this.settings = settings;
        this.progressListener = progressListener;
        this.partitions = partitions;
    }
    
    public FindResults getResults() {
        return results;
    }
    
    public void find() throws Exception {
        done = false;
        
        try {
            Topic topic = settings.getTopic();
            
            List<PartitionFinder> finders = new ArrayList<>();
            
            
            // A single limit object for all partitions, so the found-messages cap applies to the
            // search as a whole rather than per partition.
            FindMessagesLimit messagesLimit = new FindMessagesLimit(settings.getMessagesFoundLimit());
            
            LOG.info("Message finder starting for topic " + topic);
            results = new FindResults(new Date());
            
            // Start a PartitionFinder thread for each Partition
            for (PartitionWrapper wrapper : partitions) {
                Partition p = topic.getPartition(wrapper.getId().intValue());
                
                finders.add(new PartitionFinder(p, settings, messagesLimit));
            }
            for (PartitionFinder temp : finders) {
                temp.startRunning();
            }
            
            // Check for completion/errors/cancel
            boolean allCompleted = false;
            boolean exceptions = false;
            // The loop ends on the first of four events: the listener asks to cancel, every finder
            // is done, any finder holds an exception, or the shared limit is reached.
            while (false == cancel && false == allCompleted && false == exceptions && false == messagesLimit.reached()) {
                // The listener's return value is taken as the cancel request, so a listener
                // returning true stops the search on the next check.
                cancel = updateProgress(messagesLimit);
                allCompleted = allCompleted(finders);
                exceptions = exceptions(finders);
                
                //Check for completion/errors/cancel status every 50 ms.
                Thread.sleep(50);
            }
            
            // One last update so the final searched and found counts are shown; its return value
            // is ignored here.
            updateProgress(messagesLimit);
            
            results.setTimeTaken(System.currentTimeMillis() - results.getStart().getTime());
            
            // Cancel all
            if (cancel || exceptions || messagesLimit.reached()) {
                for (PartitionFinder finder : finders) {
                    finder.cancel();
                }
            }
            
            // Check for exceptions
            for (PartitionFinder finder : finders) {
                // Only the first exception in partition order is thrown, and before any partition
                // results are added, so results then holds its start and time taken but no
                // partition results.
                if (finder.getException() != null) {
                    throw finder.getException();
                }
            }
            
            // Add to results
            for (PartitionFinder finder : finders) {
                results.getPartitionResults().add(finder.getPartitionResult());
            }
            
            LOG.info("Message finder completed");
        }
        finally {
            done = true;
        }
    }
    
    private boolean updateProgress(FindMessagesLimit messagesLimit) {
        // Without a listener the search can only be stopped through cancel() or setCancel().
        if (null == progressListener) {
            return false;
        }
        
        String msg = I18NHelper.getUIString("finddialog_progress_searched") +
                ": " +
                formatCount(messagesLimit.getSearched()) +
                ", " +
                I18NHelper.getUIString("finddialog_progress_found") +
                ": " +
                formatCount(messagesLimit.getMatches());
        
        return progressListener.stepCompleted(msg);
    }
    
    // Format a count e.g. 15000 into 15K
    static String formatCount(long count) {
        // Integer division cuts to whole thousands: 15000 and 15999 both give "15K", while 9999
        // stays "9999".
        if (count >= 10000) {
            return (count / 1000) + "K";
        }
        
        return "" + count;
    }
    
    private boolean exceptions(List<PartitionFinder> finders) {
        for (PartitionFinder partitionFinder : finders) {
            if (partitionFinder.getException() != null) {
                return true;
            }
        }
        
        return false;
    }

    private boolean allCompleted(List<PartitionFinder> finders) {
        for (PartitionFinder finder : finders) {
            if (false == finder.done()) {
                return false;
            }
        }
        
        return true;
    }
    
    public void cancel() {
        cancel = true;
    }
    
    /**
     * Unlike cancel(), this can also clear a pending cancel request; find() does not reset it, so
     * a cancelled finder needs this before it can run again.
     */
    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
    
    public boolean done() {
        return done;
    }
    
}
