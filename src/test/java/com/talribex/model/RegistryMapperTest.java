/*
 * Starts a SchemaRegistryServer on a free port with the user's home pointed at a temporary
 * directory, connects a SchemaRegistry to it, and checks that Subject.testCompatibility returns
 * problems for a breaking schema and none for a compatible one, without adding a version.
 */
package com.talribex.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talribex.common.Environment;
import com.talribex.common.SchemaRegistry;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.schemaregistry.SchemaRegistryServer;

/**
 * The schema panel's compatibility test, which the command line does not offer, against the Schema
 * Registry stand-in started here on a free port.
 */
class RegistryMapperTest {

	@TempDir
	static Path home;

	private static SchemaRegistryServer server;
	private static SchemaRegistry registry;

	@BeforeAll
	static void start() throws Exception {
		// user.home is set before loadSettings so settings are read from the temporary directory.
		System.setProperty("user.home", home.toString());
		Environment.getEnv().loadSettings();
		server = new SchemaRegistryServer(0, null);
		registry = new SchemaRegistry();
		registry.setName("standin");
		registry.setEndpoint("http://127.0.0.1:" + server.getPort());
		registry.connect();
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	/**
	 * Builds an Avro record Order with an int id; extraField goes inside the fields array, so it
	 * must begin with a comma.
	 */
	private static String order(String extraField) {
		return "{\"type\":\"record\",\"name\":\"Order\",\"fields\":[{\"name\":\"id\",\"type\":\"int\"}" + extraField + "]}";
	}

	@Test
	void compatibilityTestReportsOnlyABreakingSchema() throws Exception {
		registry.addSubject("orders-value", "AVRO", order(""));
		// get(0) is the only subject on this freshly started server.
		Subject subject = registry.getSubjects(true).get(0);
		// BACKWARD: a new field needs a default.
		assertFalse(subject.testCompatibility(order(",{\"name\":\"note\",\"type\":\"string\"}")).isEmpty());
		assertTrue(subject.testCompatibility(order(",{\"name\":\"note\",\"type\":\"string\",\"default\":\"\"}")).isEmpty());
		// Testing compatibility registered nothing: the subject still has only version 1.
		assertEquals(List.of(1), registry.getSubjects(true).get(0).getVersions());
	}
}
