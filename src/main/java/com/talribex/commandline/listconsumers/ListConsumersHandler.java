/*
 * Command-line entry for listing consumers: it registers the listConsumers flag and a
 * serverConnection option, then passes the connection name and output format to
 * ListConsumersProcessor and runs it.
 */
package com.talribex.commandline.listconsumers;

import com.talribex.commandline.BaseHandler;

import joptsimple.OptionSpec;
import joptsimple.OptionSpecBuilder;

public class ListConsumersHandler extends BaseHandler {
    protected OptionSpecBuilder listConsumersOption = parser.accepts("listConsumers");
    /**
     * requiredIf makes the jopt-simple parser reject listConsumers without a serverConnection
     * value, so process reads it without its own check.
     */
    protected OptionSpec<String> serverConnectionOption =
            parser.accepts("serverConnection")
                    .requiredIf("listConsumers")
                    .withRequiredArg()
                    .ofType(String.class);



    public ListConsumersHandler(String[] args) {
        super(args);
    }



    public void process() {
        String serverConnectionName = getString(serverConnectionOption);
        ListConsumersProcessor listConsumersProcessor = new ListConsumersProcessor(serverConnectionName);
        listConsumersProcessor.setOutputFormat(getOutputFormat());
        listConsumersProcessor.listConsumers();
    }
}
