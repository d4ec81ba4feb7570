/*
 * Reads the connection name from the describeQuorum option's value and passes it, with the output
 * format, to DescribeQuorumProcessor to report that cluster's metadata quorum.
 */
package com.talribex.commandline.describequorum;

import com.talribex.commandline.BaseHandler;

import joptsimple.OptionSpec;

public class DescribeQuorumHandler extends BaseHandler {

    OptionSpec<String> describeQuorumOption;

    /** constructor */
    public DescribeQuorumHandler(String[] args) {
        super(args);

        // The value of this option is the server connection name, not a quorum identifier.
        describeQuorumOption = parser.accepts("describeQuorum") //
                .withRequiredArg().ofType(String.class);
    }

    /** Processes the describeQuorum action */
    public void process() {
        String serverConnectionName = getString(describeQuorumOption);

        DescribeQuorumProcessor describeQuorumProcessor = new DescribeQuorumProcessor(serverConnectionName);
        describeQuorumProcessor.setOutputFormat(getOutputFormat());
        describeQuorumProcessor.describeQuorum();
    }

}
