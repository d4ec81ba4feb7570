/*
 * Gathers the rows of a KSql streamed query into header and row lists supplied by the caller. It
 * pulls one row at a time from a reactive-streams publisher and counts down a shared latch when
 * the stream ends, fails or reaches the row limit. After the latch opens, the caller reads the
 * lists and checks getThrowable.
 */
package com.talribex.model;

import io.confluent.ksql.rest.entity.StreamedRow;
import io.confluent.ksql.schema.ksql.Column;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Subscriber for KSql streamed query rows.
 */
public class KsqlSubscriber implements Subscriber<StreamedRow> {

    /**
     * Stays null until onSubscribe runs, so cancel checks it before use.
     */
    private Subscription subscription;
    private Throwable throwable;
    /**
     * The caller's lists are filled in place; nothing here copies them.
     */
    private final List<KsqlQueryRow> rows;
    private final List<KsqlQueryHeader> headers;
    private final CountDownLatch latch;
    /**
     * The shorter constructors pass Long.MAX_VALUE, which means no practical limit.
     */
    private final long maxRows;
    /**
     * May be null, so each callback is guarded.
     */
    private final KsqlQueryResultListener listener;


    public KsqlSubscriber(List<KsqlQueryRow> rows, List<KsqlQueryHeader> headers, CountDownLatch latch) {
        this(rows, headers, latch, Long.MAX_VALUE);
    }

    public KsqlSubscriber(List<KsqlQueryRow> rows, List<KsqlQueryHeader> headers, CountDownLatch latch,
            long maxRows) {
        this(rows, headers, latch, maxRows, null);
    }

    public KsqlSubscriber(List<KsqlQueryRow> rows, List<KsqlQueryHeader> headers, CountDownLatch latch,
            long maxRows, KsqlQueryResultListener listener) {
        this.rows = rows;
        this.headers = headers;
        this.latch = latch;
        this.maxRows = maxRows;
        this.listener = listener;
    }

    @Override
    public void onSubscribe(Subscription subscription) {
        this.subscription = subscription;

        // Start with requesting a first row
        // This tells the publisher that the subscriber is ready to receive data
        this.subscription.request(1);
    }

    @Override
    public void onNext(StreamedRow streamedRow) {
        // An error row stores the message, cancels the stream and opens the latch without
        // requesting more rows.
        if (streamedRow.getErrorMessage().isPresent()) {
            this.throwable = new Exception(streamedRow.getErrorMessage().get().getMessage());
            cancel();
            latch.countDown();
            return;
        }

        if (streamedRow.getHeader().isPresent()) {
            for (Column h : streamedRow.getHeader().get().getSchema().columns()) {
                // Each column is added with an empty second value.
                headers.add(new KsqlQueryHeader(h.name().text(), ""));
            }
            if (listener != null) {
                // The listener gets a copy, so later changes to headers do not reach it.
                listener.headersReceived(new ArrayList<>(headers));
            }
        } else if (streamedRow.getRow().isPresent()) {
            List<Object> values = new ArrayList<>(streamedRow.getRow().get().getColumns());
            KsqlQueryRow row = new KsqlQueryRow(values);
            rows.add(row);
            if (listener != null) {
                listener.rowReceived(row);
            }

        }

        // Check if streaming is complete by examining the terminal attribute
        if (streamedRow.isTerminal() || rows.size() >= maxRows) {
            cancel();
            latch.countDown();
        } else {
            // Request the next row
            this.subscription.request(1);
        }
    }

    @Override
    public void onError(Throwable error) {
        // Both end paths open the latch; a non-null throwable is what tells a failure from a
        // normal end.
        this.throwable = error;
        latch.countDown();
    }

    @Override
    public void onComplete() {
        latch.countDown();
    }

    /**
     * Returns any error that occured during result stream processing.
     */
    public Throwable getThrowable() {
        return throwable;
    }

    /**
     * Cancels the subscription to this subscriber.
     */
    public void cancel() {
        if (this.subscription != null) {
            this.subscription.cancel();
        }
    }

}
