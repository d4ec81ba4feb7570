package com.talribex.model;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Subscriber for the text lines of a ksqlDB PRINT statement. Each non-blank line becomes a row
 * with a single value; like KsqlSubscriber, lines are requested one at a time until maxRows.
 */
public class KsqlPrintSubscriber implements Subscriber<String> {

    /**
     * Null before onSubscribe; cancel checks for that case.
     */
    private Subscription subscription;
    private Throwable throwable;
    private final List<KsqlQueryRow> rows;
    private final CountDownLatch latch;
    private final long maxRows;
    private final KsqlQueryResultListener listener;

    public KsqlPrintSubscriber(List<KsqlQueryRow> rows, CountDownLatch latch, long maxRows, KsqlQueryResultListener listener) {
        this.rows = rows;
        this.latch = latch;
        this.maxRows = maxRows;
        this.listener = listener;
    }

    @Override
    public void onSubscribe(Subscription subscription) {
        this.subscription = subscription;
        // Ask for one line only; each onNext asks for the next, so at most one line is ever
        // outstanding.
        this.subscription.request(1);
    }

    @Override
    public void onNext(String line) {
        // Blank lines are the server's keep-alives and carry no record.
        if (line != null && !line.isBlank()) {
            List<Object> values = new ArrayList<>();
            values.add(line);
            KsqlQueryRow row = new KsqlQueryRow(values);
            rows.add(row);
            if (listener != null) {
                listener.rowReceived(row);
            }
        }

        // Counted after every line, blank or not, so a maxRows of 0 or less stops at the first
        // line, blank ones included.
        if (rows.size() >= maxRows) {
            // Stop the stream and wake the waiting thread; onError and onComplete also release the
            // latch.
            cancel();
            latch.countDown();
        } else {
            this.subscription.request(1);
        }
    }

    @Override
    public void onError(Throwable error) {
        // Set before countDown, so the thread waiting on the latch sees the error once it opens.
        this.throwable = error;
        latch.countDown();
    }

    @Override
    public void onComplete() {
        latch.countDown();
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public void cancel() {
        if (this.subscription != null) {
            this.subscription.cancel();
        }
    }
}
