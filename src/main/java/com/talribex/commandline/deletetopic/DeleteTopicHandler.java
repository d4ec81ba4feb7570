/*
 * Parses the deleteTopic and serverConnection options and passes the topic name, the connection
 * name and the output format to DeleteTopicProcessor, which deletes the topic.
 */
package com.talribex.commandline.deletetopic;

import com.talribex.commandline.BaseHandler;

import joptsimple.OptionSpec;

public class DeleteTopicHandler extends BaseHandler {

    protected OptionSpec<String> deleteTopicOption;
    protected OptionSpec<String> serverConnectionOption;

    /** constructor */
    public DeleteTopicHandler(String[] args) {
        super(args);

        deleteTopicOption = parser.accepts("deleteTopic") //
                .withRequiredArg().ofType(String.class); //

        // requiredIf makes the parser reject a deleteTopic call that omits serverConnection, so
        // process can expect both values to be present.
        serverConnectionOption = parser.accepts("serverConnection") //
                .requiredIf("deleteTopic") //
                .withRequiredArg().ofType(String.class);

    }

    /** Processes the deleteTopic action */
    public void process() {
        String serverConnectionName = getString(serverConnectionOption);
        String topicName = getString(deleteTopicOption);

        DeleteTopicProcessor deleteTopicProcessor = new DeleteTopicProcessor(serverConnectionName, topicName);
        deleteTopicProcessor.setOutputFormat(getOutputFormat());
        deleteTopicProcessor.deleteTopic();
    }

}
