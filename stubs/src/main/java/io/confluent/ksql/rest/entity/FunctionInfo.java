// Small stand-in for the ksqlDB REST API entities, written from this program's callers
// (KsqlMapper, KsqlSubscriber): only the members they use, read from the server's JSON.
package io.confluent.ksql.rest.entity;


import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** One variant of a function in DESCRIBE FUNCTION. */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class FunctionInfo {

    private List<Map<String, Object>> arguments;
    private String returnType;
    private String description;

    /** The types of the arguments, in order. */
    public List<String> getArgumentTypes() {
        List<String> ret = new ArrayList<>();
        for (Map<String, Object> argument : arguments) {
            ret.add(String.valueOf(argument.get("type")));
        }
        return ret;
    }

    public String getReturnType() {
        return returnType;
    }

    public String getDescription() {
        return description;
    }
}
