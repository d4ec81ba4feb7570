package com.talribex.ui.serverexport;

import com.talribex.common.SchemaRegistry;
import com.talribex.common.servergroup.ServerGroup;
import com.talribex.enums.BrokerSecurityType;
import com.talribex.enums.ClusterVersion;
import com.talribex.model.ServerConnection;

/**
 * The settings of one server connection as written to and read from a connection export file,
 * including the attributes of its schema registry.
 */
public class ServerConnectionExport
{
    private String name;
    private String group;
    private Long groupId;
    private String host;
    private String port;
    private String chroot;
    private String trustStoreLocation;
    private String trustStorePassword;
    private String keyStoreLocation;
    private String keyStorePassword;
    private String keyStorePrivatekey;
    private String bootstrapServers;
    private Boolean validateSslEndpointHostname;
    private String saslMechanism;
    private String saslCallback;
    private String saslEndpoint;
    private String jaasConfig;
    private ClusterVersion version;
    private BrokerSecurityType brokerSecurityType;
    private String schemaRegistry;
    private String schemaRegistryBasicAuth;
    private String schemaRegistrySSLTruststoreLocation;
    private String schemaRegistrySSLTruststorePassword;
    private String schemaRegistrySSLKeystoreLocation;
    private String schemaRegistrySSLKeystorePassword;
    private String schemaRegistrySSLKeystorePrivateKey;

    /**
     * Takes the values of an existing connection. The registry basic auth is key:secret, the form
     * SchemaRegistry.setFromBasicAuth reads back; a connection without a registry leaves the
     * registry values null.
     */
    public ServerConnectionExport(ServerConnection c)
    {
        ServerGroup serverGroup = c.getServerGroup();
        SchemaRegistry registry = c.getSchemaRegistry();

        this.name = c.getName();
        this.group = (null == serverGroup) ? null : serverGroup.getName();
        this.groupId = c.getServerGroupId();
        this.host = c.getHost();
        this.port = (null == c.getPort()) ? "" : c.getPort().toString();
        this.chroot = c.getChroot();
        this.trustStoreLocation = c.getTrustStoreLocation();
        this.trustStorePassword = c.getTrustStorePassword();
        this.keyStoreLocation = c.getKeyStoreLocation();
        this.keyStorePassword = c.getKeyStorePassword();
        this.keyStorePrivatekey = c.getKeyStorePrivatekey();
        this.bootstrapServers = c.getBootstrapServers();
        this.validateSslEndpointHostname = c.getValidateSslEndpointHostname();
        this.saslMechanism = c.getSaslMechanism();
        this.saslCallback = c.getSaslCallback();
        this.saslEndpoint = c.getSaslEndpointToken();
        this.jaasConfig = c.getJaasConfig();
        this.version = c.getVersion();
        this.brokerSecurityType = c.getBrokerSecurityType();

        if (null != registry)
        {
            this.schemaRegistry = registry.getEndpoint();
            if (null != registry.getKey())
            {
                this.schemaRegistryBasicAuth = registry.getKey() + ":" + (null == registry.getSecret() ? "" : registry.getSecret());
            }
            this.schemaRegistrySSLTruststoreLocation = registry.getTruststoreLocation();
            this.schemaRegistrySSLTruststorePassword = registry.getTruststorePassword();
            this.schemaRegistrySSLKeystoreLocation = registry.getKeystoreLocation();
            this.schemaRegistrySSLKeystorePassword = registry.getKeystorePassword();
            this.schemaRegistrySSLKeystorePrivateKey = registry.getKeystorePrivateKey();
        }
    }

    public ServerConnectionExport(String name, String group, Long groupId, String host, String port, String chroot,
                                  String trustStoreLocation, String trustStorePassword, String keyStoreLocation,
                                  String keyStorePassword, String keyStorePrivatekey, String bootstrapServers,
                                  Boolean validateSslEndpointHostname, String saslMechanism, String saslCallback,
                                  String saslEndpoint, String jaasConfig, ClusterVersion version, BrokerSecurityType brokerSecurityType,
                                  String schemaRegistry, String schemaRegistryBasicAuth, String schemaRegistrySSLTruststoreLocation,
                                  String schemaRegistrySSLTruststorePassword, String schemaRegistrySSLKeystoreLocation,
                                  String schemaRegistrySSLKeystorePassword, String schemaRegistrySSLKeystorePrivateKey)
    {
        this.name = name;
        this.group = group;
        this.groupId = groupId;
        this.host = host;
        this.port = port;
        this.chroot = chroot;
        this.trustStoreLocation = trustStoreLocation;
        this.trustStorePassword = trustStorePassword;
        this.keyStoreLocation = keyStoreLocation;
        this.keyStorePassword = keyStorePassword;
        this.keyStorePrivatekey = keyStorePrivatekey;
        this.bootstrapServers = bootstrapServers;
        this.validateSslEndpointHostname = validateSslEndpointHostname;
        this.saslMechanism = saslMechanism;
        this.saslCallback = saslCallback;
        this.saslEndpoint = saslEndpoint;
        this.jaasConfig = jaasConfig;
        this.version = version;
        this.brokerSecurityType = brokerSecurityType;
        this.schemaRegistry = schemaRegistry;
        this.schemaRegistryBasicAuth = schemaRegistryBasicAuth;
        this.schemaRegistrySSLTruststoreLocation = schemaRegistrySSLTruststoreLocation;
        this.schemaRegistrySSLTruststorePassword = schemaRegistrySSLTruststorePassword;
        this.schemaRegistrySSLKeystoreLocation = schemaRegistrySSLKeystoreLocation;
        this.schemaRegistrySSLKeystorePassword = schemaRegistrySSLKeystorePassword;
        this.schemaRegistrySSLKeystorePrivateKey = schemaRegistrySSLKeystorePrivateKey;
    }

    public String getName() { return name; }
    public String getGroup() { return group; }
    public Long getGroupId() { return groupId; }
    public String getHost() { return host; }
    public String getPort() { return port; }
    public String getChroot() { return chroot; }
    public String getTrustStoreLocation() { return trustStoreLocation; }
    public String getTrustStorePassword() { return trustStorePassword; }
    public String getKeyStoreLocation() { return keyStoreLocation; }
    public String getKeyStorePassword() { return keyStorePassword; }
    public String getKeyStorePrivatekey() { return keyStorePrivatekey; }
    public String getBootstrapServers() { return bootstrapServers; }
    public Boolean getValidateSslEndpointHostname() { return validateSslEndpointHostname; }
    public String getSaslMechanism() { return saslMechanism; }
    public String getSaslCallback() { return saslCallback; }
    public String getSaslEndpoint() { return saslEndpoint; }
    public String getJaasConfig() { return jaasConfig; }
    public ClusterVersion getVersion() { return version; }
    public BrokerSecurityType getBrokerSecurityType() { return brokerSecurityType; }
    public String getSchemaRegistry() { return schemaRegistry; }
    public String getSchemaRegistryBasicAuth() { return schemaRegistryBasicAuth; }
    public String getSchemaRegistrySSLTruststoreLocation() { return schemaRegistrySSLTruststoreLocation; }
    public String getSchemaRegistrySSLTruststorePassword() { return schemaRegistrySSLTruststorePassword; }
    public String getSchemaRegistrySSLKeystoreLocation() { return schemaRegistrySSLKeystoreLocation; }
    public String getSchemaRegistrySSLKeystorePassword() { return schemaRegistrySSLKeystorePassword; }
    public String getSchemaRegistrySSLKeystorePrivateKey() { return schemaRegistrySSLKeystorePrivateKey; }
}
