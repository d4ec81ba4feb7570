// Small stand-in for the ksqlDB REST client's response, written from this program's callers
// (KsqlMapper): only the members they use.
package io.confluent.ksql.rest.client;

import io.confluent.ksql.rest.entity.KsqlErrorMessage;

/** Either the answer of a request or the server's error message. */
public final class RestResponse<R> {

    private final R response;
    private final KsqlErrorMessage errorMessage;

    private RestResponse(R response, KsqlErrorMessage errorMessage) {
        this.response = response;
        this.errorMessage = errorMessage;
    }

    static <R> RestResponse<R> successful(R response) {
        return new RestResponse<>(response, null);
    }

    static <R> RestResponse<R> erroneous(KsqlErrorMessage errorMessage) {
        return new RestResponse<>(null, errorMessage);
    }

    public boolean isErroneous() {
        return errorMessage != null;
    }

    public KsqlErrorMessage getErrorMessage() {
        return errorMessage;
    }

    public R getResponse() {
        return response;
    }
}
