package com.talribex.model;

import java.util.List;

/**
 * Receives the headers and rows of a ksqlDB SQL result while they are streamed.
 */
public interface KsqlQueryResultListener {

    void headersReceived(List<KsqlQueryHeader> headers);

    /**
     * KsqlPrintSubscriber calls this after adding the row to its list.
     */
    void rowReceived(KsqlQueryRow row);
}
