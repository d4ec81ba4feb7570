/*
 * Exercises the commands driven by JSON settings files through run: message export and import,
 * data generation, script generation and cluster comparison. Each test writes its settings into
 * the temp directory and passes the path as the command's argument. It then checks the printed
 * summary and the effect on the broker or on disk. @BeforeAll delegates to
 * CommandLineTopicsTest.connection so that CONN is usable first, and topic(...) from that class
 * supplies topic names.
 */
package com.talribex.commandline;

import static com.talribex.commandline.CommandLineTopicsTest.CONN;
import static com.talribex.commandline.CommandLineTopicsTest.run;
import static com.talribex.commandline.CommandLineTopicsTest.topic;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The settings-file tools run through CommandHandler as MainApp runs them,
 * against the local broker 127.0.0.1:9092, on settings files written here in the dialogs' format.
 */
class CommandLineToolsTest {

    @TempDir
    static Path dir;

    @BeforeAll
    static void connection() throws Exception {
        // Reuses the other class's setup, which the tests here need before they can reach CONN.
        CommandLineTopicsTest.connection();
    }

    /**
     * Writes the JSON and returns its path, which becomes the command's single settings argument.
     */
    static String file(String name, String json) throws Exception {
        return Files.writeString(dir.resolve(name), json).toString();
    }

    @Test
    void exportImportRoundTrip() throws Exception {
        String source = topic("exp");
        String destination = topic("imp");
        run("-addMessage", "-serverConnection", CONN, "-topic", source, "-key", "a", "-value", "1");
        run("-addMessage", "-serverConnection", CONN, "-topic", source, "-key", "b", "-value", "2");
        Path files = Files.createDirectory(dir.resolve("files"));
        // The key and value patterns each produce one file per message, so two messages make four
        // files under files.
        String export = file("export.json", "{\"sourceServerConnectionName\":\"" + CONN + "\",\"sourceTopicName\":\"" + source + "\",\"exportType\":\"FILE_SYSTEM\","
                + "\"destinationDirectory\":\"" + files + "\",\"exportKey\":true,\"keyPattern\":\"k-#pid#-#oid#\",\"exportMessage\":true,"
                + "\"valuePattern\":\"v-#pid#-#oid#\",\"offsetType\":\"FIRST\",\"messageCount\":10,\"selectedPartitionIds\":[0]}");
        String exported = run("-exportMessages", export).out();
        assertTrue(exported.startsWith("Exported to directory " + files) && exported.contains("Messages exported: 2"), exported);
        // Two messages times one key file and one value file each gives 4.
        assertEquals(4, files.toFile().list().length);
        // Reads back the files named by the patterns and writes every message to partition 2.
        String imp = file("import.json", "{\"destinationServerConnectionName\":\"" + CONN + "\",\"destinationTopicName\":\"" + destination + "\",\"sourceDirectory\":\"" + files
                + "\",\"importKey\":true,\"keyPattern\":\"k-#pid#-#sid#\",\"importValue\":true,\"valuePattern\":\"v-#pid#-#sid#\",\"selectedPartitionIds\":[2]}");
        CommandLineTopicsTest.Run imported = run("-importMessages", imp, "-outputFormat", "json");
        assertTrue(imported.out().contains("\"messagesImported\":2}"), imported.toString());
        // Both messages land in partition 2 at offsets 0 and 1, in their export order.
        assertEquals("2/0 a=1\n2/1 b=2", run("-viewMessages", "-serverConnection", CONN, "-topic", destination, "-format", "#partition#/#offset# #key#=#value#").out().replace("\r", ""));
        // none.json was never written, so loading the settings fails.
        assertEquals("Invalid settings file", run("-importMessages", dir.resolve("none.json").toString()).err());
    }

    @Test
    void generateData() throws Exception {
        String topic = topic("gen");
        // Four messages go round-robin over partitions 0 and 1. Partition 0 gets seq 1 and 3, and
        // partition 1 gets seq 2 and 4.
        String settings = file("gen.json", "{\"serverConnectionName\":\"" + CONN + "\",\"topicName\":\"" + topic + "\",\"keyType\":\"STRING\",\"keyTemplate\":\"key-${seq}\","
                + "\"valueType\":\"STRING\",\"valueTemplate\":\"p${partition}\",\"messageCount\":4,\"maxMessagesPerSecond\":100,"
                + "\"partitionStrategy\":\"ROUND_ROBIN_SELECTED_PARTITIONS\",\"selectedPartitionIds\":[0,1]}");
        String generated = run("-generateData", settings).out();
        assertTrue(generated.contains("Messages produced: 4") && generated.contains("Partition 1: attempted 2, produced 2, first offset 0, last offset 1"), generated);
        // Partition 0 holds key-1 and key-3, and ${partition} fills each of their values with p0.
        assertEquals("key-1=p0\nkey-3=p0", run("-viewMessages", "-serverConnection", CONN, "-topic", topic, "-partition", "0", "-format", "#key#=#value#").out().replace("\r", ""));
    }

    @Test
    void scriptGenerator() throws Exception {
        Path out = Files.createDirectory(dir.resolve("scripts"));
        // Only topic_describe is selected, so exactly one .sh file is expected.
        String settings = file("script.json", "{\"serverConnectionName\":\"" + CONN + "\",\"objects\":[{\"type\":\"TOPIC\",\"name\":\"orders\"}],"
                + "\"commandSelections\":{\"topic_describe\":true,\"topic_delete\":false},\"options\":{\"extensions\":[\"sh\"],\"outputFolder\":\"" + out + "\"}}");
        assertEquals("Scripts generated in " + out + "\nScript file generated: topic-describe.sh", run("-scriptGenerator", settings).out().replace("\r", ""));
        // The script must hold the connection's bootstrap server and the topic name, split over
        // continued lines.
        assertTrue(Files.readString(out.resolve("topic-describe.sh")).contains("kafka-topics.sh \\\n  --bootstrap-server '127.0.0.1:9092' \\\n  --describe \\\n  --topic 'orders'"));
        // One file per object and type, so a topic and a group of the same name both keep theirs;
        // a batch file calls each command, so that the next one runs too.
        Path perObject = Files.createDirectory(dir.resolve("perObject"));
        run("-scriptGenerator", file("perObject.json", "{\"serverConnectionName\":\"" + CONN + "\",\"objects\":[{\"type\":\"TOPIC\",\"name\":\"orders\"},{\"type\":\"CONSUMER\",\"name\":\"orders\"}],"
                + "\"commandSelections\":{\"topic_describe\":true,\"consumer_describe\":true},\"options\":{\"extensions\":[\"bat\"],\"outputFolder\":\"" + perObject + "\",\"outputMode\":\"PER_OBJECT\"}}"));
        // Topic and consumer group share the name "orders", yet each gets its own file, giving 2.
        assertEquals(2, perObject.toFile().list().length);
        assertTrue(Files.readString(perObject.resolve("orders-topic-kafka-cli.bat")).contains("\ncall "));
    }

    @Test
    void compareClusters() throws Exception {
        // the second cluster of scripts/hosts.sh, with the same topic under another retention.ms
        String other = CONN + "-b";
        // -testConnection false stores the connection without first checking that the broker is
        // reachable.
        run("-addServerConnection", "-name", other, "-bootstrapServers", "127.0.0.1:9094", "-testConnection", "false");
        String topic = topic("cmp");
        assertEquals("Topic created", run("-addTopic", topic, "-serverConnection", other, "-partitionCount", "3", "-configs", "retention.ms=7200000").out());
        // %s is the destination, so one template covers both a distinct destination and the one
        // equal to the source.
        String json = "{\"version\":3,\"sourceConnectionName\":\"" + CONN + "\",\"destinationConnectionName\":\"%s\",\"objectSettings\":[{\"type\":\"TOPIC\",\"compareAll\":false}],"
                + "\"objects\":[{\"type\":\"TOPIC\",\"name\":\"" + topic + "\",\"included\":true}],\"options\":{\"compareTopics\":true,\"compareTopicPartitions\":true},"
                + "\"reportOptions\":{\"showSummary\":true,\"reportType\":\"JSON\",\"outputFile\":\"" + dir.resolve("report") + "\"}}";
        // CSV output starts with source and destination and ends with the report path. That path
        // is outputFile plus ".json".
        String result = run("-compareClusters", file("cmp.json", String.format(json, other)), "-outputFormat", "csv").out();
        assertTrue(result.startsWith(CONN + "," + other + ",") && result.endsWith("," + dir.resolve("report.json")), result);
        String report = Files.readString(dir.resolve("report.json"));
        // one topic compared: one object, named by the topic, with its entries under it
        assertTrue(report.matches("(?s).*\"name\" : \"Topics\",\\s+\"total\" : 1,.*") && report.contains("\"name\" : \"" + topic + "\","), report);
        // the differing config as a node of its own under the topic
        assertTrue(report.matches("(?s).*\"name\" : \"retention.ms\",\\s+\"status\" : \"DIFFERENT\",\\s+\"label\" : \"Topic " + topic + " config retention.ms\".*"), report);
        // With the destination equal to the source, the comparison is refused on err.
        assertEquals("Select two different clusters", run("-compareClusters", file("same.json", String.format(json, CONN))).err());
    }
}
