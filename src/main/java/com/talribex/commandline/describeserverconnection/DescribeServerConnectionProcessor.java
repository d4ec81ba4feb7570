/*
 * Connects to a server connection and prints its settings, SASL and ZooKeeper details, then one
 * entry per broker, either as text lines from message keys or as keyed records depending on the
 * output format. Before printing, JAAS passwords are masked and blank strings and nulls become
 * empty strings. ZooKeeper fields are blanked when the connection runs without ZooKeeper. Any
 * exception ends the output with an error message.
 */
package com.talribex.commandline.describeserverconnection;

import com.talribex.commandline.BaseProcessor;
import com.talribex.common.StringUtils;
import com.talribex.model.Broker;

import java.util.List;
import java.util.regex.Pattern;

public class DescribeServerConnectionProcessor extends BaseProcessor {

    /**
     * Matches "password =" in any case, followed by a double-quoted, single-quoted or bare value
     * that ends at whitespace or a semicolon. Group 1 keeps the key and the equals sign.
     */
    private static final Pattern JAAS_PASSWORD_PATTERN = Pattern.compile("(?i)(password\\s*=\\s*)(\"[^\"]*\"|'[^']*'|[^\\s;]+)");

    /** constructor */
    DescribeServerConnectionProcessor(String serverConnectionName) {
        super(serverConnectionName);
    }

    /** describe the connection and its brokers */
    void describeConnection() {
        try {
            connect();

            if (outputFormat.isText()) {
                printOutputKey("commandline_server_connection_detail", conn.getName(), conn.getVersion(),
                        conn.getBrokerSecurityType(), conn.getBootstrapServers());
                printOutputKey("commandline_server_connection_security_detail", conn.getTrustStoreLocation(),
                        conn.getKeyStoreLocation(), conn.getValidateSslEndpointHostname());
                printOutputKey("commandline_server_connection_sasl_detail", conn.getSaslMechanism(), conn.getSaslCallback(),
                        conn.getSaslEndpointToken(), maskJaasConfig(conn.getJaasConfig()));
                printOutputKey("commandline_server_connection_zookeeper_detail", zookeeperHost(), zookeeperPort(),
                        zookeeperChroot());
                printOutputKey("commandline_server_connection_brokers");
            }
            else {
                // Record output passes optional strings through value, so blanks and nulls appear
                // as empty strings, whereas the text lines print these getters as returned.
                printRecord("type", "connection", "name", conn.getName(), "version", conn.getVersion(), "security",
                        conn.getBrokerSecurityType(), "bootstrapServers", conn.getBootstrapServers(), "truststoreLocation",
                        value(conn.getTrustStoreLocation()), "keystoreLocation", value(conn.getKeyStoreLocation()),
                        "validateSslEndpointHostname", conn.getValidateSslEndpointHostname(), "saslMechanism",
                        value(conn.getSaslMechanism()), "saslCallbackHandlerClass", value(conn.getSaslCallback()),
                        "saslEndpointToken", value(conn.getSaslEndpointToken()), "jaasConfig", maskJaasConfig(conn.getJaasConfig()),
                        "zookeeperHost", zookeeperHost(), "zookeeperPort", zookeeperPort(), "zookeeperChroot", zookeeperChroot());
            }

            // getBrokers is called with false, and each broker then produces one text line or one
            // record of type broker.
            List<Broker> brokers = conn.getBrokers(false);
            for (Broker broker : brokers) {
                if (outputFormat.isText()) {
                    printOutputKey("commandline_server_connection_broker_detail", broker.getId(), broker.getHost(), broker.getPort(),
                            broker.getRack(), broker.isController(), broker.getLeaderCount(), broker.getReplicaCount());
                }
                else {
                    printRecord("type", "broker", "id", broker.getId(), "host", broker.getHost(), "port", broker.getPort(), "rack",
                            value(broker.getRack()), "controller", broker.isController(), "leaderCount", value(broker.getLeaderCount()),
                            "replicaCount", value(broker.getReplicaCount()));
                }
            }
        }
        catch (Exception e) {
            printError(e.getMessage());
        }
    }

    /**
     * In no-ZooKeeper mode the host, port and chroot are reported as empty strings whatever values
     * are stored.
     */
    private String zookeeperHost() {
        return conn.noZookeeperMode() ? "" : value(conn.getHost());
    }

    private Object zookeeperPort() {
        return conn.noZookeeperMode() ? "" : value(conn.getPort());
    }

    private String zookeeperChroot() {
        return conn.noZookeeperMode() ? "" : value(conn.getChroot());
    }

    /** replaces every password value in the JAAS config with asterisks */
    private String maskJaasConfig(String jaasConfig) {
        // A blank or whitespace-only config yields an empty string without running the pattern.
        if (StringUtils.allWhitespace(jaasConfig))
            return "";
        // Group 1 is kept and the value becomes a double-quoted mask, so password='abc'; turns
        // into password="********"; with the quoting style made uniform.
        return JAAS_PASSWORD_PATTERN.matcher(jaasConfig).replaceAll("$1\"********\"");
    }

    /**
     * Whitespace-only strings become empty; the Object overload below blanks only nulls, and the
     * argument's static type decides which overload runs.
     */
    private String value(String value) {
        return StringUtils.allWhitespace(value) ? "" : value;
    }

    private Object value(Object value) {
        return value == null ? "" : value;
    }

}
