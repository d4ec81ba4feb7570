/*
 * Checks that KafkaMapper turns JSON text into registry wire-format bytes for Avro, Protobuf and
 * JSON Schema values, and that the matching decoder turns those bytes back into text. A stub
 * SchemaRegistryServer is started once for the class and added to the settings loaded from a
 * temporary home folder. One ServerConnection refers to that registry by id, and its registry
 * client is shared by all tests. Each test first registers its schema under the "<topic>-value"
 * subject through serialize, then decodes the bytes with a fresh Topic of the same name.
 */
package com.talribex.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talribex.common.Environment;
import com.talribex.common.SchemaRegistry;
import com.talribex.enums.AddMessageType;
import com.talribex.enums.BrokerSecurityType;
import com.talribex.enums.ClusterVersion;
import com.talribex.ui.AvroDecoder;
import com.talribex.ui.JsonSchemaDecoder;
import com.talribex.ui.MessageDecoder;
import com.talribex.ui.ProtobufDecoder;

import io.confluent.kafka.schemaregistry.client.CachedSchemaRegistryClient;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.schemaregistry.SchemaRegistryServer;

/**
 * Values serialized by the program into the registry wire format (magic byte, schema id, payload)
 * and shown by its decoders, with the schemas in the Schema Registry stand-in.
 */
class SchemaRegistryWireFormatTest {

	@TempDir
	static Path home;

	private static SchemaRegistryServer server;
	private static ServerConnection connection;
	private static CachedSchemaRegistryClient client;

	@BeforeAll
	static void start() throws Exception {
		// Set before loadSettings, so the settings this class loads and adds to live under the
		// temporary folder.
		System.setProperty("user.home", home.toString());
		Environment.getEnv().loadSettings();
		// Port 0 lets the server take any free port; getPort then gives the bound port used in the
		// endpoint below.
		server = new SchemaRegistryServer(0, null);
		SchemaRegistry registry = new SchemaRegistry();
		registry.setName("standin");
		registry.setEndpoint("http://127.0.0.1:" + server.getPort());
		// The registry is added to the settings and given its id before the connection refers to
		// it at 58.
		Environment.getEnv().getRegistrySettings().addRegistry(registry);
		// This connection is never connected in this class; only its schema registry client is
		// used.
		connection = new ServerConnection(ClusterVersion.LATEST, null, 1L, "local", "", null, "/",
				BrokerSecurityType.PLAINTEXT, "", "", "", "", "", "127.0.0.1:9092", true, "", "", "", "");
		connection.setSchemaRegistryId(registry.getId());
		// Taken after setSchemaRegistryId, so the client is built for the registry added above.
		client = connection.getSchemaRegistryClient();
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	/** Registers the schema as the topic's value subject, serializes the JSON text and decodes it again. */
	private static byte[] serialize(String topicName, String type, String schema, AddMessageType addType, String json) throws Exception {
		// A Topic with only a name and connection is enough to give the mapper the subject's topic
		// name.
		Topic topic = new Topic();
		topic.setName(topicName);
		topic.setServerConnection(connection);
		// Topic "avro" gives subject "avro-value". parseSchema returns an Optional, so get()
		// throws if the schema text or type cannot be parsed.
		client.register(topicName + "-value", client.parseSchema(type, schema, new ArrayList<>()).get());
		// The payload is the UTF-8 bytes of the JSON text the user would type.
		return new KafkaMapper(connection).serializeAddedPayload(topic, addType, false, json.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Returns the decoder's text, which is also used for errors, as the unknown-id check at the
	 * end shows.
	 */
	private static String decode(String topicName, MessageDecoder decoder, byte[] bytes) {
		Topic topic = new Topic();
		topic.setName(topicName);
		topic.setServerConnection(connection);
		// Decoders get offset 0 and an empty header map here, because only the bytes matter for
		// these formats.
		return decoder.decode(new Partition(0L, topic, 0L), 0, bytes, Map.of());
	}

	@Test
	void avroValueRoundTrips() throws Exception {
		// The input uses Avro's JSON encoding, where the union value is written as
		// {"string":"hi"}. The decoded text shows plain "hi" with a space after each colon and
		// comma.
		byte[] bytes = serialize("avro", "AVRO", "{\"type\":\"record\",\"name\":\"Order\",\"fields\":[{\"name\":\"id\",\"type\":\"int\"},"
				+ "{\"name\":\"note\",\"type\":[\"null\",\"string\"],\"default\":null}]}", AddMessageType.AVRO, "{\"id\":7,\"note\":{\"string\":\"hi\"}}");
		assertEquals("{\"id\": 7, \"note\": \"hi\"}", decode("avro", new AvroDecoder(), bytes));
	}

	@Test
	void protobufValueOfSecondMessageTypeRoundTrips() throws Exception {
		String proto = "syntax = \"proto3\";\npackage shop;\nmessage Header { string id = 1; }\n"
				+ "message Order { string id = 1; repeated Line lines = 2; message Line { string sku = 1; int32 qty = 2; } }\n";
		byte[] bytes = serialize("proto", "PROTOBUF", proto, AddMessageType.PROTOBUF, "{\"id\":\"o1\",\"lines\":[{\"sku\":\"x\",\"qty\":2}]}");
		// The expected prefix puts the id in the last of the four id bytes, which holds while the
		// registry hands out ids below 256.
		int id = client.getLatestSchemaMetadata("proto-value").getId();
		// Magic byte, id as four big-endian bytes, then the message indexes [1] as zigzag varints (count 1, index 1).
		assertArrayEquals(new byte[] {0, 0, 0, 0, (byte) id, 2, 2}, Arrays.copyOf(bytes, 7));
		// Unlike the Avro output, the Protobuf text comes back compact, with no spaces.
		assertEquals("{\"id\":\"o1\",\"lines\":[{\"sku\":\"x\",\"qty\":2}]}", decode("proto", new ProtobufDecoder(), bytes));
	}

	@Test
	void jsonSchemaValueIsValidatedAndRoundTrips() throws Exception {
		// "name" is required, so a value without it must fail validation when serialized.
		String schema = "{\"type\":\"object\",\"properties\":{\"name\":{\"type\":\"string\"}},\"required\":[\"name\"]}";
		byte[] bytes = serialize("json", "JSON", schema, AddMessageType.JSON_SCHEMA, "{\"name\":\"Ann\"}");
		assertEquals("{\"name\":\"Ann\"}", decode("json", new JsonSchemaDecoder(), bytes));

		// This call registers the same schema under "json-value" again, so the failure comes from
		// validating {"age":1} against it.
		Exception invalid = assertThrows(Exception.class, () -> serialize("json", "JSON", schema, AddMessageType.JSON_SCHEMA, "{\"age\":1}"));
		// The error text must name the missing required key; the message is passed along so a
		// failure shows it.
		assertTrue(invalid.getMessage().contains("required key [name] not found"), invalid.getMessage());
		// An id the registry does not know is shown as the error.
		assertTrue(decode("json", new JsonSchemaDecoder(), new byte[] {0, 0, 0, 0, 99, '{', '}'}).contains("40403"));
	}
}
