// Small stand-in for the ksqlDB column name type, written from this program's callers
// (KsqlSubscriber): only the members they use.
package io.confluent.ksql.name;

/** Name of a column, as the server spells it. */
public final class ColumnName {

    private final String text;

    public ColumnName(String text) {
        this.text = text;
    }

    public String text() {
        return text;
    }
}
