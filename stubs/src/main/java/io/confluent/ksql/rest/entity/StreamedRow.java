// Small stand-in for the ksqlDB REST API entities, written from this program's callers
// (KsqlMapper, KsqlSubscriber): only the members they use, read from the server's JSON.
package io.confluent.ksql.rest.entity;


import com.fasterxml.jackson.annotation.JsonAutoDetect;

import io.confluent.ksql.schema.ksql.LogicalSchema;

import java.util.List;
import java.util.Optional;

/** One element of a streamed /query answer: a header, a row, an error or the final message. */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class StreamedRow {

    private Header header;
    private DataRow row;
    private KsqlErrorMessage errorMessage;
    private String finalMessage;

    public Optional<Header> getHeader() {
        return Optional.ofNullable(header);
    }

    public Optional<DataRow> getRow() {
        return Optional.ofNullable(row);
    }

    public Optional<KsqlErrorMessage> getErrorMessage() {
        return Optional.ofNullable(errorMessage);
    }

    /** An error or the final message ends the stream. */
    public boolean isTerminal() {
        return errorMessage != null || finalMessage != null;
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
    public static class Header {

        private String queryId;
        private String schema;

        public LogicalSchema getSchema() {
            return LogicalSchema.parse(schema);
        }
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
    public static class DataRow {

        private List<Object> columns;

        public List<Object> getColumns() {
            return columns;
        }
    }
}
