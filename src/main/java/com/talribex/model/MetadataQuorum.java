package com.talribex.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * POJO with all data for a KRaft metadata quorum.
 */
public class MetadataQuorum {
    
    private final int leaderId;
    private final long leaderEpoch;
    private final long highWatermark;
    /**
     * Replicas can only be added through addReplica; getReplicas hands out a read-only view, not a
     * copy.
     */
    private final List<MetadataQuorumReplica> replicas = new ArrayList<>();
    
    /**
     * Creates a new metadata quorum instance.
     * 
     * @param leaderId      Leader id. 
     * @param leaderEpoch   Leader epoch. 
     * @param highWatermark High watermark. 
     */
    public MetadataQuorum(int leaderId, long leaderEpoch, long highWatermark) {
        this.leaderId = leaderId;
        this.leaderEpoch = leaderEpoch;
        this.highWatermark = highWatermark;
    }

    /** Returns the leader id. */
    public int getLeaderId() {
        return leaderId;
    }

    /** Returns the leader epoch. */
    public long getLeaderEpoch() {
        return leaderEpoch;
    }
    
    /** Returns the high watermark. */
    public long getHighWatermark() {
        return highWatermark;
    }

    /** Returns the replicas of this quorum. */
    public List<MetadataQuorumReplica> getReplicas() {
        return Collections.unmodifiableList(replicas);
    }
    
    /** Adds a new replica. */
    public void addReplica(MetadataQuorumReplica replica) {
        replicas.add(replica);
    }
    
    /** Returns the number of voting replicas. */
    public int getVoterCount() {
        // The count is worked out on every call, so it always matches the replicas added so far.
        int ret = 0;
        for (MetadataQuorumReplica r : replicas) {
            if (r.isVoter()) {
                ret++;
            }
        }
        return ret;
    }
    
    /** Returns the number of replicas that are observer only. */
    public int getObserverCount() {
        // Every replica that is not a voter counts as an observer; with 5 replicas and 3 voters
        // this gives 2.
        return replicas.size() - getVoterCount();
    }
    
}
