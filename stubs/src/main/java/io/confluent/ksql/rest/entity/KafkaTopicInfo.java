// Small stand-in for the ksqlDB REST API entities, written from this program's callers
// (KsqlMapper, KsqlSubscriber): only the members they use, read from the server's JSON.
package io.confluent.ksql.rest.entity;


import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.List;

/** A topic as listed by SHOW TOPICS: one replica count per partition. */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class KafkaTopicInfo {

    private String name;
    private List<Integer> replicaInfo;

    public String getName() {
        return name;
    }

    public List<Integer> getReplicaInfo() {
        return replicaInfo;
    }
}
