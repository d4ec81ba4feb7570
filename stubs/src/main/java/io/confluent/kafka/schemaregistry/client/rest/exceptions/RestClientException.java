/*
 * Stand-in for the Schema Registry client's RestClientException: a small replacement written from
 * this program's callers, not the original library.
 */
package io.confluent.kafka.schemaregistry.client.rest.exceptions;

/**
 * An error answer of the registry: the HTTP status and the registry's own error code, such as
 * 40401 for an unknown subject.
 */
public class RestClientException extends Exception {
    /**
     * Unlike the library's class, the error code is kept only in the message, and there is no
     * getErrorCode().
     */
    private final int status;

    public RestClientException(String message, int status, int errorCode) {
        super(message + "; error code: " + errorCode);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
