/*
 * Round-trips ServerConnectionSettings through toXml and fromXml without a broker. user.home
 * points at a JUnit temporary directory for this class, so any path derived from it lands there.
 * One test checks that stored passwords and the private key do not appear as given in the XML yet
 * read back intact; the other that a per-topic message decoder survives when it is the topic's
 * only setting.
 */
package com.talribex.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.talribex.enums.BrokerSecurityType;
import com.talribex.enums.ClusterVersion;
import com.talribex.model.ServerConnection;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerConnectionSettingsTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void useTempHome() {
        System.setProperty("user.home", home.toString());
    }

    @Test
    void storedPasswordsReadBackAfterSaveAndLoadButAreNotKeptInClear() throws Exception {
        ServerConnectionSettings settings = new ServerConnectionSettings();
        // The trust store password, key store password and private key are the three secrets; the
        // key store password holds a space and ü, so the round trip must keep non-ASCII text.
        settings.getServerConnections().add(new ServerConnection(ClusterVersion.LATEST, null, 1L, "ssl", "", null, "/",
                BrokerSecurityType.SSL, "/t.jks", "trust-pw", "/k.jks", "key pw ü", "private-key", "127.0.0.1:9093",
                true, "", "", "", ""));
        String xml = settings.toXml();
        // Only the prefix "key pw" is searched, so neither the ASCII part of that password nor the
        // others may appear.
        assertFalse(xml.contains("trust-pw") || xml.contains("key pw") || xml.contains("private-key"));

        ServerConnectionSettings loaded = new ServerConnectionSettings();
        loaded.fromXml(xml);
        ServerConnection conn = loaded.findConnection("ssl");
        assertEquals("trust-pw", conn.getTrustStorePassword());
        assertEquals("key pw ü", conn.getKeyStorePassword());
        assertEquals("private-key", conn.getKeyStorePrivatekey());
    }

    @Test
    void aTopicWhoseOnlySettingIsAValueDecoderKeepsItAfterSaveAndLoad() throws Exception {
        ServerConnectionSettings settings = new ServerConnectionSettings();
        ServerConnection conn = new ServerConnection(ClusterVersion.LATEST, null, 2L, "decoder", "", null, "/",
                BrokerSecurityType.PLAINTEXT, "", "", "", "", "", "127.0.0.1:9092", true, "", "", "", "");
        // The decoder for topic "t" comes from Environment's registered "byte_array" decoder and
        // is the topic's only setting.
        conn.getMessageDecoders().put("t", Environment.getEnv().findDecoder("byte_array"));
        settings.getServerConnections().add(conn);

        ServerConnectionSettings loaded = new ServerConnectionSettings();
        loaded.fromXml(settings.toXml());
        // Decoders are compared by their key(), not by instance.
        assertEquals("byte_array", loaded.findConnection("decoder").getMessageDecoders().get("t").key());
    }
}
