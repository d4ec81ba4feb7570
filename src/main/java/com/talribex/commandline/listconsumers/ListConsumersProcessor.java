/*
 * Connects to the named server, fetches the consumers and prints one line or record per consumer,
 * with the coordinator shown as host, port and rack. Text output uses localized message keys, and
 * other formats get key/value records. Any exception along the way is reported through printError
 * instead of propagating.
 */
package com.talribex.commandline.listconsumers;

import com.talribex.commandline.BaseProcessor;
import com.talribex.model.Consumer;
import com.talribex.model.Coordinator;

import java.util.List;

public class ListConsumersProcessor extends BaseProcessor {


    ListConsumersProcessor(String serverConnectionName) {
        super(serverConnectionName);
    }



    void listConsumers() {
        try {
            connect();
            List<Consumer> consumers = conn.getConsumers(true);
            // An empty list prints a single notice rather than no output at all.
            if(consumers.isEmpty()) {
                printOutputKey("commandline_no_consumers");
            } else {
                for(Consumer consumer : consumers) {
                    String coordinator = coordinator(consumer.getCoordinator());
                    if(outputFormat.isText()) {
                        printOutputKey("commandline_consumer_summary",
                            consumer.getName(),
                            consumer.getState(),
                            consumer.getMemberCount(),
                            consumer.getTopicsCsv(),
                            coordinator);
                    } else {
                        printRecord("consumer", consumer.getName(),
                            "state", consumer.getState(),
                            "memberCount", consumer.getMemberCount(),
                            "topics", consumer.getTopicsCsv(),
                            "coordinator", coordinator);
                    }
                }
            }
        } catch(Exception e) {
            printError(e.getMessage());
        }
    }


    
    /**
     * @param coordinator the consumer's coordinator, may be null
     * @return coordinator string for display.
     */
    private String coordinator(Coordinator coordinator) {
        if(coordinator == null) {
            return "";
        }
        // Each part is appended only when present: host b1, port 9092 and rack r1 give "b1:9092
        // (rack=r1)", a port of 0 or less drops ":port", and a blank rack drops the suffix, while
        // a null coordinator gives "".
        StringBuilder ret = new StringBuilder();
        if(coordinator.getHost() != null) {
            ret.append(coordinator.getHost());
        }
        if(coordinator.getPort() > 0) {
            ret.append(":").append(coordinator.getPort());
        }
        if(coordinator.getRack() != null && coordinator.getRack().trim().length() > 0) {
            ret.append(" (rack=").append(coordinator.getRack()).append(")");
        }
        return  ret.toString();
    }

}
