package com.talribex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.talribex.common.Environment;
import com.talribex.common.SchemaRegistry;
import com.talribex.common.servergroup.ServerGroupManager;
import com.talribex.enums.BrokerSecurityType;
import com.talribex.enums.ClusterVersion;
import com.talribex.enums.SchemaRegistryCompatibilityLevel;
import com.talribex.enums.SchemaRegistryMode;
import com.talribex.model.ConsumerOffset;
import com.talribex.model.Quota;
import com.talribex.model.ServerConnection;

import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.schemaregistry.SchemaRegistryServer;

/**
 * The window's group, quota and schema registry jobs through the classes its dialogs and panels
 * use, against the local hosts.
 */
class WindowServicesTest {

    /**
     * Static, so JUnit creates it before the static setup method runs.
     */
    @TempDir
    static Path home;

    @BeforeAll
    static void useTempHome() {
        // Must be set before loadSettings, which runs next against the temporary home.
        System.setProperty("user.home", home.toString());
        Environment.getEnv().loadSettings();
    }

    @Test
    void editedGroupOffsetAndQuotaReachTheBroker() throws Exception {
        ServerConnection conn = new ServerConnection(ClusterVersion.LATEST, null, ServerGroupManager.ROOT_ID, "gui3-test", "", null, "/",
                BrokerSecurityType.PLAINTEXT, "", "", "", "", "", "127.0.0.1:9092", false, "", "", "", "");
        conn.connect();
        // The time suffix keeps each run's topic and group names unique. The group id reuses this
        // name, so findConsumer(name) finds the group.
        String name = "gui3-t-" + System.currentTimeMillis();
        conn.createTopic(name, 1, (short) 1, Map.of());
        // One map serves both the producer and the consumer.
        Map<String, Object> props = Map.of("bootstrap.servers", "127.0.0.1:9092", "group.id", name, "auto.offset.reset", "earliest",
                "key.serializer", StringSerializer.class, "value.serializer", StringSerializer.class,
                "key.deserializer", StringDeserializer.class, "value.deserializer", StringDeserializer.class);
        try (KafkaProducer<String, String> producer = new KafkaProducer<>(props)) {
            for (int i = 0; i < 3; i++) {
                // Waiting on each send means all three records are stored before the consumer
                // starts.
                producer.send(new ProducerRecord<>(name, "v" + i)).get();
            }
        }
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(props)) {
            consumer.subscribe(List.of(name));
            // One poll may return fewer than three records, so the loop counts until it has all of
            // them.
            for (int n = 0; n < 3; ) {
                n += consumer.poll(Duration.ofSeconds(1)).count();
            }
            // Commits position 3, giving the group a stored offset to find.
            consumer.commitSync();
        }
        ConsumerOffset offset = conn.findConsumer(name).getOffsets(true).get(0);
        // With the end offset at 3, moving the group to 1 leaves a lag of 3 - 1 = 2.
        offset.update(1);
        assertEquals(Long.valueOf(2), conn.findConsumer(name).getOffsets(true).get(0).getLag());
        conn.findConsumer(name).delete();
        conn.findTopic(name, true).delete();

        String user = "gui3-q-" + System.currentTimeMillis();
        conn.addQuota(new Quota(user, "", "", 1024.0, null, null, null, null));
        // Same user again: the assertion expects this 4096 to replace the earlier 1024.
        conn.addQuota(new Quota(user, "", "", 4096.0, null, null, null, null));
        Quota quota = conn.getQuotas(true).stream().filter(q -> user.equals(q.getUser())).findFirst().orElseThrow();
        assertEquals(Double.valueOf(4096), quota.getProduceRate());
        conn.deleteQuota(quota);
        assertFalse(conn.getQuotas(true).stream().anyMatch(q -> user.equals(q.getUser())));
    }

    @Test
    void registryConfigTabShowsTheRegistryItIsOpenedFor() throws Exception {
        SchemaRegistryServer first = new SchemaRegistryServer(0, null);
        SchemaRegistryServer second = new SchemaRegistryServer(0, null);
        try {
            SchemaRegistry shown = new SchemaRegistry();
            shown.setEndpoint("http://127.0.0.1:" + first.getPort());
            shown.connect();
            SchemaRegistry opened = new SchemaRegistry();
            opened.setEndpoint("http://127.0.0.1:" + second.getPort());
            opened.connect();
            // Only the second registry is changed, so FULL can only come from it.
            opened.updateConfig(SchemaRegistryMode.READONLY, SchemaRegistryCompatibilityLevel.FULL);

            SchemaRegistryContentPanel panel = new SchemaRegistryContentPanel(null, null);
            panel.setServer(shown, SchemaRegistryContentPanel.PROPERTIES);
            // The panel first shows the unchanged registry, then is reopened on the changed one,
            // so FULL proves the config tab follows the registry it was opened for.
            panel.setServer(opened, SchemaRegistryContentPanel.CONFIG);
            assertEquals(SchemaRegistryCompatibilityLevel.FULL, panel.configPanel.compatibilityField.getSelectedItem());
        } finally {
            first.stop();
            second.stop();
        }
    }
}
