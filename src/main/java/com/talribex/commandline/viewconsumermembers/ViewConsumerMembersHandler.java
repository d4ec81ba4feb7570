/*
 * Parses the viewConsumerMembers command's options and passes the connection name, consumer name,
 * optional topic filter and line template to ViewConsumerMembersProcessor, which prints one entry
 * per shown member assignment.
 */
package com.talribex.commandline.viewconsumermembers;

import com.talribex.commandline.BaseHandler;

import joptsimple.OptionSpec;
import joptsimple.OptionSpecBuilder;

public class ViewConsumerMembersHandler extends BaseHandler {
    OptionSpecBuilder viewConsumerMembers;
    OptionSpec<String> serverConnectionOption;
    OptionSpec<String> consumerOption;
    OptionSpec<String> topicOption;
    OptionSpec<String> formatOption;

    public ViewConsumerMembersHandler(String[] args) {
        super(args);

        viewConsumerMembers = parser.accepts("viewConsumerMembers");
        serverConnectionOption = parser.accepts("serverConnection").requiredIf("viewConsumerMembers").withRequiredArg().ofType(String.class);
        consumerOption = parser.accepts("consumer").requiredIf("viewConsumerMembers").withRequiredArg().ofType(String.class);
        // topic has no requiredIf, so it may be absent; the processor then prints every assignment
        // instead of filtering by topic.
        topicOption = parser.accepts("topic").withRequiredArg().ofType(String.class);
        // The default template holds all ten #name# placeholders that the processor substitutes in
        // text output; a custom format may omit some, and non-text output ignores the template
        // entirely, emitting key/value records instead.
        formatOption = parser.accepts("format").withRequiredArg().ofType(String.class).defaultsTo("member id=#memberId#, host=#host#, topic=#topic#, partition=#partition#, start offset=#start#, end offset=#end#, current offset=#offset#, timestamp of current offset=#timestamp#, lag messages=#lagMessages#, lag seconds=#lagSeconds#");
    }

    /**
     * Processes the command-line command.
     */
    public void process() {
        final String serverConnectionName = getString(serverConnectionOption);
        final String consumerName = getString(consumerOption);
        final String topicName = getString(topicOption);
        final String format = getString(formatOption);

        final ViewConsumerMembersProcessor viewConsumerMembersProcessor = new ViewConsumerMembersProcessor(serverConnectionName, consumerName, topicName, format);
        viewConsumerMembersProcessor.setOutputFormat(getOutputFormat());
        viewConsumerMembersProcessor.viewMembers();
    }
}
