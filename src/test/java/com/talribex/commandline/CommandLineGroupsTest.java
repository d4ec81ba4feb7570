package com.talribex.commandline;

import static com.talribex.commandline.CommandLineTopicsTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talribex.common.Environment;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.AlterConfigOp;
import org.apache.kafka.clients.admin.ConfigEntry;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.consumer.KafkaShareConsumer;
import org.apache.kafka.common.config.ConfigResource;
import org.apache.kafka.common.serialization.Serdes;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.streams.KafkaStreams;
import org.apache.kafka.streams.StreamsBuilder;
import org.apache.kafka.streams.StreamsConfig;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The consumer, share and streams group commands run through CommandHandler as MainApp runs them,
 * against the local broker 127.0.0.1:9092.
 */
class CommandLineGroupsTest {

    static final String CONN = "cli-groups";
    static final String SUFFIX = String.valueOf(System.currentTimeMillis());
    static final String TOPIC = "cli-topic-" + SUFFIX;

    /** Loads the settings as MainApp does, stores the connection and makes a topic with 3 messages on partition 0. */
    @BeforeAll
    static void connectionAndTopic() throws Exception {
        Environment env = Environment.getEnv();
        env.loadSettings();
        if (env.getServerConnectionSettings().findConnection(CONN) == null) {
            assertTrue(run("-addServerConnection", "-name", CONN, "-bootstrapServers", "127.0.0.1:9092").out().contains("added"));
        }
        assertEquals("Topic created", run("-addTopic", TOPIC, "-serverConnection", CONN, "-partitionCount", "2").out());
        for (int i = 0; i < 3; i++) {
            run("-addMessage", "-serverConnection", CONN, "-topic", TOPIC, "-value", "v" + i);
        }
    }

    static Properties props(String group) {
        Properties p = new Properties();
        p.put("bootstrap.servers", "127.0.0.1:9092");
        p.put("group.id", group);
        p.put("key.deserializer", StringDeserializer.class.getName());
        p.put("value.deserializer", StringDeserializer.class.getName());
        return p;
    }

    @Test
    void consumerGroups() throws Exception {
        String group = "cli-cg-" + SUFFIX;
        String[] conn = {"-serverConnection", CONN};
        assertTrue(run("-updateConsumerOffset", "-serverConnection", CONN, "-consumer", group, "-topic", TOPIC,
                "-partition", "0", "-offset", "1", "-newConsumer", "true").out().contains("created"));
        assertTrue(run("-listConsumers", conn[0], conn[1], "-outputFormat", "json").out().contains("{\"consumer\":\"" + group + "\",\"state\":\"Empty\""));
        assertEquals("0:1:2", run("-viewConsumerOffsets", "-serverConnection", CONN, "-consumer", group, "-format", "#partition#:#offset#:#lag#").out());

        String[] update = {"-updateConsumerOffset", "-serverConnection", CONN, "-consumer", group, "-topic", TOPIC, "-partition", "0", "-offset", "2"};
        assertEquals("Offset of partition 0 of topic " + TOPIC + " for consumer group " + group + " set to 2", run(update).out());
        assertEquals("The consumer group is already at this offset", run(update).err());
        assertEquals(TOPIC + ",0,0,3,2,1", run("-viewConsumerOffsets", "-serverConnection", CONN, "-consumer", group, "-outputFormat", "csv").out());

        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(props(group))) {
            consumer.subscribe(List.of(TOPIC));
            for (int i = 0; i < 40 && consumer.assignment().isEmpty(); i++) {
                consumer.poll(Duration.ofMillis(250));
            }
            String members = run("-viewConsumerMembers", "-serverConnection", CONN, "-consumer", group, "-topic", TOPIC, "-format", "#topic#/#partition#").out();
            assertTrue(members.contains(TOPIC + "/0") && members.contains(TOPIC + "/1"), members);
        }

        assertEquals("Consumer group " + group + " deleted", run("-deleteConsumer", group, "-serverConnection", CONN).out());
        assertFalse(run("-listConsumers", "-serverConnection", CONN).out().contains(group + ","));
        assertEquals("Unable to find consumer group " + group, run("-deleteConsumer", group, "-serverConnection", CONN).err());
    }

    @Test
    void shareGroups() throws Exception {
        String group = "cli-sg-" + SUFFIX;
        try (Admin admin = Admin.create(Map.of("bootstrap.servers", "127.0.0.1:9092"))) {
            admin.incrementalAlterConfigs(Map.of(new ConfigResource(ConfigResource.Type.GROUP, group), List.of(
                    new AlterConfigOp(new ConfigEntry("share.auto.offset.reset", "earliest"), AlterConfigOp.OpType.SET)))).all().get();
        }
        String[] update = {"-updateShareGroupOffset", "-serverConnection", CONN, "-shareGroup", group, "-topic", TOPIC, "-partition", "0", "-offset", "1"};
        try (KafkaShareConsumer<String, String> consumer = new KafkaShareConsumer<>(props(group))) {
            consumer.subscribe(List.of(TOPIC));
            int count = 0;
            for (int i = 0; i < 40 && count < 3; i++) {
                count += consumer.poll(Duration.ofMillis(250)).count();
                consumer.commitSync();
            }
            assertTrue(run("-listShareGroups", "-serverConnection", CONN).out().contains(group + ", state Stable, members 1, topics " + TOPIC));
            String members = run("-viewShareGroupMembers", "-serverConnection", CONN, "-shareGroup", group, "-outputFormat", "json").out();
            assertTrue(members.contains("\"topic\":\"" + TOPIC + "\",\"partition\":\"0\""), members);
            // offsets change only on an empty group
            assertTrue(run(update).err().contains("stop it before changing offsets"));
        }
        assertEquals("Offset of partition 0 of topic " + TOPIC + " for Share group " + group + " set to 1", run(update).out());
        // an existing offset is found under its partition number, so setting it again is refused
        assertEquals("The group is already at this offset", run(update).err());
        assertTrue(run("-viewShareGroupOffsets", "-serverConnection", CONN, "-shareGroup", group, "-format", "#partition#=#offset#").out().contains("0=1"));
        assertEquals("Share group " + group + " deleted", run("-deleteShareGroup", group, "-serverConnection", CONN).out());
        assertEquals("Share group not found: " + group, run("-viewShareGroupOffsets", "-serverConnection", CONN, "-shareGroup", group).err());
    }

    @Test
    void streamsGroups() throws Exception {
        String group = "cli-st-" + SUFFIX;
        Properties p = new Properties();
        p.put(StreamsConfig.APPLICATION_ID_CONFIG, group);
        p.put(StreamsConfig.BOOTSTRAP_SERVERS_CONFIG, "127.0.0.1:9092");
        p.put(StreamsConfig.GROUP_PROTOCOL_CONFIG, "streams");
        p.put(StreamsConfig.DEFAULT_KEY_SERDE_CLASS_CONFIG, Serdes.StringSerde.class);
        p.put(StreamsConfig.DEFAULT_VALUE_SERDE_CLASS_CONFIG, Serdes.StringSerde.class);
        p.put(StreamsConfig.STATE_DIR_CONFIG, "target/cli-streams");
        p.put(StreamsConfig.COMMIT_INTERVAL_MS_CONFIG, 200);
        p.put("consumer.auto.offset.reset", "earliest");
        StreamsBuilder builder = new StreamsBuilder();
        builder.stream(TOPIC).foreach((k, v) -> { });
        String[] offsets = {"-viewStreamsGroupOffsets", "-serverConnection", CONN, "-streamsGroup", group, "-format", "#partition#=#offset#"};
        try (KafkaStreams streams = new KafkaStreams(builder.build(), p)) {
            streams.start();
            String out = "";
            for (int i = 0; i < 60 && !out.contains("0=3"); i++) {
                Thread.sleep(500);
                out = run(offsets).out();
            }
            assertTrue(out.contains("0=3"), out);
            String members = run("-viewStreamsGroupMembers", "-serverConnection", CONN, "-streamsGroup", group).out();
            assertTrue(members.contains("type=active, subtopology=0, partition=0"), members);
        }
        assertTrue(run("-listStreamsGroups", "-serverConnection", CONN, "-outputFormat", "csv").out().contains(group + ",Empty,0," + TOPIC));
        assertEquals("Offset of partition 0 of topic " + TOPIC + " for Streams group " + group + " set to 1",
                run("-updateStreamsGroupOffset", "-serverConnection", CONN, "-streamsGroup", group, "-topic", TOPIC, "-partition", "0", "-offset", "1").out());
        assertTrue(run(offsets).out().contains("0=1"));
        assertEquals("Streams group " + group + " deleted", run("-deleteStreamsGroup", group, "-serverConnection", CONN).out());
        assertEquals("Missing option: -streamsGroup", run("-viewStreamsGroupMembers", "-serverConnection", CONN).err());
    }
}
