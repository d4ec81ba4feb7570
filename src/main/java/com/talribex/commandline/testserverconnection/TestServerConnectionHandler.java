/*
 * Reads the server connection name from the testServerConnection option's argument and passes it,
 * with the output format, to TestServerConnectionProcessor, which tries to connect and reports the
 * result.
 */
package com.talribex.commandline.testserverconnection;

import com.talribex.commandline.BaseHandler;

import joptsimple.OptionSpec;

public class TestServerConnectionHandler extends BaseHandler {
    OptionSpec<String> testServerConnectionOption;

    public TestServerConnectionHandler(String[] args) {
        super(args);

        testServerConnectionOption = parser.accepts("testServerConnection").withRequiredArg().ofType(String.class);
    }

    /**
     * Processes the command-line command.
     */
    public void process() {
        // The name comes straight from the testServerConnection option's own argument rather than
        // from a separate serverConnection option.
        final String serverConnectionName = getString(testServerConnectionOption);

        final TestServerConnectionProcessor testServerConnectionProcessor = new TestServerConnectionProcessor(serverConnectionName);
        testServerConnectionProcessor.setOutputFormat(getOutputFormat());
        testServerConnectionProcessor.testConnection();
    }
}
