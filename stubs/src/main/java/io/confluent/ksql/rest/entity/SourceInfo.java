// Small stand-in for the ksqlDB REST API entities, written from this program's callers
// (KsqlMapper, KsqlSubscriber): only the members they use, read from the server's JSON.
package io.confluent.ksql.rest.entity;


import com.fasterxml.jackson.annotation.JsonAutoDetect;

/** Stream or table as listed by SHOW STREAMS / SHOW TABLES. */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class SourceInfo {

    private String name;
    private String topic;
    private String keyFormat;
    private String valueFormat;
    private boolean isWindowed;

    public String getName() {
        return name;
    }

    public String getTopic() {
        return topic;
    }

    public String getKeyFormat() {
        return keyFormat;
    }

    public String getValueFormat() {
        return valueFormat;
    }

    public boolean isWindowed() {
        return isWindowed;
    }

    public static class Stream extends SourceInfo {
    }

    public static class Table extends SourceInfo {
    }
}
