/*
 * Connects to a server connection and prints its metadata quorum: one summary, then one entry per
 * replica. Text output uses message keys, and other formats use keyed records. Helpers work out
 * each replica's role and lag and turn missing timestamps into empty strings. Any exception ends
 * the report with an error message.
 */
package com.talribex.commandline.describequorum;

import com.talribex.commandline.BaseProcessor;
import com.talribex.model.MetadataQuorum;
import com.talribex.model.MetadataQuorumReplica;

public class DescribeQuorumProcessor extends BaseProcessor {

    /** constructor */
    DescribeQuorumProcessor(String serverConnectionName) {
        super(serverConnectionName);
    }

    /** describe the quorum */
    void describeQuorum() {
        try {
            connect();

            MetadataQuorum quorum = conn.getMetadataQuorum();
            // Text output prints the summary followed by a replicas heading, while other formats
            // emit one record of type quorum.
            if (outputFormat.isText()) {
                printOutputKey("commandline_quorum_summary", conn.getName(), quorum.getLeaderId(), quorum.getLeaderEpoch(),
                        quorum.getHighWatermark(), quorum.getVoterCount(), quorum.getObserverCount());
                printOutputKey("commandline_quorum_replicas");
            }
            else {
                printRecord("type", "quorum", "serverConnection", conn.getName(), "leaderId", quorum.getLeaderId(), "leaderEpoch",
                        quorum.getLeaderEpoch(), "highWatermark", quorum.getHighWatermark(), "voters", quorum.getVoterCount(),
                        "observers", quorum.getObserverCount());
            }

            // Each replica's role and lag are worked out against the same quorum object fetched
            // above.
            for (MetadataQuorumReplica replica : quorum.getReplicas()) {
                String role = getReplicaRole(quorum, replica);
                if (outputFormat.isText()) {
                    printOutputKey("commandline_quorum_replica_detail", replica.getReplicaId(), role, replica.getEndpoints(),
                            replica.getLogEndOffset(), getLag(quorum, replica), timestamp(replica.getLastFetchTimestamp()),
                            timestamp(replica.getLastCaughtUpTimestamp()));
                }
                else {
                    printRecord("type", "quorumReplica", "replicaId", replica.getReplicaId(), "role", role, "endpoint",
                            replica.getEndpoints(), "logEndOffset", replica.getLogEndOffset(), "lag", getLag(quorum, replica),
                            "lastFetchTimestamp", value(replica.getLastFetchTimestamp()), "lastCaughtUpTimestamp",
                            value(replica.getLastCaughtUpTimestamp()));
                }
            }
        }
        catch (Exception e) {
            printError(e.getMessage());
        }
    }

    /**
     * Only a voter whose id equals the leader id counts as the leader; a non-voter is an observer
     * even if its id matches.
     */
    private String getReplicaRole(MetadataQuorum quorum, MetadataQuorumReplica replica) {
        if (replica.isVoter() && replica.getReplicaId() == quorum.getLeaderId())
            return "leader";
        return replica.isVoter() ? "voter" : "observer";
    }

    private Long getLag(MetadataQuorum quorum, MetadataQuorumReplica replica) {
        // Lag is the high watermark minus the replica's log end offset, clamped at zero. For
        // example, watermark 100 and offset 95 give 5, while offset 105 gives 0 rather than -5.
        long lag = quorum.getHighWatermark() - replica.getLogEndOffset();
        return lag < 0 ? 0L : lag;
    }

    private String timestamp(Long value) {
        // A missing timestamp is shown as an empty string in text output.
        return value == null ? "" : String.valueOf(value);
    }

    private Object value(Object value) {
        // Records get an empty string in place of null, and non-null values keep their own type.
        return value == null ? "" : value;
    }

}
