// Small stand-in for the ksqlDB logical schema, written from this program's callers
// (KsqlSubscriber through StreamedRow): only the members they use.
package io.confluent.ksql.schema.ksql;

import io.confluent.ksql.name.ColumnName;

import java.util.ArrayList;
import java.util.List;

/** Columns of a query result, read from the schema text of a /query header. */
public final class LogicalSchema {

    private final List<Column> columns = new ArrayList<>();

    public List<Column> columns() {
        return columns;
    }

    /**
     * Reads text such as "`ID` INTEGER KEY, `TAGS` MAP<STRING, STRING>": commas inside
     * angle brackets or parentheses do not separate columns, and backticked names keep their case.
     */
    public static LogicalSchema parse(String text) {
        LogicalSchema ret = new LogicalSchema();
        int depth = 0;
        int start = 0;
        for (int i = 0; text != null && i <= text.length(); i++) {
            char ch = i < text.length() ? text.charAt(i) : ',';
            depth += (ch == '<' || ch == '(') ? 1 : (ch == '>' || ch == ')') ? -1 : 0;
            if (ch == ',' && depth == 0) {
                String part = text.substring(start, Math.min(i, text.length())).trim();
                start = i + 1;
                if (part.isEmpty()) {
                    continue;
                }
                int split = part.startsWith("`") ? part.indexOf('`', 1) + 1 : part.indexOf(' ');
                split = split <= 0 ? part.length() : split;
                // Key columns keep "KEY" in this type text ("INTEGER KEY"); ksqlDB parses KEY
                // apart from the type.
                ret.columns.add(new Column(new ColumnName(part.substring(0, split).replace("`", "")), part.substring(split).trim()));
            }
        }
        return ret;
    }
}
