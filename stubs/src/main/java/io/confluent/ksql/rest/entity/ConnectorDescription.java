// Small stand-in for the ksqlDB REST API entities, written from this program's callers
// (KsqlMapper, KsqlSubscriber): only the members they use, read from the server's JSON.
package io.confluent.ksql.rest.entity;


import java.util.List;

public class ConnectorDescription extends KsqlEntity {

    private String connectorClass;
    private ConnectorStateInfo status;
    private List<String> topics;

    public String getConnectorClass() {
        return connectorClass;
    }

    public ConnectorStateInfo getStatus() {
        return status;
    }

    public List<String> getTopics() {
        return topics;
    }
}
