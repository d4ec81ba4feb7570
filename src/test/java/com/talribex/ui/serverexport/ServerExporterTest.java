/*
 * Writes two connections to XML with ServerExporter and reads them back, checking which fields
 * survive. These fields are the group name and id, port, security type, SASL mechanism, JAAS text,
 * cluster version and the hostname flag. It also checks that the schema registry endpoint and
 * basic auth are exported only for the wrapper asked to include them. The group "Prod" and the
 * registry "sr" are added to settings loaded from a temporary home.
 */
package com.talribex.ui.serverexport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talribex.common.Environment;
import com.talribex.common.SchemaRegistry;
import com.talribex.common.servergroup.ServerGroup;
import com.talribex.enums.BrokerSecurityType;
import com.talribex.enums.ClusterVersion;
import com.talribex.model.ServerConnection;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerExporterTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void useTempHome() {
        // Set here, while loadSettings is called in the test itself, before the group and registry
        // are added.
        System.setProperty("user.home", home.toString());
    }

    @Test
    void exportedConnectionsReadBackWithGroupAndRegistryOnlyWhereAsked() throws Exception {
        Environment env = Environment.getEnv();
        env.loadSettings();
        ServerGroup prod = env.getServerGroupManager().addGroup("Prod", env.getServerGroupManager().getRoot());
        SchemaRegistry registry = new SchemaRegistry();
        registry.setName("sr");
        registry.setEndpoint("http://127.0.0.1:8081");
        registry.setKey("user");
        // A secret containing a colon checks that reading the basic auth text back does not cut
        // the secret at that colon.
        registry.setSecret("pw:1");
        env.getRegistrySettings().addRegistry(registry);

        // "a" has a ZooKeeper port, SASL_SSL with PLAIN and a JAAS text. Its flag before those
        // SASL fields is false and is read back as false below.
        ServerConnection withRegistry = new ServerConnection(ClusterVersion.LATEST, null, prod.getId(), "a", "zk", 2181L, "/",
                BrokerSecurityType.SASL_SSL, "", "", "", "", "", "127.0.0.1:9092", false, "PLAIN", "", "", "jaas");
        withRegistry.setSchemaRegistryId(registry.getId());
        ServerConnection plain = new ServerConnection(ClusterVersion.LATEST, null, prod.getId(), "b", "", null, "/",
                BrokerSecurityType.PLAINTEXT, "", "", "", "", "", "127.0.0.1:9092", true, "", "", "", "");
        // "b" also has the registry id, but its wrapper below asks for no registry, so its
        // registry fields come back empty.
        plain.setSchemaRegistryId(registry.getId());

        // The second boolean is true for "a" and false for "b", and it decides whether the
        // registry is exported.
        String xml = ServerExporter.toXml(List.of(new ServerConnectionExportWrapper(withRegistry, true, true),
                new ServerConnectionExportWrapper(plain, true, false)));
        ServerExportComposite composite = ServerExporter.fromXml(xml);

        // Exports keep the input order: index 0 is "a" and index 1 is "b".
        ServerConnectionExport a = composite.getExports().get(0);
        // The port comes back as text, so 2181 is read as "2181".
        assertEquals(List.of("a", "Prod", "2181", "127.0.0.1:9092", "PLAIN", "jaas", "http://127.0.0.1:8081"),
                List.of(a.getName(), a.getGroup(), a.getPort(), a.getBootstrapServers(), a.getSaslMechanism(), a.getJaasConfig(), a.getSchemaRegistry()));
        assertEquals(List.of(BrokerSecurityType.SASL_SSL, ClusterVersion.LATEST, false),
                List.of(a.getBrokerSecurityType(), a.getVersion(), a.getValidateSslEndpointHostname()));
        // The import builds the registry from the basic auth text.
        SchemaRegistry imported = new SchemaRegistry();
        imported.setFromBasicAuth(a.getSchemaRegistryBasicAuth());
        assertEquals(List.of("user", "pw:1"), List.of(imported.getKey(), imported.getSecret()));

        ServerConnectionExport b = composite.getExports().get(1);
        // b's null port comes back as "", and its registry is "" because the export did not ask
        // for it.
        assertEquals(List.of("b", "", ""), List.of(b.getName(), b.getPort(), b.getSchemaRegistry()));
        // The group id in the export resolves to "Prod" through the group tree read from the XML.
        assertEquals("Prod", composite.getRoot().findDescendantById(a.getGroupId()).getName());
    }
}
