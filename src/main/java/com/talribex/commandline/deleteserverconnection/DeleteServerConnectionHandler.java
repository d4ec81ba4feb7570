/*
 * Reads the connection name given with the deleteServerConnection option and hands it, with the
 * chosen output format, to DeleteServerConnectionProcessor, which removes the stored connection.
 */
package com.talribex.commandline.deleteserverconnection;

import com.talribex.commandline.BaseHandler;

import joptsimple.OptionSpec;

public class DeleteServerConnectionHandler extends BaseHandler {

    OptionSpec<String> deleteServerConnectionOption;

    /** constructor */
    public DeleteServerConnectionHandler(String[] args) {
        super(args);

        // The option needs a value, the connection name, and must be registered here before
        // process reads it.
        deleteServerConnectionOption = parser.accepts("deleteServerConnection") //
                .withRequiredArg().ofType(String.class);
    }

    /** Processes the deleteServerConnection action */
    public void process() {
        String serverConnectionName = getString(deleteServerConnectionOption);

        DeleteServerConnectionProcessor deleteServerConnectionProcessor = new DeleteServerConnectionProcessor(
                serverConnectionName);
        deleteServerConnectionProcessor.setOutputFormat(getOutputFormat());
        deleteServerConnectionProcessor.deleteConnection();
    }

}
