/*
 * Prints the server connections held in the environment's settings, one text line or record per
 * connection with name, version, security type and bootstrap servers. It reads settings only and
 * does not call connect.
 */
package com.talribex.commandline.listserverconnections;

import com.talribex.commandline.BaseProcessor;
import com.talribex.common.Environment;
import com.talribex.model.ServerConnection;

import java.util.List;

public class ListServerConnectionsProcessor extends BaseProcessor {
    Environment env = Environment.getEnv();

    ListServerConnectionsProcessor() {
        // No single server connection applies here, so null is passed to the base processor.
        super(null);
    }

    void listConnections() {
        try {
            List<ServerConnection> connections = env.getServerConnectionSettings().getServerConnections();
            // An empty list prints a notice, and the loop then runs zero times, so nothing else is
            // printed.
            if(connections.isEmpty()) {
                printOutputKey("commandline_no_server_connections");
            }
            for(ServerConnection connection : connections) {
                if(outputFormat.isText()) {
                    printOutputKey("commandline_server_connection_summary",
                        connection.getName(), connection.getVersion(), connection.getBrokerSecurityType(), connection.getBootstrapServers());
                } else {
                    printRecord("name", connection.getName(),
                        "version", connection.getVersion(),
                        "security", connection.getBrokerSecurityType(),
                        "bootstrapServers", connection.getBootstrapServers());
                }
            }
        } catch(Exception e) {
            printError(e.getMessage());
        }
    }

}
