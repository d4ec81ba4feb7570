package com.talribex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.talribex.common.Environment;
import com.talribex.common.servergroup.ServerGroup;
import com.talribex.common.servergroup.ServerGroupManager;
import com.talribex.common.topicfolder.TopicFolder;
import com.talribex.enums.BrokerSecurityType;
import com.talribex.enums.ClusterVersion;
import com.talribex.model.Broker;
import com.talribex.model.Partition;
import com.talribex.model.ServerConnection;
import com.talribex.model.Topic;

import java.nio.file.Path;
import java.util.Map;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The window's server connection, broker and topic jobs through the classes its panels and
 * trees use, against the local broker.
 */
class WindowConnectionsTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void useTempHome() {
        // Comes before loadSettings, so saved groups and connections go to the temporary folder.
        System.setProperty("user.home", home.toString());
        Environment.getEnv().loadSettings();
    }

    /**
     * Adding the connection to the settings is what lets the group test see it again after the
     * save and reload.
     */
    private static ServerConnection connection(String name) throws Exception {
        ServerConnection conn = new ServerConnection(ClusterVersion.LATEST, null, ServerGroupManager.ROOT_ID, name, "", null, "/",
                BrokerSecurityType.PLAINTEXT, "", "", "", "", "", "127.0.0.1:9092", false, "", "", "", "");
        Environment.getEnv().getServerConnectionSettings().addConnection(conn);
        return conn;
    }

    @Test
    void groupsAndConnectionsComeBackOnTheNextStart() throws Exception {
        Environment env = Environment.getEnv();
        ServerGroupManager groups = env.getServerGroupManager();
        ServerGroup group = groups.addGroup("gui1-group", groups.getRoot());
        // The connection is moved into the group before the rename, so the reload must keep both
        // the move and the new name.
        groups.move(group, connection("gui1-conn"));
        group.setName("gui1-renamed");
        env.saveEnvironment();

        // groups is the manager fetched before this reload, and it is read again below to find the
        // reloaded group.
        env.loadSettings();
        // Built after the reload; column 0 of the group's first child is the connection's name.
        ServerTreeModel model = new ServerTreeModel();
        ServerGroup loaded = groups.getRoot().getChildGroups().stream()
                .filter(g -> g.getName().equals("gui1-renamed")).findFirst().orElseThrow();
        assertEquals("gui1-conn", model.getValueAt(model.getChild(loaded, 0), 0));
    }

    @Test
    void brokerAndTopicJobsReachTheBroker() throws Exception {
        ServerConnection conn = connection("gui1-broker");
        conn.connect();
        try {
            Broker broker = conn.getBrokers(true).get(0);
            // Holds when the single local broker is also the metadata quorum leader, as with one
            // combined node.
            assertEquals(broker.getId().intValue(), conn.getMetadataQuorum().getLeaderId());

            // The timestamp keeps topic names apart across runs against the same broker.
            String name = "gui1-test-" + System.currentTimeMillis();
            // 2 partitions, replication 1, and a retention of 3600000 ms (one hour), which is read
            // back from the topic's properties.
            conn.createTopic(name, 2, (short) 1, Map.of("retention.ms", "3600000"));
            Topic topic = conn.findTopic(name, true);
            assertEquals("3600000", topic.getProperties(true).stream()
                    .filter(p -> p.getName().equals("retention.ms")).findFirst().orElseThrow().getValue());

            TopicFolder folder = conn.addFolder(new TopicFolder("gui1folder", conn));
            topic.moveToFolder(folder);
            // A freshly built TopicTreeModel must show the moved topic as the folder's first
            // child.
            assertEquals(topic, new TopicTreeModel(conn).getChild(folder, 0));

            Partition partition = topic.getPartitions(true).get(0);
            // try-with-resources closes the producer. Each get() waits for the send, so all three
            // records are written before the deletion below.
            try (KafkaProducer<byte[], byte[]> producer = conn.getProducer()) {
                for (int i = 0; i < 3; i++) {
                    // Partition 0, no key, one-byte values 0, 1 and 2 at offsets 0, 1 and 2 of the
                    // new partition.
                    producer.send(new ProducerRecord<>(name, 0, null, new byte[] { (byte) i })).get();
                }
            }
            // Deleting before offset 2 removes offsets 0 and 1, so the partition's low watermark
            // becomes 2.
            assertEquals(2L, topic.deleteRecordsBefore(Map.of(partition, 2L)).get(0).getLowWatermark());

            topic.delete();
            assertNull(conn.findTopic(name, true));
        } finally {
            // In finally, so the connection is closed even when an assertion fails.
            conn.disconnect();
        }
    }
}
