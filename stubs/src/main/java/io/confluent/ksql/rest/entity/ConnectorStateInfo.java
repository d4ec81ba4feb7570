// Small stand-in for the ksqlDB REST API entities, written from this program's callers
// (KsqlMapper, KsqlSubscriber): only the members they use, read from the server's JSON.
package io.confluent.ksql.rest.entity;


import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/** State of a connector and its tasks, in the Kafka Connect form. */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class ConnectorStateInfo {

    private String name;
    private ConnectorState connector;
    private List<TaskState> tasks;
    private String type;

    public String name() {
        return name;
    }

    public ConnectorState connector() {
        return connector;
    }

    public List<TaskState> tasks() {
        return tasks;
    }

    public String type() {
        return type;
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
    public static class ConnectorState {

        private String state;
        @JsonProperty("worker_id")
        private String workerId;

        public String state() {
            return state;
        }

        public String workerId() {
            return workerId;
        }
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
    public static class TaskState {

        private int id;
        private String state;
        @JsonProperty("worker_id")
        private String workerId;

        public int id() {
            return id;
        }

        public String state() {
            return state;
        }

        public String workerId() {
            return workerId;
        }
    }
}
