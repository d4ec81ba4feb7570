/*
 * Removes a named server connection from the environment's stored connection settings and reports
 * success or failure through the output methods inherited from BaseProcessor.
 */
package com.talribex.commandline.deleteserverconnection;

import com.talribex.commandline.BaseProcessor;
import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.model.ServerConnection;

public class DeleteServerConnectionProcessor extends BaseProcessor {

    Environment env = Environment.getEnv();

    /** constructor */
    DeleteServerConnectionProcessor(String serverConnectionName) {
        super(serverConnectionName);
    }

    /** delete the connection */
    void deleteConnection() {
        try {
            ServerConnection conn = env.getServerConnectionSettings().findConnection(serverConnectionName);
            // An unknown name prints the invalid-connection error and removes nothing.
            if (conn != null) {
                env.getServerConnectionSettings().removeConnection(conn);
                printOutputKey("commandline_server_connection_deleted", serverConnectionName);
            }
            else {
                printError(I18NHelper.getUIString("commandline_invalid_serverconnection", serverConnectionName));
            }
        }
        catch (Exception e) {
            printError(e.getMessage());
        }
    }

}
