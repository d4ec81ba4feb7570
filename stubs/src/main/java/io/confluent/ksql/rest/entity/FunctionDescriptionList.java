// Small stand-in for the ksqlDB REST API entities, written from this program's callers
// (KsqlMapper, KsqlSubscriber): only the members they use, read from the server's JSON.
package io.confluent.ksql.rest.entity;


import java.util.List;

public class FunctionDescriptionList extends KsqlEntity {

    private String name;
    private String type;
    private String author;
    private String version;
    private List<FunctionInfo> functions;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getAuthor() {
        return author;
    }

    public String getVersion() {
        return version;
    }

    public List<FunctionInfo> getFunctions() {
        return functions;
    }
}
