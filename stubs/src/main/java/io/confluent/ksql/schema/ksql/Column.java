// Small stand-in for the ksqlDB schema column, written from this program's callers
// (KsqlSubscriber): only the members they use.
package io.confluent.ksql.schema.ksql;

import io.confluent.ksql.name.ColumnName;

/** One column of a query's schema: name and SQL type. */
public final class Column {

    private final ColumnName name;
    private final String type;

    public Column(ColumnName name, String type) {
        this.name = name;
        this.type = type;
    }

    public ColumnName name() {
        return name;
    }

    /**
     * type() gives the type text here; in ksqlDB it gives an SqlType.
     */
    public String type() {
        return type;
    }
}
