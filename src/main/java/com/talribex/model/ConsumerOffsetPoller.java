/*
 * Reads the Kafka __consumer_offsets topic on the thread that calls run, collecting group names
 * and per-group offset holders, while other threads query that state through getOffsets and
 * getConsumers. processRecord and both getters are synchronized on this poller, so a query never
 * sees a record half applied. The loop continues until forceStop clears the volatile run flag,
 * after which run closes the consumer it was given.
 */
package com.talribex.model;

import com.talribex.enums.ConsumerType;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.PartitionInfo;
import org.apache.kafka.common.TopicPartition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsumerOffsetPoller {

    private static Logger LOG = LoggerFactory.getLogger(ConsumerOffsetPoller.class);

    private static final String OFFSET_TOPIC_NAME = "__consumer_offsets";

    private final int maxMessages;
    private Set<String> groupNames = new HashSet<>();
    private Map<String, List<ConsumerOffsetHolder>> offsets = new HashMap<>();
    /**
     * Volatile so that a forceStop call from another thread is seen by the poll loop.
     */
    private volatile boolean run;
    private int count = 0;

    private OffsetTopicHelper offsetTopicHelper;

    public ConsumerOffsetPoller(int maxMessages) {
        this.run = true;
        this.maxMessages = maxMessages;
        this.offsetTopicHelper = new OffsetTopicHelper();
    }

    public void run(KafkaConsumer<byte[], byte[]> consumer) {
        try {

            List<TopicPartition> partitions = new ArrayList<>();

            LOG.info("Offset poller starting running, maxMessages=" + maxMessages);


            for (PartitionInfo partitionInfo : consumer.partitionsFor(OFFSET_TOPIC_NAME)) {
                partitions.add(new TopicPartition(partitionInfo.topic(), partitionInfo.partition()));
            }
            consumer.assign(partitions);

            for (TopicPartition tp : partitions) {
                List<TopicPartition> list  = new ArrayList<>();
                list.add(tp);

                consumer.seekToBeginning(list);

                long first = consumer.position(tp);

                consumer.seekToEnd(list);

                long last = consumer.position(tp);

                // Starts each partition at most maxMessages before its end but never before its
                // first offset: with first 100, last 5000 and maxMessages 1000 it seeks to 4000,
                // and with last 600 it seeks to 100.
                consumer.seek(tp, java.lang.Math.max(first, last - maxMessages));
            }

            LOG.info("Offset poller starting polling, partition count=" + partitions.size());

            // Progress is logged every maxMessages records, capped at every 10000.
            long loggingInteval = Math.min(maxMessages,10000);

            while (run) {
                ConsumerRecords<byte[], byte[]> records = consumer.poll(300);

                for (ConsumerRecord<byte[], byte[]> record : records) {
                    processRecord(record.value(), record.key(), record.timestamp());
                    count++;

                    if (count % loggingInteval == 0) {
                        LOG.info("Processed " + count + " messages from the offset topic");
                    }
                }
            }

        } catch (Exception e) {
            LOG.error("Error starting consumer offset poller", e);
        } finally {
            if (null != consumer) {
                // The poller owns the consumer and closes it on every exit, whether forceStop or
                // an exception ended the loop.
                consumer.close();
            }
        }
    }


    /**
     * Returns copies of only the active holders for the consumer's name, so callers cannot change
     * the shared lists; an unknown name yields an empty list.
     */
    public synchronized List<ConsumerOffsetHolder> getOffsets(Consumer consumer) {
        List<ConsumerOffsetHolder> ret = new ArrayList<>();

        LOG.info("Checking offsets for consumer " + consumer.getName());

        if (offsets.containsKey(consumer.getName())) {
            List<ConsumerOffsetHolder>  list = offsets.get(consumer.getName());

            LOG.info("Found offset holders " + list.size());

            for (ConsumerOffsetHolder consumerOffsetHolder : list) {
                if( consumerOffsetHolder.isActive()) {
                    ret.add(consumerOffsetHolder.copy());
                }
            }
        }

        LOG.info("Got " + ret.size() + " offsets for consumer " + consumer.getName());

        return ret;
    }

    /**
     * Only groups with no match in consumers come back as new KAFKA_KAFKA entries; matched ones
     * are changed in place, a KAFKA_ZOOKEEPER match becoming DUAL, and every group gets its active
     * flag from the collected offsets.
     */
    public synchronized List<Consumer> getConsumers(ServerConnection serverConnection, List<Consumer> consumers) {
        List<Consumer> ret = new ArrayList<>();

        LOG.info("Getting consumers from poller, poller consumers=" + groupNames +", non-poller consumers=" + consumers);

        // Need to cross reference with the other consumers
        for (String groupName : groupNames) {
            Consumer consumer = KafkaMapper.findConsumer(consumers, groupName);

            if (null == consumer) {
                consumer = new Consumer(groupName, ConsumerType.KAFKA_KAFKA);
                consumer.setServerConnection(serverConnection);
                ret.add(consumer);
            } else if( consumer.getConsumerType().equals(ConsumerType.KAFKA_ZOOKEEPER) ) {
                consumer.setConsumerType(ConsumerType.DUAL);
            }

            consumer.setActive(OffsetTopicHelper.activelyConsuming(offsets, groupName));
        }

        return ret;
    }

    private synchronized void processRecord(byte[] value, byte[] key, long timestamp) {
        try {
            // Null or empty keys are skipped; the offset is stored only when the helper returns a
            // group from the key, and exceptions are logged here so one bad record does not stop
            // the poll loop.
            if ((null != key) && (key.length > 0)) {
                String group = offsetTopicHelper.addConsumerGroups(ByteBuffer.wrap(key), groupNames);

                if (null != group) {
                    offsetTopicHelper.addConsumerOffset(offsets, ByteBuffer.wrap(key), value, timestamp);
                }
            }
        } catch (Exception e) {
            LOG.warn("Error processing message from " + OFFSET_TOPIC_NAME, e);
        }
    }

    public void forceStop() {
        run = false;
    }


}
