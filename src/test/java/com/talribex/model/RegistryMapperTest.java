package com.talribex.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talribex.common.SchemaRegistry;
import com.talribex.enums.SchemaRegistryCompatibilityLevel;
import com.talribex.enums.SchemaRegistryMode;

import io.confluent.kafka.schemaregistry.client.rest.exceptions.RestClientException;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.schemaregistry.SchemaRegistryServer;

/** Runs against the Schema Registry stand-in, started here on a free port. */
class RegistryMapperTest {

	@TempDir
	static Path home;

	private static SchemaRegistryServer server;
	private static RegistryMapper mapper;

	@BeforeAll
	static void start() throws Exception {
		System.setProperty("user.home", home.toString());
		server = new SchemaRegistryServer(0, null);
		SchemaRegistry registry = new SchemaRegistry();
		registry.setName("standin");
		registry.setEndpoint("http://127.0.0.1:" + server.getPort());
		registry.connect();
		mapper = new RegistryMapper(registry);
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	private static String order(String extraField) {
		return "{\"type\":\"record\",\"name\":\"Order\",\"fields\":[{\"name\":\"id\",\"type\":\"int\"}" + extraField + "]}";
	}

	@Test
	void subjectIsRegisteredReadBackEvolvedAndConfigured() throws Exception {
		Subject subject = mapper.addSubject("orders-value", "AVRO", order(""));
		assertEquals("AVRO", subject.getSubjectType());
		assertEquals(List.of(1), subject.getVersions());
		assertEquals(SchemaRegistryCompatibilityLevel.BACKWARD, subject.getCompatibilityLevel());
		assertTrue(subject.isCompatibilityUsingServerConfig());
		assertEquals(SchemaRegistryMode.READWRITE, subject.getMode());
		assertEquals(order(""), mapper.getSchemaVersion(subject, 1).getSchema());

		// A new field without a default breaks BACKWARD: the test reports it and the registry refuses it.
		String breaking = order(",{\"name\":\"note\",\"type\":\"string\"}");
		assertFalse(mapper.testCompatibility(subject, breaking).isEmpty());
		assertEquals(409, assertThrows(RestClientException.class, () -> mapper.updateSchema(subject, breaking)).getStatus());

		assertEquals(2, mapper.updateSchema(subject, order(",{\"name\":\"note\",\"type\":\"string\",\"default\":\"\"}")));
		assertEquals(2, subject.getLatestVersion());

		mapper.updateSubjectCompatibility(subject, SchemaRegistryCompatibilityLevel.NONE);
		mapper.deleteSubjectVersion(subject, 1);
		Subject reloaded = mapper.getSubjects().get(0);
		assertEquals(List.of(2), reloaded.getVersions());
		assertEquals(SchemaRegistryCompatibilityLevel.NONE, reloaded.getCompatibilityLevel());
		assertFalse(reloaded.isCompatibilityUsingServerConfig());
	}
}
