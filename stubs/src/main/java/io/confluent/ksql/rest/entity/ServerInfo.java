// Small stand-in for the ksqlDB REST API entities, written from this program's callers
// (KsqlMapper, KsqlSubscriber): only the members they use, read from the server's JSON.
package io.confluent.ksql.rest.entity;


import com.fasterxml.jackson.annotation.JsonAutoDetect;

/** Answer of /info. */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class ServerInfo {

    private String version;
    private String kafkaClusterId;
    private String ksqlServiceId;
    private String serverStatus;

    public String getVersion() {
        return version;
    }

    public String getKafkaClusterId() {
        return kafkaClusterId;
    }

    public String getKsqlServiceId() {
        return ksqlServiceId;
    }

    public String getServerStatus() {
        return serverStatus;
    }
}
