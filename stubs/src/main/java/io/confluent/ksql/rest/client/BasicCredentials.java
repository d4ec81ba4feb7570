// Small stand-in for the ksqlDB REST client's credentials, written from this program's callers
// (KsqlMapper): only the members they use.
package io.confluent.ksql.rest.client;

/** User name and password sent as HTTP basic authentication. */
public final class BasicCredentials {

    private final String username;
    private final String password;

    private BasicCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public static BasicCredentials of(String username, String password) {
        return new BasicCredentials(username, password);
    }

    String username() {
        return username;
    }

    String password() {
        return password;
    }
}
