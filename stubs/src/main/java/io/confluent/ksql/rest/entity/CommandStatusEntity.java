// Small stand-in for the ksqlDB REST API entities, written from this program's callers
// (KsqlMapper, KsqlSubscriber): only the members they use, read from the server's JSON.
package io.confluent.ksql.rest.entity;


import java.util.Map;

/** Outcome of a statement that changes the server's state (CREATE, DROP, TERMINATE, ...). */
public class CommandStatusEntity extends KsqlEntity {

    private String commandId;
    private Map<String, Object> commandStatus;
    private long commandSequenceNumber;
}
