// Small stand-in for the ksqlDB REST API entities, written from this program's callers
// (KsqlMapper, KsqlSubscriber): only the members they use, read from the server's JSON.
package io.confluent.ksql.rest.entity;


import java.util.ArrayList;

/** The entities of one /ksql answer, one per statement. */
public class KsqlEntityList extends ArrayList<KsqlEntity> {
}
