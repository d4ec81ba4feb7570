/*
 * Connects to the named server and prints each topic name, as a bare line in text format or as a
 * topic record otherwise. An empty list prints a notice, and any exception is reported through
 * printError.
 */
package com.talribex.commandline.listtopics;

import com.talribex.commandline.BaseProcessor;
import com.talribex.model.Topic;

import java.util.List;

public class ListTopicsProcessor extends BaseProcessor {


    ListTopicsProcessor(String serverConnectionName) {
        super(serverConnectionName);
    }

    void getTopics() {
        try {
            connect();
            List<Topic> topics = conn.getTopics(true);
            if(topics.size() == 0) {
                printOutputKey("commandline_no_topics");
            } else {
                for(Topic topic : topics) {
                    if(outputFormat.isText()) {
                        printOutput(topic.getName());
                    } else {
                        printRecord("topic", topic.getName());
                    }
                }
            }
        } catch(Exception e) {
            printError(e.getMessage());
        }
    }

}
