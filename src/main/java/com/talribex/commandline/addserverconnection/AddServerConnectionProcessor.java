/*
 * Checks and saves one server connection built from command-line values, then can test it. The
 * constructor stores the raw strings and lists every ClusterVersion and BrokerSecurityType
 * constant. addConnection turns the version and security strings into enum constants by a
 * case-insensitive search, giving null when nothing matches. It then runs checkRequirements, which
 * throws on the first rule broken. If all checks pass, it builds a ServerConnection and adds it to
 * the environment's connection settings. It reports success, and connects when asked, only if
 * looking up the name returns that same object. Any exception along the way becomes a printed
 * error message.
 */
package com.talribex.commandline.addserverconnection;

import com.talribex.commandline.BaseProcessor;
import com.talribex.common.Environment;
import com.talribex.common.FileUtils;
import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.enums.BrokerSecurityType;
import com.talribex.enums.ClusterVersion;
import com.talribex.model.ServerConnection;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/***************************************************************************************
**
**                ======================================================
**                               OFFSET EXPLORER
**                ======================================================
**
** Process command line addserverconnection request
**
************************************************************************************* */
public class AddServerConnectionProcessor extends BaseProcessor
{
    protected String serverConnectionName;
    protected String version;
    protected String zookeeperHost;
    protected Long zookeeperPort;
    protected String chroot;
    protected String security;
    protected String bootstrapServers;
    protected String saslMechanism;
    protected String jaasConfig;
    protected String truststoreLocation;
    protected String truststorePassword;
    protected String keystoreLocation;
    protected String keystorePassword;
    protected String keystorePrivateKey;

    /**
     * Filled from ClusterVersion.values() in the constructor, so the search order matches the
     * enum's declaration order.
     */
    protected List<ClusterVersion> versions;
    /**
     * Filled from BrokerSecurityType.values(); getBrokerSecurityType returns the first constant in
     * this order whose config value matches.
     */
    protected List<BrokerSecurityType> securityTypes;
    protected boolean validateSslEndpointHostname;
    protected String saslCallbackHandlerClass;
    /**
     * Holds the constructor's saslEndpointToken argument; it is passed to ServerConnection right
     * after saslCallbackHandlerClass.
     */
    protected String saslTokenEndpoint;
    protected boolean testConnection;


    /**
     * Constructs a add server connection processor.
     *
     * @param serverConnectionName  the name of the new connection
     * @param version               the cluster version of the new connection
     * @param zookeeperHost         the zookeeper host
     * @param zookeeperPort         the zookeeper port
     * @param chroot                the chroot
     * @param security              the security to use (plaintext, ssl, sasl etc)
     * @param bootstrapServers      the bootstrap servers of the new broker
     */
    public AddServerConnectionProcessor(String serverConnectionName,
                                        String version,
                                        String zookeeperHost,
                                        Long zookeeperPort,
                                        String chroot,
                                        String security,
                                        String bootstrapServers,
                                        String saslMechanism,
                                        String saslCallbackHandlerClass,
                                        String saslEndpointToken,
                                        String jaasConfig,
                                        String truststoreLocation,
                                        String truststorePassword,
                                        String keystoreLocation,
                                        String keystorePassword,
                                        String keystorePrivateKey,
                                        boolean validateSslEndpointHostname,
                                        boolean testConnection)
    {
        // The name is passed to the base class and also kept here, where checkRequirements uses it
        // for the length check and addConnection uses it for the lookup after the add.
        super(serverConnectionName);
        this.serverConnectionName = serverConnectionName;
        this.version = version;
        this.zookeeperHost = zookeeperHost;
        this.zookeeperPort = zookeeperPort;
        this.chroot = chroot;
        this.security = security;
        this.bootstrapServers = bootstrapServers;
        this.saslMechanism = saslMechanism;
        this.saslCallbackHandlerClass = saslCallbackHandlerClass;
        this.saslTokenEndpoint = saslEndpointToken;
        this.jaasConfig = jaasConfig;
        this.truststoreLocation = truststoreLocation;
        this.truststorePassword = truststorePassword;
        this.keystoreLocation = keystoreLocation;
        this.keystorePassword = keystorePassword;
        this.keystorePrivateKey = keystorePrivateKey;
        this.validateSslEndpointHostname = validateSslEndpointHostname;
        this.versions = Arrays.asList(ClusterVersion.values());
        this.securityTypes = Arrays.asList(BrokerSecurityType.values());
        this.testConnection = testConnection;
    }

    /**
     * Add the server connection and, if requested, test connecting to it.
     */
    void addConnection()
    {
        // Each failure below, whether an unknown enum value, a broken rule, a failure while adding
        // or a failed connect, ends up in the single catch, which prints only the exception
        // message.
        try
        {
            // Find matching broker version and security
            ClusterVersion clusterVersion = getClusterVersion();
            // Resolved before any check so that checkRequirements can reject a null result before
            // calling isSSL on it.
            BrokerSecurityType brokerSecurityType = getBrokerSecurityType();

            checkRequirements(clusterVersion, brokerSecurityType);

            // Create the new connection
            long serverGroupId = 1;
            ServerConnection newConnection = new ServerConnection(clusterVersion,null,serverGroupId,
                    serverConnectionName,zookeeperHost, zookeeperPort,chroot,brokerSecurityType,
                    truststoreLocation,truststorePassword,keystoreLocation,keystorePassword,
                    keystorePrivateKey,bootstrapServers,validateSslEndpointHostname,saslMechanism,
                    saslCallbackHandlerClass,saslTokenEndpoint,jaasConfig);

            Environment env = Environment.getEnv();
            env.getServerConnectionSettings().addConnection(newConnection);

            // Check it was added
            if (env.getServerConnectionSettings().findConnection(serverConnectionName) == newConnection)
            {
                printOutputKey("commandline_server_connection_added");

                if (testConnection)
                {
                    // Runs only after the add has been confirmed; if connect throws, the "added"
                    // message has already been printed and the catch then prints the error, so no
                    // "connected" message appears.
                    connect();
                    printOutputKey("commandline_server_connection_connected");
                }
            }
        }
        catch (Exception e)
        {
            printError(e.getMessage());
        }
    }

    void checkRequirements(ClusterVersion clusterVersion, BrokerSecurityType brokerSecurityType) throws Exception
    {
        // Null checks come first because later steps call methods on brokerSecurityType and would
        // otherwise throw a NullPointerException with no useful message.
        if (clusterVersion == null)
        {
            throw new Exception(I18NHelper.getUIString("commandline_invalid_kafka_version"));
        }

        if (brokerSecurityType == null)
        {
            throw new Exception(I18NHelper.getUIString("commandline_invalid_security_type"));
        }

        // A name of 256 characters fails; 255 is allowed.
        if (serverConnectionName.length() > 255)
        {
            throw new Exception(I18NHelper.getUIString("commandline_serverconnection_name_too_long"));
        }

        // Bootstrap servers are required for every security type; the handler turns a missing
        // option into "", which this check is meant to reject.
        if (StringUtils.allWhitespace(bootstrapServers))
        {
            throw new Exception(I18NHelper.getUIString("addserverconnectiondialog_missing_bootstrapservers"));
        }

        // Port and host length are checked only when a zookeeper host is given; with host "" even
        // port 0 passes.
        if (!zookeeperHost.isEmpty())
        {
            // A null port and any value from 1 to 999999 inclusive pass; 0, negative numbers and
            // 1000000 fail.
            if (zookeeperPort == null || zookeeperPort < 1 || zookeeperPort > 999999)
            {
                throw new Exception(I18NHelper.getUIString("addserverconnectiondialog_missing_port"));
            }

            // A host longer than 255 characters is reported with the "missing host" message key.
            if (zookeeperHost.length() > 255)
            {
                throw new Exception(I18NHelper.getUIString("addserverconnectiondialog_missing_host"));
            }
        }

        if (!chroot.startsWith("/"))
        {
            throw new Exception(I18NHelper.getUIString("addserverconnectiondialog_invalid_chroot"));
        }

        // Store checks apply only to SSL security types; for others, store paths and passwords are
        // accepted without checking.
        if (brokerSecurityType.isSSL())
        {
            // A truststore password without a truststore location is an error; a location without
            // a password is allowed.
            if (truststoreLocation.isEmpty() && !truststorePassword.isEmpty())
            {
                throw I18NHelper.createException("broker_security_panel_no_truststore");
            }

            if (!truststoreLocation.isEmpty())
            {
                Path path = Paths.get(truststoreLocation);

                if (!Files.exists(path))
                {
                    throw I18NHelper.createException("broker_security_panel_truststore_not_present");
                }
                
                // The store must open with the given password; a null result from detectStoreType
                // means the file exists but could not be read as a store.
                if (null == FileUtils.detectStoreType(path.toString(), truststorePassword, "Kafka truststore"))
                {
                    throw I18NHelper.createException("broker_security_panel_truststore_cant_open");
                }
            }

            // The keystore has two orphan checks, one for the password and one for the private
            // key; each fails when the keystore location is empty.
            if (keystoreLocation.isEmpty() && !keystorePassword.isEmpty())
            {
                throw I18NHelper.createException("broker_security_panel_no_keystore");
            }
    
            if (keystoreLocation.isEmpty() && !keystorePrivateKey.isEmpty())
            {
                throw I18NHelper.createException("broker_security_panel_no_keystore2");
            }

            if (!keystoreLocation.isEmpty())
            {
                Path path = Paths.get(keystoreLocation);

                if (!Files.exists(path))
                {
                    throw I18NHelper.createException("broker_security_panel_keystore_not_present");
                }
                
                // Same rule as the truststore: the file must exist and detectStoreType must return
                // a type for it using keystorePassword.
                if (null == FileUtils.detectStoreType(path.toString(), keystorePassword, "Kafka  keystore"))
                {
                    throw I18NHelper.createException("broker_security_panel_keystore_cant_open");
                }
            }
        }
    }

    BrokerSecurityType getBrokerSecurityType()
    {
        // Case-insensitive and first match wins; for example, if security is "SSL" and a
        // constant's config value is "ssl", that constant is returned. An unmatched or null
        // security gives null.
        return securityTypes.stream()
                .filter(brokerSecurityType -> brokerSecurityType.getConfigValue().equalsIgnoreCase(security))
                .findFirst()
                .orElse(null);
    }

    ClusterVersion getClusterVersion()
    {
        // Compares the user's string with each constant's toString without regard to case, so the
        // handler's default, LATEST.toString(), resolves to the first constant that has that
        // string form.
        return versions.stream()
                .filter(ver -> ver.toString().equalsIgnoreCase(version))
                .findFirst()
                .orElse(null);
    }
}
