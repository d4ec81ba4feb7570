/*
 * Drives the Schema Registry, Kafka Connect and ksqlDB commands through run and compares their out
 * and err text with exact strings. @BeforeAll loads the settings and creates the registry and
 * ksqlDB servers on port 0. Each test then reads the real port through getPort to build the
 * endpoint it registers. Each test creates its named connection, works through its objects in a
 * fixed order, and ends by deleting the connection. Schema and connector inputs are written as
 * files under the shared temp directory and passed by path.
 */
package com.talribex.commandline;

import static com.talribex.commandline.CommandLineTopicsTest.SUFFIX;
import static com.talribex.commandline.CommandLineTopicsTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talribex.common.Environment;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import stubs.ksql.KsqlServer;
import stubs.schemaregistry.SchemaRegistryServer;

/**
 * The Schema Registry, Kafka Connect and ksqlDB commands run through CommandHandler as MainApp
 * runs them: Schema Registry and ksqlDB against their stand-ins started here on free ports, Kafka
 * Connect against the worker on 127.0.0.1:8083 with the broker on 127.0.0.1:9092.
 */
@Timeout(180)
class CommandLineServicesTest {

    /**
     * Shared by all tests. Each file name used below is distinct, so no test overwrites another's
     * input.
     */
    @TempDir
    static Path dir;

    /**
     * Created before all tests and stopped after them. The schemaRegistry test reads its port for
     * its endpoint.
     */
    private static SchemaRegistryServer registryServer;
    private static KsqlServer ksqlServer;

    @BeforeAll
    static void start() throws Exception {
        Environment env = Environment.getEnv();
        env.loadSettings();
        // Port 0 leaves the choice of port to the server, and getPort reports the port it got.
        registryServer = new SchemaRegistryServer(0, null);
        ksqlServer = new KsqlServer(0);
        ksqlServer.start();
    }

    @AfterAll
    static void stop() {
        // Stops both servers once the whole class has finished.
        registryServer.stop();
        ksqlServer.stop();
    }

    /**
     * Writes text to a file in the temp directory and returns its path string, ready to pass as an
     * option value.
     */
    private static String file(String name, String text) throws Exception {
        return Files.writeString(dir.resolve(name), text).toString();
    }

    private static String out(String... args) throws Exception {
        // Drops carriage returns so the "\n"-joined expected strings match whatever line separator
        // the output uses.
        return run(args).out().replace("\r", "");
    }

    private static String err(String... args) throws Exception {
        return run(args).err();
    }

    @Test
    void schemaRegistry() throws Exception {
        String reg = "cli-reg-" + SUFFIX;
        // Built from the port the server actually got, since it was created on port 0.
        String endpoint = "http://127.0.0.1:" + registryServer.getPort();
        assertEquals("Schema registry connection " + reg + " added", out("-addSchemaRegistry", reg, "-endpoint", endpoint));
        assertTrue(out("-listSchemaRegistries", "-outputFormat", "json").contains("{\"schemaRegistry\":\"" + reg + "\"}"));
        // A new registry describes with mode READWRITE and compatibility BACKWARD, which later
        // steps refer back to.
        assertEquals("Name: " + reg + "\nEndpoint: " + endpoint + "\nMode: READWRITE\nCompatibility: BACKWARD", out("-describeSchemaRegistry", reg));
        assertEquals("Connected to schema registry " + reg, out("-testSchemaRegistry", reg));

        // The %s slot sits after the id field. formatted("") gives a one-field record, and later
        // versions splice an extra field in.
        String avro = "{\"type\":\"record\",\"name\":\"User\",\"fields\":[{\"name\":\"id\",\"type\":\"int\"}%s]}";
        // The schema type is accepted in lower case here and in upper case for the next two
        // subjects.
        assertEquals("Subject a added", out("-addSubject", "a", "-schemaRegistry", reg, "-schemaType", "avro", "-schemaFile", file("a.avsc", avro.formatted(""))));
        assertEquals("Subject p added", out("-addSubject", "p", "-schemaRegistry", reg, "-schemaType", "PROTOBUF", "-schemaFile",
                file("p.proto", "syntax = \"proto3\";\nmessage Order { int32 id = 1; }\n")));
        assertEquals("Subject j added", out("-addSubject", "j", "-schemaRegistry", reg, "-schemaType", "JSON", "-schemaFile",
                file("j.json", "{\"type\":\"object\",\"properties\":{\"id\":{\"type\":\"integer\"}}}")));
        // Subjects were added as a, p, j and come back sorted, one per line.
        assertEquals("a\nj\np", out("-listSubjects", "-schemaRegistry", reg));
        // Reuses the valid j.json file, so only the unknown type can cause the error.
        assertEquals("Invalid schema type: XML", err("-addSubject", "x", "-schemaRegistry", reg, "-schemaType", "XML", "-schemaFile", dir.resolve("j.json").toString()));

        // A subject's own setting, then back to the registry's ("server").
        assertEquals("Subject a updated", out("-updateSubjectConfig", "a", "-schemaRegistry", reg, "-mode", "READONLY", "-compatibility", "NONE"));
        // Once the subject has its own values, both UsesServerConfig flags are false and only
        // version 1 exists.
        assertEquals("{\"subject\":\"a\",\"type\":\"AVRO\",\"mode\":\"READONLY\",\"modeUsesServerConfig\":false,\"compatibility\":\"NONE\",\"compatibilityUsesServerConfig\":false,\"versions\":[1]}",
                out("-describeSubject", "a", "-schemaRegistry", reg, "-outputFormat", "json"));
        // The value "server" drops the subject's own settings, so it falls back to the registry's
        // READWRITE and BACKWARD.
        out("-updateSubjectConfig", "a", "-schemaRegistry", reg, "-mode", "server", "-compatibility", "server");
        assertTrue(out("-describeSubject", "a", "-schemaRegistry", reg).contains("Mode: READWRITE (server setting)\nCompatibility: BACKWARD (server setting)"));

        // BACKWARD: a new field needs a default.
        String v2 = avro.formatted(",{\"name\":\"name\",\"type\":\"string\",\"default\":\"\"}");
        // Becomes version 2. The empty-string default on the new field is what makes it pass
        // BACKWARD.
        assertEquals("Version 2 added to subject a", out("-addSchemaVersion", "a", "-schemaRegistry", reg, "-schemaFile", file("a2.avsc", v2)));
        // This field has no default, so the registry refuses it. The subject keeps versions 1 and
        // 2.
        assertTrue(err("-addSchemaVersion", "a", "-schemaRegistry", reg, "-schemaFile", file("a3.avsc", avro.formatted(",{\"name\":\"n\",\"type\":\"int\"}")))
                .contains("incompatible"));
        String text = out("-viewSchemaVersion", "a", "-schemaRegistry", reg, "-version", "2");
        // Text output starts with the ID line, includes the version line, and ends with the schema
        // exactly as written.
        assertTrue(text.startsWith("ID: ") && text.contains("\nVersion: 2\n") && text.endsWith("\n" + v2), text);
        String json = out("-viewSchemaVersion", "a", "-schemaRegistry", reg, "-version", "2", "-outputFormat", "json");
        // In JSON the schema is a string field, so each quote in it appears escaped as \".
        assertTrue(json.contains("\"version\":2,") && json.endsWith("\"schema\":\"" + v2.replace("\"", "\\\"") + "\"}"), json);
        // Deleting version 1 still leaves version 2, so the subject survives.
        assertEquals("Version 1 of subject a deleted", out("-deleteSchemaVersion", "a", "-schemaRegistry", reg, "-version", "1"));
        // Version 9 was never added, so the delete fails on err.
        assertEquals("Version 9 not found in subject a", err("-deleteSchemaVersion", "a", "-schemaRegistry", reg, "-version", "9"));
        assertEquals("Subject j deleted", out("-deleteSubject", "j", "-schemaRegistry", reg));
        // j is gone, so only a and p remain, still sorted.
        assertEquals("a\np", out("-listSubjects", "-schemaRegistry", reg));
        assertEquals("Subject not found: j", err("-describeSubject", "j", "-schemaRegistry", reg));

        // Changes the registry-wide settings. The describe that follows shows the new
        // compatibility as its last line.
        assertEquals("Schema registry " + reg + " updated", out("-updateSchemaRegistry", reg, "-mode", "READWRITE", "-compatibility", "FULL"));
        assertTrue(out("-describeSchemaRegistry", reg).endsWith("Compatibility: FULL"));
        // An unknown mode is rejected even when the compatibility value is valid.
        assertEquals("Invalid mode: WRONG", err("-updateSchemaRegistry", reg, "-mode", "WRONG", "-compatibility", "FULL"));
        assertEquals("Missing option: -schemaRegistry", err("-listSubjects"));
        assertEquals("Schema registry connection " + reg + " deleted", out("-deleteSchemaRegistry", reg));
        // After the delete the name no longer resolves, so even the connection test fails.
        assertEquals("Schema registry connection not found: " + reg, err("-testSchemaRegistry", reg));
    }

    @Test
    void kafkaConnect() throws Exception {
        String kc = "cli-kc-" + SUFFIX;
        // A fixed name, added only when absent, so repeated runs share one broker connection for
        // reading the topic.
        String conn = "cli-conn";
        String topic = "cli-connect-" + SUFFIX;
        String connector = "cli-src-" + SUFFIX;
        if (Environment.getEnv().getServerConnectionSettings().findConnection(conn) == null) {
            out("-addServerConnection", "-name", conn, "-bootstrapServers", "127.0.0.1:9092");
        }
        assertEquals("Kafka Connect connection " + kc + " added", out("-addKafkaConnect", kc, "-endpoint", "http://127.0.0.1:8083"));
        assertTrue(out("-listKafkaConnects", "-outputFormat", "json").contains("{\"kafkaConnect\":\"" + kc + "\"}"));
        // Renames the connection and passes an empty -key. The describe below must show only the
        // name and the endpoint.
        assertEquals("The connection was updated", out("-updateKafkaConnect", kc, "-newName", kc + "x", "-key", ""));
        assertEquals("{\"name\":\"" + kc + "x\",\"endpoint\":\"http://127.0.0.1:8083\"}", out("-describeKafkaConnect", kc + "x", "-outputFormat", "json"));
        // Renames it back so every later step can use kc.
        out("-updateKafkaConnect", kc + "x", "-newName", kc);
        // With no update option, the command refuses to run.
        assertEquals("Give at least one of -newName, -endpoint, -key or -secret", err("-updateKafkaConnect", kc));
        assertEquals("Connected to Kafka Connect " + kc, out("-testKafkaConnect", kc));
        // The worker must offer FileStreamSourceConnector, which the connector below needs.
        assertTrue(out("-listConnectorPlugins", "-kafkaConnect", kc).contains("org.apache.kafka.connect.file.FileStreamSourceConnector, type source"));

        String source = file("source.txt", "one\ntwo\n");
        // The connector reads the lines of source.txt into topic. StringConverter makes the values
        // come back as plain text.
        String config = "{\"connector.class\":\"org.apache.kafka.connect.file.FileStreamSourceConnector\",\"tasks.max\":\"1\",\"file\":\"" + source
                + "\",\"topic\":\"" + topic + "\",\"value.converter\":\"org.apache.kafka.connect.storage.StringConverter\"}";
        assertEquals("Connector created", out("-addConnector", connector, "-kafkaConnect", kc, "-configFile", file("c.json", config)));
        // Malformed JSON in the config file is reported with this prefix, and no connector is
        // created.
        assertTrue(err("-addConnector", "cli-bad", "-kafkaConnect", kc, "-configFile", file("bad.json", "{bad")).startsWith("Unable to parse the connector config: "));
        assertTrue(out("-listConnectors", "-kafkaConnect", kc).contains(connector + ", class org.apache.kafka.connect.file.FileStreamSourceConnector, type source"));
        String lines = "";
        // Polls up to 60 times, 500 ms apart, until both file lines are on the topic. The regex
        // removes everything up to and including the first "Connected" line, leaving only the
        // formatted values.
        for (int i = 0; i < 60 && !lines.equals("one\ntwo"); i++, Thread.sleep(500)) {
            lines = out("-viewMessages", "-serverConnection", conn, "-topic", topic, "-format", "#value#").replaceAll("(?s)^.*?Connected\n?", "");
        }
        assertEquals("one\ntwo", lines);
        String described = out("-describeConnector", connector, "-kafkaConnect", kc);
        // The describe output must end with the Topics section listing the one topic.
        assertTrue(described.contains("State: RUNNING") && described.contains("Task 0: RUNNING") && described.endsWith("Topics:\n" + topic), described);

        assertEquals("Connector paused", out("-pauseConnector", connector, "-kafkaConnect", kc));
        // The pause may show up only after a delay, so the state is polled up to 20 times, 500 ms
        // apart.
        for (int i = 0; i < 20 && !described.contains("State: PAUSED"); i++, Thread.sleep(500)) {
            described = out("-describeConnector", connector, "-kafkaConnect", kc);
        }
        assertTrue(described.contains("State: PAUSED"), described);
        assertEquals("Connector resumed", out("-resumeConnector", connector, "-kafkaConnect", kc));
        assertEquals("Connector restarted", out("-restartConnector", connector, "-kafkaConnect", kc));
        assertEquals("Task restarted", out("-restartConnectorTask", connector, "-kafkaConnect", kc, "-task", "0"));
        // tasks.max is 1, so the connector has no task 5.
        assertEquals("Task 5 not found in connector " + connector, err("-restartConnectorTask", connector, "-kafkaConnect", kc, "-task", "5"));
        assertEquals("Connector deleted", out("-deleteConnector", connector, "-kafkaConnect", kc));
        // Once deleted, the connector can no longer be described.
        assertEquals("Connector not found: " + connector, err("-describeConnector", connector, "-kafkaConnect", kc));
        assertEquals("Kafka Connect connection " + kc + " deleted", out("-deleteKafkaConnect", kc));
    }

    @Test
    void ksql() throws Exception {
        String ks = "cli-ks-" + SUFFIX;
        String endpoint = "http://127.0.0.1:" + ksqlServer.getPort();
        assertEquals("ksqlDB connection " + ks + " added", out("-addKsql", ks, "-endpoint", endpoint));
        assertTrue(out("-listKsqls", "-outputFormat", "json").contains("{\"ksql\":\"" + ks + "\"}"));
        // Sets both options. The describe below must echo them in this order.
        assertEquals("The connection was updated", out("-updateKsql", ks, "-maxRows", "5", "-autoOffsetReset", "earliest"));
        assertEquals("Name: " + ks + "\nEndpoint: " + endpoint + "\nMax rows: 5\nAuto offset reset: earliest", out("-describeKsql", ks));
        assertEquals("Connected to ksqlDB " + ks, out("-testKsql", ks));

        // The response text must contain the "Stream created" message.
        assertTrue(out("-runKsqlQuery", "-ksql", ks, "-query", "CREATE STREAM S1 (ID INT KEY, ITEM VARCHAR) WITH (KAFKA_TOPIC='s1', VALUE_FORMAT='JSON')")
                .contains("\"message\": \"Stream created\""));
        // A ';' inside a literal does not make a second statement.
        assertEquals("[]", out("-runKsqlQuery", "-ksql", ks, "-query", "INSERT INTO S1 (ID, ITEM) VALUES (1, 'a;b')"));
        // A comment after the one statement is no second statement.
        out("-runKsqlQuery", "-ksql", ks, "-query", "INSERT INTO S1 (ITEM) VALUES ('c'); -- no key");
        // Two statements in one -query are refused before anything is sent.
        assertEquals("Give only one statement", err("-runKsqlQuery", "-ksql", ks, "-query", "SELECT 1; SELECT 2"));
        // A null first value keeps its column, in text and in JSON.
        assertEquals("ID\tITEM\n1\ta;b\n\tc", out("-runKsqlQuery", "-ksql", ks, "-query", "SELECT * FROM S1 EMIT CHANGES LIMIT 2"));
        // -maxRows 1 stops the push query after one row. In JSON the null ID stays as an explicit
        // null.
        assertEquals("{\"ID\":null,\"ITEM\":\"c\"}", out("-runKsqlQuery", "-ksql", ks, "-query", "SELECT * FROM S1 WHERE ITEM = 'c' EMIT CHANGES", "-maxRows", "1", "-outputFormat", "json"));
        // Creates a persistent query whose ID starts with CSAS_S2_. The next steps list and
        // describe that query.
        assertTrue(out("-runKsqlQuery", "-ksql", ks, "-query", "CREATE STREAM S2 AS SELECT ID, UCASE(ITEM) AS UP FROM S1 EMIT CHANGES")
                .contains("Created query with ID CSAS_S2_"));
        out("-runKsqlQuery", "-ksql", ks, "-query", "INSERT INTO S1 (ID, ITEM) VALUES (3, 'd')");
        // The row with ID 3 flows through S2, so its ITEM comes back upper-cased as UP.
        assertEquals("ID\tUP\n3\tD", out("-runKsqlQuery", "-ksql", ks, "-query", "SELECT * FROM S2 EMIT CHANGES LIMIT 1"));
        out("-runKsqlQuery", "-ksql", ks, "-query", "CREATE TABLE T1 (K VARCHAR PRIMARY KEY, V INT) WITH (KAFKA_TOPIC='t1', VALUE_FORMAT='JSON')");

        // The listing is sorted with one line per stream. S2's topic takes the stream name because
        // no KAFKA_TOPIC was given.
        assertEquals("S1, topic s1, key format KAFKA, value format JSON, windowed false\nS2, topic S2, key format KAFKA, value format JSON, windowed false",
                out("-listKsqlStreams", "-ksql", ks));
        assertEquals("{\"name\":\"T1\",\"topic\":\"t1\",\"keyFormat\":\"KAFKA\",\"valueFormat\":\"JSON\"}", out("-listKsqlTables", "-ksql", ks, "-outputFormat", "json"));
        String query = out("-listKsqlQueries", "-ksql", ks);
        // The query ID ends in digits, so it is matched by pattern rather than compared exactly.
        assertTrue(query.matches("CSAS_S2_\\d+, type PERSISTENT, state RUNNING, sink topics .*S2.*"), query);
        // JSON describe prints the stream object first, then one line per field, starting with the
        // key field ID.
        assertTrue(out("-describeKsqlStream", "S1", "-ksql", ks, "-outputFormat", "json")
                .startsWith("{\"name\":\"S1\",\"type\":\"STREAM\",\"topic\":\"s1\",\"keyFormat\":\"KAFKA\",\"valueFormat\":\"JSON\",\"windowType\":\"\",\"partitions\":1,\"replication\":1,"
                        + "\"statement\":\"CREATE STREAM S1 (ID INT KEY, ITEM VARCHAR) WITH (KAFKA_TOPIC='s1', VALUE_FORMAT='JSON')\"}\n{\"field\":\"ID\",\"schema\":\"INTEGER\",\"type\":\"KEY\"}"));
        // The table is looked up as "t1" in lower case. Each field line ends with a space after
        // its type.
        assertTrue(out("-describeKsqlTable", "t1", "-ksql", ks).endsWith("Fields:\n  K: STRING KEY\n  V: INTEGER "));
        // The query ID is the text of the listing line before its first comma.
        String described = out("-describeKsqlQuery", query.substring(0, query.indexOf(',')), "-ksql", ks);
        assertTrue(described.contains("Fields:\n  ID: INTEGER KEY\n  UP: STRING \nTopology:") && described.contains("Sink: KSTREAM-SINK (topic: S2)"), described);
        // An unknown query ID fails on err and names the ID.
        assertEquals("ksqlDB query not found: NOPE", err("-describeKsqlQuery", "NOPE", "-ksql", ks));
        assertEquals("ksqlDB connection " + ks + " deleted", out("-deleteKsql", ks));
    }
}
