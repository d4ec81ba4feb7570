// Small stand-in for the ksqlDB REST API entities, written from this program's callers
// (KsqlMapper, KsqlSubscriber): only the members they use, read from the server's JSON.
package io.confluent.ksql.rest.entity;


public class SourceDescriptionEntity extends KsqlEntity {

    private SourceDescription sourceDescription;

    public SourceDescription getSourceDescription() {
        return sourceDescription;
    }
}
