// Small stand-in for the ksqlDB REST API entities, written from this program's callers
// (KsqlMapper, KsqlSubscriber): only the members they use, read from the server's JSON.
package io.confluent.ksql.rest.entity;


public class QueryDescriptionEntity extends KsqlEntity {

    private QueryDescription queryDescription;

    public QueryDescription getQueryDescription() {
        return queryDescription;
    }
}
