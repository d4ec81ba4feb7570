package com.talribex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talribex.common.Environment;
import com.talribex.common.ExternalDecoderManager;
import com.talribex.common.servergroup.ServerGroupManager;
import com.talribex.enums.BrokerSecurityType;
import com.talribex.enums.ClusterVersion;
import com.talribex.external.ICustomMessageDecorator;
import com.talribex.model.Partition;
import com.talribex.model.ServerConnection;
import com.talribex.model.Topic;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The message view's plug-in decoders: a jar in the plugins folder, loaded the way the program
 * loads it, decodes a value of a topic on the local broker.
 */
class WindowMessagesTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void useTempHome() {
        System.setProperty("user.home", home.toString());
        Environment.getEnv().loadSettings();
    }

    /**
     * Implements the first decorator interface and joins the connection name, topic, partition,
     * offset and value text; the key and the last map are ignored.
     */
    private static final String V1 = "package p; public class Plain implements com.talribex.external.ICustomMessageDecorator {"
            + " public String getDisplayName() { return \"Plain\"; }"
            + " public String decorate(String c, String t, String k, long p, long o, byte[] v, java.util.Map<String, String> x) {"
            + " return c + \"|\" + t + \"|\" + p + \"|\" + o + \"|\" + new String(v); } }";
    /**
     * Implements the second interface, which also receives headers as bytes, and puts the text of
     * header "h1" between the topic and the value.
     */
    private static final String V2 = "package p; public class WithHeaders implements com.talribex.external.ICustomMessageDecorator2 {"
            + " public String getDisplayName() { return \"With headers\"; }"
            + " public String decorate(String c, String t, String k, long p, long o, byte[] v, java.util.Map<String, byte[]> h,"
            + " java.util.Map<String, String> x) { return t + \"|\" + new String(h.get(\"h1\")) + \"|\" + new String(v); } }";

    @Test
    void pluginJarDecodesTopicValues(@TempDir Path dir) throws Exception {
        // The folder p matches the package p, so the classes land at p/Plain.class and
        // p/WithHeaders.class.
        Path src = Files.createDirectories(dir.resolve("src/p"));
        Files.writeString(src.resolve("Plain.java"), V1);
        Files.writeString(src.resolve("WithHeaders.java"), V2);
        Path classes = dir.resolve("classes");
        // run returns 0 on success. The class path is the jar or folder that holds
        // ICustomMessageDecorator, taken from its code source location.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.toString(),
                "-cp", Path.of(ICustomMessageDecorator.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString(), src.resolve("Plain.java").toString(), src.resolve("WithHeaders.java").toString()));
        Path plugins = Files.createDirectories(dir.resolve("plugins"));
        // The upper-case ".JAR" name and the text file beside it check which files the loader
        // accepts: the assertion below expects exactly the two decoders.
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(plugins.resolve("decoders.JAR")))) {
            // Entry names are class paths relative to the classes folder; no manifest is written.
            for (String name : List.of("p/Plain.class", "p/WithHeaders.class")) {
                jar.putNextEntry(new JarEntry(name));
                jar.write(Files.readAllBytes(classes.resolve(name)));
            }
        }
        Files.writeString(plugins.resolve("notes.txt"), "not a jar");

        List<MessageDecoder> decoders = new ExternalDecoderManager(plugins.toString()).getCustomDecoders();
        // toString gives each decoder's display name; sorting makes the check independent of load
        // order.
        assertEquals(List.of("Plain", "With headers"), decoders.stream().map(Object::toString).sorted().toList());

        // "gui2-plugins" reaches Plain's output as its first field. The connection is not added to
        // the settings.
        ServerConnection conn = new ServerConnection(ClusterVersion.LATEST, null, ServerGroupManager.ROOT_ID, "gui2-plugins", "", null, "/",
                BrokerSecurityType.PLAINTEXT, "", "", "", "", "", "127.0.0.1:9092", false, "", "", "", "");
        conn.connect();
        String name = "gui2-plugin-" + System.currentTimeMillis();
        try {
            conn.createTopic(name, 1, (short) 1, Map.of());
            Topic topic = conn.findTopic(name, true);
            // No record is produced; each decoder gets the partition, offset 7, the value and the
            // headers directly.
            Partition partition = topic.getPartitions(true).get(0);
            byte[] value = "abc".getBytes(StandardCharsets.UTF_8);
            Map<String, byte[]> headers = Map.of("h1", "v1".getBytes(StandardCharsets.UTF_8));
            for (MessageDecoder decoder : decoders) {
                // For example, Plain gives "gui2-plugins|gui2-plugin-<millis>|0|7|abc" and
                // WithHeaders gives "gui2-plugin-<millis>|v1|abc".
                String expected = decoder.toString().equals("Plain") ? "gui2-plugins|" + name + "|0|7|abc" : name + "|v1|abc";
                assertEquals(expected, decoder.decode(partition, 7, value, headers));
            }
            topic.delete();
        } finally {
            // The connection is closed even when a check fails.
            conn.disconnect();
        }
    }
}
