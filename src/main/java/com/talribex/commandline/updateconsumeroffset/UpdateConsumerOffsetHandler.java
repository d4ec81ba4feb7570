/*
 * Declares the updateConsumerOffset flag and its companion options, reads their values in process
 * and builds an UpdateConsumerOffsetProcessor. That processor either moves an existing consumer's
 * offset on one topic partition or adds the consumer there. The output format is set before
 * updateOffset runs, because the processor prints as it works.
 */
package com.talribex.commandline.updateconsumeroffset;

import com.talribex.commandline.BaseHandler;

import joptsimple.OptionSpec;
import joptsimple.OptionSpecBuilder;

public class UpdateConsumerOffsetHandler extends BaseHandler {
    OptionSpecBuilder updateConsumerOffsetOption;
    OptionSpec<String> serverConnectionOption;
    OptionSpec<String> topicOption;
    OptionSpec<Long> partitionOption;
    OptionSpec<String> consumerOption;
    OptionSpec<Long> offsetOption;
    OptionSpec<Boolean> newConsumerOption;

    public UpdateConsumerOffsetHandler(String[] args) {
        super(args);

        updateConsumerOffsetOption = parser.accepts("updateConsumerOffset");
        // requiredIf makes serverConnection, topic, partition, consumer and offset mandatory
        // whenever updateConsumerOffset appears on the command line; each takes one argument.
        serverConnectionOption = parser.accepts("serverConnection").requiredIf("updateConsumerOffset").withRequiredArg().ofType(String.class);
        topicOption = parser.accepts("topic").requiredIf("updateConsumerOffset").withRequiredArg().ofType(String.class);
        partitionOption = parser.accepts("partition").requiredIf("updateConsumerOffset").withRequiredArg().ofType(Long.class);
        consumerOption = parser.accepts("consumer").requiredIf("updateConsumerOffset").withRequiredArg().ofType(String.class);
        offsetOption = parser.accepts("offset").requiredIf("updateConsumerOffset").withRequiredArg().ofType(Long.class);
        // newConsumer needs an explicit value such as true and is false when omitted; when true,
        // the processor raises an error if the consumer already exists and otherwise only creates
        // it.
        newConsumerOption = parser.accepts("newConsumer").withRequiredArg().ofType(Boolean.class).defaultsTo(false);
    }

    /**
     * Processes the command-line command.
     */
    public void process() {
        final String serverConnectionName = getString(serverConnectionOption);
        final String topicName = getString(topicOption);
        final long partition = getLong(partitionOption);
        final String consumerName = getString(consumerOption);
        final long offset = getLong(offsetOption);
        final boolean newConsumer = getBoolean(newConsumerOption);

        final UpdateConsumerOffsetProcessor updateConsumerOffsetProcessor = new UpdateConsumerOffsetProcessor(serverConnectionName, topicName, partition, consumerName, offset, newConsumer);
        updateConsumerOffsetProcessor.setOutputFormat(getOutputFormat());
        updateConsumerOffsetProcessor.updateOffset();
    }
}
