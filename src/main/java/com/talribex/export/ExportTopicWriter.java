/*
 * Sends exported rows to a destination Kafka topic through a byte-array producer, taking key,
 * value, headers and timestamp from each row as the export settings allow. write queues records
 * asynchronously and flushes after every thousand sends. The send callbacks count successes and
 * keep the first failure, which later writes and the caller read through getException. close
 * flushes whatever is still pending and then closes the producer, so it has to follow the last
 * write.
 */
package com.talribex.export;

import com.talribex.common.DataRow;
import com.talribex.model.Partition;
import com.talribex.model.Topic;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.header.Header;

public class ExportTopicWriter implements IExportWriter {

    /**
     * Number of unflushed sends after which write blocks on a flush; for example, 2500 rows flush
     * at 1000 and 2000, and the last 500 are left for close.
     */
    private static final int SEND_BATCH_SIZE = 1000;

    private final ExportSettings settings;
    private final Topic destinationTopic;
    private final Producer<byte[], byte[]> producer;
    private final AtomicLong messagesWritten = new AtomicLong();
    /**
     * Only touched inside the synchronized write and close; counts the records sent since the last
     * flush.
     */
    private int pendingSends;
    /**
     * Set from producer callback threads and read by the exporting thread, hence volatile; the
     * callback never overwrites an earlier failure.
     */
    private volatile Exception exception;
    private volatile boolean cancel;

    public ExportTopicWriter(ExportSettings settings)
            throws Exception {
        this(settings, settings.getDestinationTopic(), settings.getDestinationTopic().getServerConnection().getProducer());
    }

    /**
     * Package-private so a producer can be passed in directly instead of being taken from the
     * topic's server connection.
     */
    ExportTopicWriter(ExportSettings settings, Topic destinationTopic, Producer<byte[], byte[]> producer) {
        this.settings = settings;
        this.destinationTopic = destinationTopic;
        this.producer = producer;
    }

    public synchronized void write(Partition partition, List<DataRow> newItems) {
        // After a failure or cancel, later batches are dropped without a word; the caller learns
        // of it only through getException.
        if (exception != null || cancel) {
            return;
        }

        try {
            for (DataRow item : newItems) {
                if (cancel) {
                    return;
                }

                byte[] key = settings.includeTopicKey() ? item.getKey().getMessage() : null;
                byte[] value = settings.includeTopicValue() ? item.getMessage().getMessage() : null;
                List<Header> headers = settings.includeTopicHeaders() ? item.getHeaders() : Collections.emptyList();
                // When preservation is off or the row's timestamp is negative, the value is null
                // and the producer assigns the time itself.
                Long timestamp = settings.preserveTopicTimestamp() && item.getTimestamp() >= 0
                        ? item.getTimestamp()
                        : null;

                // A null partition lets the producer's partitioner choose one; the callback runs
                // when the broker answers, possibly on another thread.
                producer.send(new ProducerRecord<>(destinationTopic.getName(), null, timestamp, key, value, headers), (metadata, sendException) -> {
                    if (sendException != null) {
                        if (exception == null) {
                            exception = new Exception(sendException);
                        }
                    } else {
                        messagesWritten.incrementAndGet();
                    }
                });
                pendingSends++;

                if (pendingSends >= SEND_BATCH_SIZE) {
                    flushPendingSends();
                }
            }
        } catch (Exception ex) {
            exception = ex;
        }
    }

    private void flushPendingSends() throws Exception {
        producer.flush();
        pendingSends = 0;

        // flush waits for every outstanding send to complete, so any callback failure is visible
        // here and becomes the error of write or close.
        if (exception != null) {
            throw exception;
        }
    }

    public boolean done() {
        // Always true, so the polling loop in Exporter waits only on the partition exporters,
        // never on this writer.
        return true;
    }

    public void cancel() {
        cancel = true;
    }

    public synchronized void close() {
        try {
            if (pendingSends > 0) {
                flushPendingSends();
            }
        } catch (Exception ex) {
            exception = ex;
        }
        try {
            // A bounded wait, so closing cannot block without end; an earlier flush error is kept
            // in preference to a close error.
            producer.close(Duration.ofSeconds(20));
        } catch (Exception ex) {
            if (exception == null) {
                exception = ex;
            }
        }
    }

    public Exception getException() {
        return exception;
    }

    public long getMessagesWritten() {
        return messagesWritten.get();
    }

}
