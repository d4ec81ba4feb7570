/*
 * Counts messages in a topic by summing each partition's offset-info size, either across every
 * partition or across a chosen list, and prints the result as text or as records. Both paths
 * connect first, look the topic up by name and send any exception to printError.
 */
package com.talribex.commandline.messagecount;

import com.talribex.commandline.BaseProcessor;
import com.talribex.model.Partition;
import com.talribex.model.Topic;

import java.util.List;

public class MessageCountProcessor extends BaseProcessor {
    protected String topicName;
    /**
     * Running total used by both counting methods: it starts at zero and grows by each partition's
     * size.
     */
    protected long messages = 0;



    MessageCountProcessor(String serverConnectionName, String topicName) {
        super(serverConnectionName);
        this.topicName = topicName;
    }



    void getTopicMessageCount() {
        try {
            connect();
            Topic topic = findTopic(topicName);
            List<Partition> partitions = topic.getPartitions(false);
            for(Partition partition : partitions) {
                long size = partition.getOffsetInfo(true).getSize();
                messages += size;
            }

            if(outputFormat.isText()) {
                printOutputKey("commandline_topic_message_count", topicName, messages);
            } else {
                printRecord("topic", topicName, "messageCount", messages);
            }
        } catch (Exception e) {
            printError(e.getMessage());
        }
    }



    void getPartitionMessageCount(int[] partitionNums) {
        try {
            connect();
            Topic topic = findTopic(topicName);
            // The total line appears only when more than one partition was requested. For
            // partitions [0, 2] with sizes 5 and 7 the output is 5, then 7, then a total of 12,
            // and a single partition prints only its own count.
            boolean multiplePartitions = partitionNums.length > 1;
            for(int partitionNum : partitionNums) {
                Partition partition = findPartition(topic, partitionNum);
                long messageCount = partition.getOffsetInfo(true).getSize();
                messages += messageCount;
                if(outputFormat.isText()) {
                    printOutputKey("commandline_partition_message_count", partitionNum, topicName, messageCount);
                } else {
                    printRecord("topic", topicName, "partition", partitionNum, "messageCount", messageCount);
                }
            }
            if(multiplePartitions) {
                if(outputFormat.isText()) {
                    printOutputKey("commandline_total_messages_counted", messages);
                } else {
                    printRecord("topic", topicName, "totalMessages", messages);
                }
            }
        } catch (Exception e) {
            printError(e.getMessage());
        }
    }


}
