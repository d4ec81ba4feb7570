// Small stand-in for the ksqlDB REST API entities, written from this program's callers
// (KsqlMapper, KsqlSubscriber): only the members they use, read from the server's JSON.
package io.confluent.ksql.rest.entity;


import java.util.List;

public class ConnectorList extends KsqlEntity {

    private List<SimpleConnectorInfo> connectors;

    public List<SimpleConnectorInfo> getConnectors() {
        return connectors;
    }
}
