/*
 * Checks a named server connection by calling connect and printing a connected message on success,
 * or the exception's message through printError when connecting fails.
 */
package com.talribex.commandline.testserverconnection;

import com.talribex.commandline.BaseProcessor;

public class TestServerConnectionProcessor extends BaseProcessor {
    TestServerConnectionProcessor(final String serverConnectionName) {
        super(serverConnectionName);
    }

    /**
     * Tests the server connection.
     */
    void testConnection() {
        try {
            this.connect();

            // Reached only when connect returns without throwing.
            this.printOutputKey("commandline_server_connection_connected");
        } catch (final Exception e) {
            this.printError(e.getMessage());
        }
    }
}
