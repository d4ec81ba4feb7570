/*
 * Command-line entry for listing topics: the listTopics flag makes serverConnection mandatory, and
 * process passes that name and the output format to ListTopicsProcessor before calling getTopics.
 */
package com.talribex.commandline.listtopics;

import com.talribex.commandline.BaseHandler;

import joptsimple.OptionSpec;
import joptsimple.OptionSpecBuilder;

public class ListTopicsHandler extends BaseHandler {
    protected OptionSpecBuilder listTopics = parser.accepts("listTopics");
    /**
     * requiredIf lets the parser itself reject listTopics when no value is given.
     */
    protected OptionSpec<String> serverConnectionOption =
            parser.accepts("serverConnection").requiredIf("listTopics")
                    .withRequiredArg().ofType(String.class);



    public ListTopicsHandler(String[] args) {
        super(args);
    }



    public void process() {
        String serverConnectionName = getString(serverConnectionOption);
        ListTopicsProcessor listTopicsProcessor = new ListTopicsProcessor(serverConnectionName);
        listTopicsProcessor.setOutputFormat(getOutputFormat());
        listTopicsProcessor.getTopics();
    }


}
