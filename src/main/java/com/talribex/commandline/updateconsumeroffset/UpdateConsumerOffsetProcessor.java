package com.talribex.commandline.updateconsumeroffset;

import com.talribex.commandline.BaseProcessor;
import com.talribex.common.I18NHelper;
import com.talribex.model.Consumer;
import com.talribex.model.ConsumerOffset;
import com.talribex.model.Partition;
import com.talribex.model.Topic;

import java.util.List;

public class UpdateConsumerOffsetProcessor extends BaseProcessor {
    /** The server connection name. */
    protected String serverConnectionName;

    /** The topic Name. */
    protected String topicName;

    /** The partition number. */
    protected long partitionNum;

    /** The consumer name. */
    protected String consumerName;

    /** The consumer offset. */
    protected long offset;

    /** The new consumer flag. */
    protected boolean newConsumer;

    /**
     * Creates an instance of the update consumer offset processor.
     *
     * @param serverConnectionName the server connection name
     * @param topicName the topic name
     * @param partitionNum the partition number
     * @param consumerName the consumer name
     * @param offset the offset
     * @param newConsumer the new consumer flag
     */
    UpdateConsumerOffsetProcessor(final String serverConnectionName, final String topicName, final long partitionNum, final String consumerName, final long offset, final boolean newConsumer) {
        // Only the base class receives the connection name; the serverConnectionName field
        // declared here is never assigned.
        super(serverConnectionName);

        this.topicName = topicName;
        this.partitionNum = partitionNum;
        this.consumerName = consumerName;
        this.offset = offset;
        this.newConsumer = newConsumer;
    }

    /**
     * Updates the offset.
     */
    void updateOffset() {
        try {
            this.connect();

            // With newConsumer set, an existing consumer with this name is an error rather than
            // being updated.
            if (this.newConsumer) {
                if (this.conn.findConsumer(this.consumerName) != null)
                    throw I18NHelper.createException("commandline_consumer_already_exists");

                this.createConsumer();
            } else {
                final Consumer consumer = this.conn.findConsumer(this.consumerName);
                if (consumer == null)
                    throw I18NHelper.createException("umessages", "commonui_unable_to_find_consumer", this.consumerName);

                final List<ConsumerOffset> offsets = consumer.getOffsets(true);
                boolean updated = false;

                // Every offset matching the topic and partition is updated, and the loop does not
                // stop at the first match.
                for (final ConsumerOffset consumerOffset : offsets) {
                    if (this.isValid(consumerOffset.getTopic(), consumerOffset.getPartition())) {
                        // Setting the offset it already has is reported as an error, and any match
                        // after this one is left unchanged.
                        if (consumerOffset.getOffset().equals(this.offset))
                            throw new Exception(I18NHelper.getUIString("commandline_same_offset"));

                        consumerOffset.update(this.offset);
                        this.printOutputKey("commandline_offset_updated", this.partitionNum, this.topicName, this.consumerName, this.offset);
                        updated = true;
                    }
                }

                // If the consumer has no offset for this topic and partition, one is added, just
                // as for a new consumer.
                if (!updated)
                    this.createConsumer();
            }
        } catch (final Exception e) {
            this.printError(e.getMessage());
        }
    }

    /**
     * Creates a new consumer.
     *
     * @throws Exception on errors
     */
    void createConsumer() throws Exception {
        final Topic topic = this.findTopic(this.topicName);
        // The partition number is narrowed to int here, so a value above Integer.MAX_VALUE wraps.
        final Partition partition = this.findPartition(topic, (int) this.partitionNum);
        partition.addConsumer(this.consumerName, this.offset);

        this.printOutputKey("commandline_consumer_added", this.consumerName, this.partitionNum, this.topicName, this.offset);
    }

    /**
     * Specifies whether the specified topic/partition pair matches the configuration.
     *
     * @param topic the topic. Cannot be null
     * @param partition the partition. Cannot be null
     * @return true if the pair matches
     */
    boolean isValid(final Topic topic, final Partition partition) {
        // The partition id is compared with equals against a boxed Long, so it matches only when
        // getId returns a Long with the same value.
        return topic.getName().equals(this.topicName) && partition.getId().equals(this.partitionNum);
    }
}
