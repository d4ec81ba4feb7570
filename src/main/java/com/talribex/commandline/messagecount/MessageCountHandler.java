/*
 * Command-line entry for counting messages: messageCount requires topic and serverConnection, and
 * an optional partition argument narrows the count. process builds a MessageCountProcessor and
 * takes the partition path or the whole-topic path depending on whether partition was given.
 */
package com.talribex.commandline.messagecount;

import com.talribex.commandline.BaseHandler;

import joptsimple.OptionSpec;
import joptsimple.OptionSpecBuilder;

public class MessageCountHandler extends BaseHandler {
    protected OptionSpecBuilder messageCountOption = parser.accepts("messageCount");
    protected OptionSpec<String> topicOption = parser.accepts("topic").requiredIf("messageCount").withRequiredArg().ofType(String.class);
    protected OptionSpec<String> serverConnectionOption =
            parser.accepts("serverConnection").requiredIf("messageCount")
                    .withRequiredArg().ofType(String.class);
    /**
     * This option is not tied to messageCount, and when it is absent the whole topic is counted.
     */
    protected OptionSpec<String> partitionOption =
            parser.accepts("partition")
                    .withRequiredArg().ofType(String.class);



    public MessageCountHandler(String[] args) {
        super(args);
    }



    public void process() throws Exception {
        String topicName = getString(topicOption);
        String serverConnectionName = getString(serverConnectionOption);
        MessageCountProcessor messageCountProcessor = new MessageCountProcessor(serverConnectionName, topicName);
        messageCountProcessor.setOutputFormat(getOutputFormat());
        if(hasStringOption(partitionOption)) {
            String partition = getString(partitionOption);
            // The base handler's getPartitions turns the raw argument into partition numbers, and
            // the processor counts each number separately.
            int[] partitionArray = getPartitions(partition);
            messageCountProcessor.getPartitionMessageCount(partitionArray);
        } else {
            messageCountProcessor.getTopicMessageCount();
        }
    }

}
