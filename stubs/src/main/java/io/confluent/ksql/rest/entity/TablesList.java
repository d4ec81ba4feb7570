// Small stand-in for the ksqlDB REST API entities, written from this program's callers
// (KsqlMapper, KsqlSubscriber): only the members they use, read from the server's JSON.
package io.confluent.ksql.rest.entity;


import java.util.List;

public class TablesList extends KsqlEntity {

    private List<SourceInfo.Table> tables;

    public List<SourceInfo.Table> getTables() {
        return tables;
    }
}
