package com.talribex.model;

/**
 * POJO for a single KRaft metadata quorum replica.
 */
public class MetadataQuorumReplica {

    /**
     * All fields are final; the class only holds data that has already been read.
     */
    private final int replicaId;
    private final boolean voter;
    private final String endpoints;
    private final long logEndOffset;
    /**
     * The two times are boxed Long so that null can mean the value is unknown. Callers must check
     * for null before unboxing.
     */
    private final Long lastFetchTimestamp;
    private final Long lastCaughtUpTimestamp;

    /**
     * Creates a new replica instance.
     * 
     * @param replicaId             Replica id. 
     * @param voter                 true if this is a voter, false otherwise. 
     * @param endpoints             Replica endpoints. 
     * @param logEndOffset          Log end offset. 
     * @param lastFetchTimestamp    Time of last fetch. 
     * @param lastCaughtUpTimestamp Time last caught up. 
     */
    public MetadataQuorumReplica(int replicaId, boolean voter, String endpoints, long logEndOffset, Long lastFetchTimestamp,
            Long lastCaughtUpTimestamp) {
        this.replicaId = replicaId;
        this.voter = voter;
        this.endpoints = endpoints;
        // The log end offset is a plain long and always set, unlike the nullable times.
        this.logEndOffset = logEndOffset;
        this.lastFetchTimestamp = lastFetchTimestamp;
        this.lastCaughtUpTimestamp = lastCaughtUpTimestamp;
    }

    /** Returns the replica id. */
    public int getReplicaId() {
        return replicaId;
    }

    /** Returns a flag if this is a voter replica. */
    public boolean isVoter() {
        return voter;
    }

    /** Returns the replica endpoints. */
    public String getEndpoints() {
        return endpoints;
    }

    /** Returns the log end offset. */
    public long getLogEndOffset() {
        return logEndOffset;
    }

    /** Returns the timestamp of last fetch. */
    public Long getLastFetchTimestamp() {
        return lastFetchTimestamp;
    }

    /** Returns the timestamp of last caught up. */
    public Long getLastCaughtUpTimestamp() {
        return lastCaughtUpTimestamp;
    }
    
}
