/*
 * Mutable holder of a server's reported information, filled field by field through setters; every
 * field stays null until its setter runs.
 */
package com.talribex.model;

/**
 * Information and health state of a ksqlDB server.
 */
public class KsqlStatus {

    private String version;
    private String kafkaClusterId;
    private String ksqlServiceId;
    /**
     * serverStatus and serverState are separate strings; setting one leaves the other as it was,
     * and neither is checked against a fixed set of values.
     */
    private String serverStatus;
    private String serverState;
    /**
     * Set only through setRawJson, independent of the parsed fields.
     */
    private String rawJson;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getKafkaClusterId() {
        return kafkaClusterId;
    }

    public void setKafkaClusterId(String kafkaClusterId) {
        this.kafkaClusterId = kafkaClusterId;
    }

    public String getKsqlServiceId() {
        return ksqlServiceId;
    }

    public void setKsqlServiceId(String ksqlServiceId) {
        this.ksqlServiceId = ksqlServiceId;
    }

    public String getServerStatus() {
        return serverStatus;
    }

    public void setServerStatus(String serverStatus) {
        this.serverStatus = serverStatus;
    }

    public String getServerState() {
        return serverState;
    }

    public void setServerState(String serverState) {
        this.serverState = serverState;
    }

    public void setRawJson(String rawJson) {
        this.rawJson = rawJson;
    }
}
