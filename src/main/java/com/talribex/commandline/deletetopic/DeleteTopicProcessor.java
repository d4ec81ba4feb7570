/*
 * Connects through the named server connection, looks up a topic by name, deletes it and prints a
 * confirmation, turning any failure into an error message.
 */
package com.talribex.commandline.deletetopic;

import com.talribex.commandline.BaseProcessor;
import com.talribex.model.Topic;

public class DeleteTopicProcessor extends BaseProcessor {

    protected String topicName;

    /** constructor */
    DeleteTopicProcessor(String serverConnectionName, String topicName) {
        super(serverConnectionName);

        this.topicName = topicName;
    }

    /** delete a topic */
    void deleteTopic() {
        try {
            // connect to kafka
            connect();

            // An exception from connecting, the lookup or the delete skips the confirmation and
            // goes to printError.
            Topic topic = findTopic(topicName);

            topic.delete();

            printOutputKey("commandline_topic_deleted", topicName);
        }
        catch (Exception e) {
            printError(e.getMessage());
        }
    }

}
