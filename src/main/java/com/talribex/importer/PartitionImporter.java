/*
 * Sends files into one Kafka topic partition on its own thread. Callers queue key/message file
 * pairs with imp, and the thread reads each file's bytes from the source directory, sends them as
 * one record and counts sizes and messages in a PartitionResult. After the last pair is queued,
 * callers call setMoreFilesComing(false); the loop then ends at the first empty poll. A read or
 * wait error ends the thread, and done also turns true on cancel or a recorded send error. The
 * given producer is closed when the thread finishes.
 */
package com.talribex.importer;

import com.talribex.export.PartitionResult;
import com.talribex.model.Partition;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PartitionImporter extends Thread {
    
    private static final int TIMEOUT_SECS = 5;
    /**
     * Bounded capacity makes imp wait when the sender falls behind instead of buffering every
     * file.
     */
    private static final int MAX_QUEUE_SIZE =  10000;
    
    private static Logger LOG = LoggerFactory.getLogger(PartitionImporter.class);
    private volatile boolean running;
    private volatile boolean cancel;
    /**
     * Holds the first send error reported by the producer callback, or the error that ended run.
     */
    private Exception exception = null;
    private PartitionResult partitionResult;
    private Partition partition;
    private BlockingQueue<KeyAndMessage> queue;

    private KafkaProducer<byte[], byte[]> producer;
    private String topicName;
    private int partitionNumber;
    private String directory;
    private boolean moreFilesComing = true;
    private boolean allFilesProcessed = false;

    
    public PartitionImporter(final ImportSettings importSettings, final Partition partition, KafkaProducer<byte[], byte[]> producer) {
        partitionResult = new PartitionResult(partition);
        this.partition = partition;
        queue = new LinkedBlockingDeque<>(MAX_QUEUE_SIZE);
        this.producer = producer;
        topicName = partition.getTopic().getName();
        partitionNumber = partition.getId().intValue();
        directory = importSettings.getSourceDirectory();
        cancel = false;
        running = false;
    }
    
    public void cancel() {
        cancel = true;
    }
    
    public Exception getException() {
        return exception;
    }
    
    public PartitionResult getPartitionResult() {
        return partitionResult;
    }
    
    public void setMoreFilesComing(boolean moreFilesComing) {
        this.moreFilesComing = moreFilesComing;
    }
    
    public Partition getPartition() {
        return partition;
    }
    
    /**
     * True after cancel, after any recorded error, or once run has found the queue drained after
     * setMoreFilesComing(false).
     */
    public boolean done() {
        if (cancel || null != exception) {
            return true;
        }
        return allFilesProcessed;
    }

    /**
     * Waits for room in the queue, 5 seconds at a time, until the worker is cancelled or fails.
     */
    public void imp(ImportFile keyFile, ImportFile messageFile) throws Exception {
        KeyAndMessage item = new KeyAndMessage(keyFile, messageFile);
        // When the queue stays full for 5 seconds and done is true, the pair is dropped and imp
        // returns without error.
        while (!queue.offer(item, TIMEOUT_SECS, TimeUnit.SECONDS)) {
            if (done()) {
                return;
            }
        }
    }
    
    
    public void startRunning() {
        // Marked running before the thread starts, so the flag is already set when run begins.
        running = true;
        start();
    }
    
    @Override
    public void run() {
        try {
            boolean first = true;
            Future<RecordMetadata> future = null;
            while (!cancel && false == filesDone()) {
                // An empty poll marks all files as processed only once setMoreFilesComing(false)
                // has been called and nothing is left in the queue; this ends the loop.
                KeyAndMessage item = queue.poll(1, TimeUnit.SECONDS);
                if (null != item) {
                    ImportFile keyFile = item.getKeyFile();
                    ImportFile messageFile = item.getMessageFile();
                    byte[] key = null;
                    byte[] message = null;
                    if (null != keyFile) {
                        // Files are looked up by name inside the source directory given in the
                        // import settings.
                        key = Files.readAllBytes(Paths.get(directory, keyFile.getName()));
                        partitionResult.increaseKeySize(key == null ? 0 : key.length);
                    }
                    if (null != messageFile) {
                        message = Files.readAllBytes(Paths.get(directory, messageFile.getName()));
                        partitionResult.increaseMessageSize(message == null ? 0 : message.length);
                    }
                    // The partition number is set explicitly, so every record goes to this
                    // importer's partition. The callback keeps only the first error, and later
                    // errors do not overwrite it.
                    future = producer.send(new ProducerRecord<byte[], byte[]>(topicName, partitionNumber, key, message),
                            (md, ex) -> { if (null != ex && null == exception) { exception = ex; } });
                    // Only the first send is waited on synchronously, so the result records the
                    // offset of the first record written; later sends are not waited on.
                    if (first) {
                        RecordMetadata metadata = future.get();
                        first = false;
                        partitionResult.setOffset(metadata.offset());
                    }
                    partitionResult.increaseMessages();
                }
                else {
                    allFilesProcessed = !moreFilesComing && queue.isEmpty();
                }
            }
            // Waiting on the last send leaves the offset of the final record in the result,
            // replacing the first one.
            if (null != future) {
                RecordMetadata metadata = future.get();
                partitionResult.setOffset(metadata.offset());
            }
        } catch (Exception e) {
            LOG.error("Exception sending files", e);
            e.printStackTrace();
            exception = e;
        }
        // Runs after success or failure alike and waits up to 20 seconds for buffered records
        // before closing.
        producer.close(Duration.ofSeconds(20));
        running = false;
    }

    private boolean filesDone() {
        // While more files may come, an empty queue does not count as finished.
        if (moreFilesComing) {
            return false;
        }
        return allFilesProcessed;
    }


}
