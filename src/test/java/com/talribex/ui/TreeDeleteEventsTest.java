package com.talribex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talribex.common.Environment;
import com.talribex.common.EnvironmentChangeAdapter;
import com.talribex.common.servergroup.ServerGroupManager;
import com.talribex.enums.BrokerSecurityType;
import com.talribex.enums.ClusterVersion;
import com.talribex.model.Consumer;
import com.talribex.model.ServerConnection;
import com.talribex.model.ShareGroup;

import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.consumer.KafkaShareConsumer;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A group deleted from the tree's pop-up or the consumer's Properties panel leaves the tree through
 * the deleted event that the reload after the delete fires, as the list panel's refresh does.
 */
class TreeDeleteEventsTest {

    @TempDir
    static Path home;

    @Test
    void reloadAfterGroupDeleteFiresTheDeletedEvents() throws Exception {
        System.setProperty("user.home", home.toString());
        Environment.getEnv().loadSettings();
        ServerConnection conn = new ServerConnection(ClusterVersion.LATEST, null, ServerGroupManager.ROOT_ID, "gui4-test", "", null, "/",
                BrokerSecurityType.PLAINTEXT, "", "", "", "", "", "127.0.0.1:9092", false, "", "", "", "");
        conn.connect();
        String name = "gui4-t-" + System.currentTimeMillis();
        conn.createTopic(name, 1, (short) 1, Map.of());
        Map<String, Object> props = Map.of("bootstrap.servers", "127.0.0.1:9092", "group.id", name,
                "key.deserializer", StringDeserializer.class, "value.deserializer", StringDeserializer.class);
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(props)) {
            consumer.assign(List.of(new TopicPartition(name, 0)));
            consumer.commitSync(Map.of(new TopicPartition(name, 0), new OffsetAndMetadata(0)));
        }
        Map<String, Object> shareProps = new HashMap<>(props);
        shareProps.put("group.id", name + "-share");
        try (KafkaShareConsumer<String, String> share = new KafkaShareConsumer<>(shareProps)) {
            share.subscribe(List.of(name));
            for (int i = 0; i < 3; i++) {
                share.poll(Duration.ofSeconds(1));
            }
        }
        Consumer consumer = conn.findConsumer(name);
        ShareGroup share = conn.getShareGroups(true).stream().filter(g -> (name + "-share").equals(g.getName())).findFirst().orElseThrow();
        List<String> deleted = new ArrayList<>();
        Environment.getEnv().addChangeListener(new EnvironmentChangeAdapter() {
            @Override
            public void consumerDeleted(Consumer temp) {
                deleted.add("consumer " + temp.getName());
            }

            @Override
            public void shareGroupDeleted(ShareGroup temp) {
                deleted.add(temp.getName());
            }
        });
        consumer.delete();
        share.delete();
        conn.getConsumers(true);
        conn.getShareGroups(true);
        assertEquals(List.of("consumer " + name, name + "-share"), deleted.stream().filter(d -> d.contains(name)).toList());
        conn.findTopic(name, true).delete();
    }
}
