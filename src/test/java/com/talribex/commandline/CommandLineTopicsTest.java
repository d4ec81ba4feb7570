/*
 * Drives CommandHandler with argument arrays as a command-line process would, captures what each
 * command prints to standard output and standard error, and compares that text for help, server
 * connections, topics, messages, quorum description and output formats. Commands reach each other
 * only through stored settings, which the run helpers reload before every command, so a connection
 * one command saves or deletes is seen by the next. A @BeforeAll step makes sure the shared
 * connection exists first. Topic and connection names carry a start-time suffix so repeated runs
 * on the same broker make fresh names. Two tests call BaseHandler and BaseProcessor directly.
 */
package com.talribex.commandline;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talribex.common.Environment;
import com.talribex.common.ServerConnectionSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The help, connection, topic, message and quorum commands and the rules they rest on, run through
 * CommandHandler as MainApp runs them, against the local broker 127.0.0.1:9092.
 */
class CommandLineTopicsTest {

    /**
     * Name of the shared connection that every broker-facing command passes with
     * -serverConnection; connection() adds it only when it is not stored yet.
     */
    static final String CONN = "cli";
    /**
     * Milliseconds at class load, appended to topic and connection names so a new run never meets
     * objects left on the broker by an earlier run.
     */
    static final String SUFFIX = String.valueOf(System.currentTimeMillis());

    /**
     * Static, so all tests share one JUnit temporary directory; messages() writes its search file
     * here.
     */
    @TempDir
    static Path dir;

    /**
     * Captured standard output and standard error of one command, each with trailing line breaks
     * removed.
     */
    record Run(String out, String err) {
    }

    /**
     * Runs with empty standard input, so a command that reads input sees end of input at once.
     */
    static Run run(String... args) throws Exception {
        return runWithInput("", args);
    }

    /** Each run loads the stored settings again, as a new MainApp process does. */
    static Run runWithInput(String input, String... args) throws Exception {
        Environment.getEnv().loadSettings();
        // The real streams are kept so the finally block can put them back even when handle()
        // throws; otherwise JUnit and later tests would keep writing into this run's buffers.
        PrintStream out = System.out;
        PrintStream err = System.err;
        InputStream in = System.in;
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ByteArrayOutputStream e = new ByteArrayOutputStream();
        // UTF-8 on both the writer and toString below, so non-ASCII output decodes back unchanged.
        System.setOut(new PrintStream(o, true, StandardCharsets.UTF_8));
        System.setErr(new PrintStream(e, true, StandardCharsets.UTF_8));
        System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
        // Exceptions from handle() are not caught and reach the caller, which
        // outputFormatsAndOptionErrors relies on with assertThrows.
        try {
            new CommandHandler(args).handle();
        } finally {
            System.setOut(out);
            System.setErr(err);
            System.setIn(in);
        }
        // \R+$ drops only the final run of line breaks of any kind, so single-line output compares
        // exactly; inner breaks stay, which is why several tests also remove \r.
        return new Run(o.toString(StandardCharsets.UTF_8).replaceAll("\\R+$", ""), e.toString(StandardCharsets.UTF_8).replaceAll("\\R+$", ""));
    }

    /**
     * Creates a three-partition topic named CONN-name-SUFFIX and fails unless the command prints
     * exactly "Topic created"; topic("m") gives cli-m- followed by the suffix.
     */
    static String topic(String name) throws Exception {
        String topic = CONN + "-" + name + "-" + SUFFIX;
        assertEquals("Topic created", run("-addTopic", topic, "-serverConnection", CONN, "-partitionCount", "3").out());
        return topic;
    }

    /**
     * Parses the connections file under the user's home directory itself, so a test sees what was
     * written to disk rather than what the in-memory Environment holds.
     */
    static ServerConnectionSettings storedConnections() throws Exception {
        ServerConnectionSettings ret = new ServerConnectionSettings();
        ret.fromXml(Files.readString(Paths.get(System.getProperty("user.home"), ".talribex4", "connections.xml")));
        return ret;
    }

    /**
     * Adding the connection also tests it, hence the second output line "Connected"; \r is removed
     * so the comparison holds with Windows line endings.
     */
    @BeforeAll
    static void connection() throws Exception {
        Environment env = Environment.getEnv();
        env.loadSettings();
        if (env.getServerConnectionSettings().findConnection(CONN) == null) {
            assertEquals("Server connection added\nConnected", run("-addServerConnection", "-name", CONN, "-bootstrapServers", "127.0.0.1:9092").out().replace("\r", ""));
        }
    }

    /**
     * With no arguments, -h and -help all print one overview; "-help <command>" takes the command
     * name without its dash, and an unknown name is reported on standard output, not as an error.
     */
    @Test
    void help() throws Exception {
        String overview = run().out();
        assertTrue(overview.contains("\t-listTopics") && overview.contains("\t-compareClusters"), overview);
        assertEquals(overview, run("-h").out());
        assertEquals(overview, run("-help").out());
        String addTopic = run("-help", "addTopic").out();
        assertTrue(addTopic.startsWith("-addTopic <topic>: create a topic") && addTopic.contains("-configs <name=value,...>") && addTopic.contains("-outputFormat"), addTopic);
        assertFalse(run("-help", "viewMessages").out().contains("-outputFormat"));
        assertEquals("Unknown command: nosuch", run("-help", "nosuch").out());
    }

    @Test
    void serverConnections() throws Exception {
        String name = CONN + "-sc-" + SUFFIX;
        // With -testConnection false only the first line is printed, unlike the two-line output in
        // connection().
        assertEquals("Server connection added", run("-addServerConnection", "-name", name, "-bootstrapServers", "127.0.0.1:9092", "-testConnection", "false").out());
        // A duplicate name is refused on standard error even though its bootstrap address differs.
        assertEquals("A server connection with this name already exists", run("-addServerConnection", "-name", name, "-bootstrapServers", "x:1").err());
        assertNotNull(storedConnections().findConnection(name));
        assertTrue(run("-listServerConnections", "-outputFormat", "csv").out().contains(name + ",4.3,Plaintext,127.0.0.1:9092"));
        assertTrue(run("-describeServerConnection", name, "-outputFormat", "json").out().contains("{\"type\":\"broker\",\"id\":1,\"host\":\"127.0.0.1\",\"port\":9092"));
        assertEquals("Connected", run("-testServerConnection", name).out());
        assertEquals("Server connection " + name + " deleted", run("-deleteServerConnection", name).out());
        assertNull(storedConnections().findConnection(name));
        // After deletion the name is reported as not found on standard error rather than thrown.
        assertEquals("Server connection not found: " + name, run("-testServerConnection", name).err());
    }

    @Test
    void topics() throws Exception {
        String topic = CONN + "-t-" + SUFFIX;
        // The -configs list is name=value pairs separated by commas; retention.ms reappears as its
        // own csv line in the description below.
        assertEquals("Topic created", run("-addTopic", topic, "-serverConnection", CONN, "-partitionCount", "3", "-configs", "retention.ms=3600000,cleanup.policy=delete").out());
        assertTrue(run("-listTopics", "-serverConnection", CONN, "-outputFormat", "json").out().contains("{\"topic\":\"" + topic + "\"}"));
        String describe = run("-describeTopic", topic, "-serverConnection", CONN, "-outputFormat", "csv").out();
        assertTrue(describe.startsWith(topic + ",3,1") && describe.contains("\nretention.ms,3600000"), describe);
        // i % 2 sends v0 and v2 to partition 0 and v1 to partition 1, which gives the counts 2, 1
        // and 3 checked next.
        for (int i = 0; i < 3; i++) {
            run("-addMessage", "-serverConnection", CONN, "-topic", topic, "-partition", String.valueOf(i % 2), "-value", "v" + i);
        }
        assertEquals("Partition 0 of topic " + topic + ": 2 messages\nPartition 1 of topic " + topic + ": 1 messages\nTotal messages: 3",
                run("-messageCount", "-serverConnection", CONN, "-topic", topic, "-partition", "[0,1]").out().replace("\r", ""));
        // -offsets 0:1 moves partition 0's start offset from 0 to 1, dropping v0.
        assertEquals("Partition 0: start offset 0 -> 1", run("-deleteRecords", "-serverConnection", CONN, "-topic", topic, "-offsets", "0:1").out().lines().findFirst().get());
        // A timestamp in 2000 lies before every message, so partition 0's start offset stays at 1.
        assertEquals("Partition 0: start offset 1 -> 1", run("-deleteRecords", "-serverConnection", CONN, "-topic", topic, "-fromTimestamp", "2000-01-01 00:00:00").out().lines().findFirst().get());
        // Only the second csv line is compared.
        assertEquals(topic + ",1,0,1", run("-deleteRecords", "-serverConnection", CONN, "-topic", topic, "-allRecords", "-outputFormat", "csv").out().lines().skip(1).findFirst().get());
        // After -allRecords the json count for the whole topic is 0.
        assertEquals("{\"topic\":\"" + topic + "\",\"messageCount\":0}", run("-messageCount", "-serverConnection", CONN, "-topic", topic, "-outputFormat", "json").out());
        assertEquals("Topic " + topic + " deleted", run("-deleteTopic", topic, "-serverConnection", CONN).out());
        assertEquals("Topic not found: " + topic, run("-describeTopic", topic, "-serverConnection", CONN).err());
    }

    @Test
    void messages() throws Exception {
        String topic = topic("m");
        // The key is given as hex with -keyFormat hex; the later text view shows it as k1.
        assertEquals("Message added to partition 1 at offset 0", run("-addMessage", "-serverConnection", CONN, "-topic", topic, "-partition", "1", "-key", "6b31", "-keyFormat", "hex", "-value", "one", "-header", "h=1").out());
        // Standard input script: each key,value line adds a message, the lines from h to done give
        // the header src=cli that both later messages carry in the search results, "bad" is
        // rejected with "Incorrect message format", and exit ends the input.
        String added = runWithInput("k2,two\nh\nsrc=cli\ndone\nk3,three\nbad\nexit\n", "-addMessages", "-serverConnection", CONN, "-topic", topic, "-partition", "1", "-outputFormat", "csv").out();
        // The csv rows 1,1 and 1,2 are the partition and offset of k2 and k3; the line separator
        // is the platform's because \r is not removed here.
        assertTrue(added.contains("Header received") && added.contains("Incorrect message format") && added.endsWith("1,1\n1,2".replace("\n", System.lineSeparator())), added);
        // No -partition, so every partition is read; all three messages sit in partition 1 in
        // offset order.
        assertEquals("1/0 k1=one\n1/1 k2=two\n1/2 k3=three", run("-viewMessages", "-serverConnection", CONN, "-topic", topic, "-format", "#partition#/#offset# #key#=#value#").out().replace("\r", ""));
        // -last 1 keeps only the newest message of partition 1, shown as hex with #keyAsHex#.
        assertEquals("1/2 6b33", run("-viewMessages", "-serverConnection", CONN, "-topic", topic, "-partition", "1", "-last", "1", "-format", "#partition#/#offset# #keyAsHex#").out());

        Path find = dir.resolve("find.json");
        // Search file for -findMessages: partitions 0 and 1, up to 100 messages from the first
        // offset, at most 10 hits, and a case-sensitive value regex t.* that hits "two" and
        // "three" but not "one".
        Files.writeString(find, "{\"serverConnectionName\":\"" + CONN + "\",\"topicName\":\"" + topic + "\",\"topicSettings\":{\"selectedPartitionIds\":[0,1],"
                + "\"messageCount\":100,\"messagesFoundLimit\":10,\"offsetType\":\"FIRST\",\"keySearchType\":\"DONT_SEARCH\",\"headerSearchType\":\"DONT_SEARCH\","
                + "\"valueSearchType\":\"STRING\",\"valueMatchType\":\"REGEX\",\"valueSearchTerm\":\"t.*\",\"valueSearchCaseSensitive\":true}}");
        String found = run("-findMessages", find.toString(), "-keyFormat", "text", "-valueFormat", "text", "-outputFormat", "csv").out();
        // Output begins with the row for partition 1, offset 1 and ends with "2", matching the two
        // hits.
        assertTrue(found.startsWith("1,1,") && found.contains(",k2,two,[src=cli]") && found.contains(",k3,three,[src=cli]") && found.endsWith("2"), found);
    }

    @Test
    void describeQuorum() throws Exception {
        // The csv begins with a quorum row naming the connection and lists a leader replica on a
        // CONTROLLER listener.
        String quorum = run("-describeQuorum", CONN, "-outputFormat", "csv").out();
        assertTrue(quorum.startsWith("quorum," + CONN + ",1,") && quorum.contains("quorumReplica,1,leader,CONTROLLER://"), quorum);
    }

    @Test
    void partitionRanges() throws Exception {
        // A handler with no arguments serves only to reach getPartitions.
        BaseHandler handler = new BaseHandler(new String[0]);
        assertArrayEquals(new int[] {3}, handler.getPartitions("3"));
        assertArrayEquals(new int[] {0, 2, 5}, handler.getPartitions("[0,2,5]"));
        assertArrayEquals(new int[] {1, 2, 3}, handler.getPartitions("1-3"));
        // A reversed range gives an empty array rather than an error.
        assertArrayEquals(new int[0], handler.getPartitions("3-1"));
        assertEquals("Invalid partition, use n, n-m or [n,m,...]", assertThrows(Exception.class, () -> handler.getPartitions("a")).getMessage());
    }

    @Test
    void outputFormatsAndOptionErrors() throws Exception {
        // fromString accepts upper case as well.
        assertEquals(CommandLineOutputFormat.JSON, CommandLineOutputFormat.fromString("JSON"));
        assertEquals("Invalid output format: yaml. Use text, json, xml or csv",
                assertThrows(IllegalArgumentException.class, () -> run("-listTopics", "-serverConnection", CONN, "-outputFormat", "yaml")).getMessage());
        // CSV prints only the values of the name/value pairs, quoting one that holds a comma and
        // doubling its quotes: y,"z" becomes "y,""z"""; XML wraps the pairs in a record element
        // and escapes <, & and >.
        BaseProcessor processor = new BaseProcessor(null);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(o, true, StandardCharsets.UTF_8));
        try {
            processor.setOutputFormat(CommandLineOutputFormat.CSV);
            processor.printRecord("a", "x", "b", "y,\"z\"");
            processor.setOutputFormat(CommandLineOutputFormat.XML);
            processor.printRecord("a", "<&>");
        } finally {
            System.setOut(out);
        }
        assertEquals("x,\"y,\"\"z\"\"\"\n<record><a>&lt;&amp;&gt;</a></record>", o.toString(StandardCharsets.UTF_8).trim().replace("\r", ""));

        // The error names only f, not foo.
        assertEquals("f is not a recognized option", assertThrows(Exception.class, () -> run("-foo")).getMessage());
        assertEquals("Missing required option(s) [serverConnection]", assertThrows(Exception.class, () -> run("-listTopics")).getMessage());
        assertEquals("Give exactly one of -allRecords, -fromTimestamp or -offsets",
                assertThrows(Exception.class, () -> run("-deleteRecords", "-serverConnection", CONN, "-topic", "x")).getMessage());
        assertEquals("Invalid value for -keyFormat: bogus", assertThrows(CommandLineException.class, () -> run("-findMessages", "f.json", "-keyFormat", "bogus")).getMessage());
        // An unknown connection is reported on standard error, not thrown.
        assertEquals("Server connection not found: none", run("-listTopics", "-serverConnection", "none").err());
        // An empty -topic is reported as not found, with nothing after the colon.
        assertEquals("Topic not found: ", run("-addMessage", "-serverConnection", CONN, "-topic", "", "-value", "x").err());
    }
}
