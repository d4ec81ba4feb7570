/*
 * Reads the connection name from the describeServerConnection option and passes it, with the
 * output format, to DescribeServerConnectionProcessor, which prints the connection's settings and
 * its brokers.
 */
package com.talribex.commandline.describeserverconnection;

import com.talribex.commandline.BaseHandler;

import joptsimple.OptionSpec;

public class DescribeServerConnectionHandler extends BaseHandler {

    OptionSpec<String> describeServerConnectionOption;

    /** constructor */
    public DescribeServerConnectionHandler(String[] args) {
        super(args);

        describeServerConnectionOption = parser.accepts("describeServerConnection") //
                .withRequiredArg().ofType(String.class);
    }

    /** Processes the describeServerConnection action */
    public void process() {
        // The option's value names the stored connection; process relies on the constructor having
        // already registered the option with the parser.
        String serverConnectionName = getString(describeServerConnectionOption);

        DescribeServerConnectionProcessor describeServerConnectionProcessor = new DescribeServerConnectionProcessor(
                serverConnectionName);
        describeServerConnectionProcessor.setOutputFormat(getOutputFormat());
        describeServerConnectionProcessor.describeConnection();
    }

}
