// Small stand-in for the ksqlDB REST client's stream publisher, written from this program's
// callers (KsqlMapper, KsqlSubscriber): only the members they use.
package io.confluent.ksql.rest.client;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Publishes the lines of a streamed HTTP answer to one subscriber, on a thread of its own, as
 * fast as the subscriber requests them. The parser turns a line into an item; lines it maps to
 * null are skipped. Cancelling or closing closes the connection.
 */
public class StreamPublisher<T> implements Publisher<T>, Closeable {

    private final InputStream in;
    private final Function<String, T> parser;
    private long demand;
    private volatile boolean closed;

    StreamPublisher(InputStream in, Function<String, T> parser) {
        this.in = in;
        this.parser = parser;
    }

    @Override
    public void subscribe(Subscriber<? super T> subscriber) {
        Thread thread = new Thread(() -> publish(subscriber), "ksql-stream-publisher");
        thread.setDaemon(true);
        thread.start();
    }

    private void publish(Subscriber<? super T> subscriber) {
        subscriber.onSubscribe(new Subscription() {
            @Override
            public void request(long n) {
                addDemand(n);
            }

            @Override
            public void cancel() {
                close();
            }
        });
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while (!closed && (line = reader.readLine()) != null) {
                T item = parser.apply(line);
                if (item != null && takeDemand()) {
                    subscriber.onNext(item);
                }
            }
            if (!closed) {
                subscriber.onComplete();
            }
        } catch (Exception ex) {
            if (!closed) {
                subscriber.onError(ex);
            }
        }
    }

    private synchronized void addDemand(long n) {
        demand = demand + n < 0 ? Long.MAX_VALUE : demand + n;
        notifyAll();
    }

    private synchronized boolean takeDemand() throws InterruptedException {
        while (demand == 0 && !closed) {
            wait();
        }
        if (closed) {
            return false;
        }
        demand--;
        return true;
    }

    @Override
    public void close() {
        synchronized (this) {
            closed = true;
            notifyAll();
        }
        try {
            in.close();
        } catch (IOException ignored) {
            // the stream is being dropped anyway
        }
    }
}
