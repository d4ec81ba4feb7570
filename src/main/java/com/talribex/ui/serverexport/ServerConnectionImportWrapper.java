/*
 * Holds one connection read back from an export file, plus a flag saying whether it should be
 * imported, and sorts such entries by connection name. The constructor passes every connection
 * field to the parent unchanged. Only the import flag is kept here, read and changed through
 * isImport and setImport.
 */
package com.talribex.ui.serverexport;

import com.talribex.enums.BrokerSecurityType;
import com.talribex.enums.ClusterVersion;

public class ServerConnectionImportWrapper extends ServerConnectionExport implements Comparable<ServerConnectionImportWrapper>
{
    private boolean imp;

    /**
     * The parameter order matches the parent's field-by-field constructor, with imp added last.
     * Many neighbouring parameters are Strings, so swapping two of them would still compile but
     * would put values into the wrong fields.
     */
    public ServerConnectionImportWrapper(String name, String group, Long groupId, String host, String port, String chroot,
                                         String trustStoreLocation, String trustStorePassword, String keyStoreLocation,
                                         String keyStorePassword, String keyStorePrivatekey, String bootstrapServers,
                                         Boolean validateSslEndpointHostname, String saslMechanism, String saslCallback,
                                         String saslEndpoint, String jaasConfig, ClusterVersion version, BrokerSecurityType brokerSecurityType,
                                         String schemaRegistry, String schemaRegistryBasicAuth, String schemaRegistryTruststoreLocation,
                                         String schemaRegistryTruststorePassword, String schemaRegistryKeystoreLocation,
                                         String schemaRegistryKeystorePassword, String schemaRegistryKeystorePrivateKey, boolean imp)
    {
        super(name, group, groupId, host, port, chroot, trustStoreLocation, trustStorePassword,
                keyStoreLocation, keyStorePassword, keyStorePrivatekey, bootstrapServers,
                validateSslEndpointHostname, saslMechanism, saslCallback, saslEndpoint, jaasConfig,
                version, brokerSecurityType, schemaRegistry, schemaRegistryBasicAuth,
                schemaRegistryTruststoreLocation,
                schemaRegistryTruststorePassword, schemaRegistryKeystoreLocation, schemaRegistryKeystorePassword, schemaRegistryKeystorePrivateKey);
        // The import flag is set from the caller, not from the file contents.
        this.imp = imp;
    }

    public boolean isImport()
    {
        return imp;
    }

    public void setImport(boolean imp)
    {
        this.imp = imp;
    }

    @Override
    public int compareTo(ServerConnectionImportWrapper other)
    {
        // Entries with the same name compare as equal. As with export rows, the comparison is
        // case-sensitive.
        return getName().compareTo(other.getName());
    }

}
