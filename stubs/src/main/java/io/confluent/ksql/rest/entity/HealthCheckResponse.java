// Small stand-in for the ksqlDB REST API entities, written from this program's callers
// (KsqlMapper, KsqlSubscriber): only the members they use, read from the server's JSON.
package io.confluent.ksql.rest.entity;


import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.Map;
import java.util.Optional;

/** Answer of /healthcheck. */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class HealthCheckResponse {

    private boolean isHealthy;
    private Map<String, Object> details;
    private String serverState;

    public Optional<String> getServerState() {
        return Optional.ofNullable(serverState);
    }
}
