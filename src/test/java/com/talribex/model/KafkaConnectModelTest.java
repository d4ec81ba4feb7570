/*
 * Drives a running Kafka Connect worker through KafkaConnect: finds the file source plugin,
 * creates a FileStreamSourceConnector that reads a temporary file into a topic of the same name,
 * and waits until it runs with one task. It then checks the details, pauses, resumes, restarts the
 * connector and its task, and deletes it. Status changes on the worker are asynchronous, so await
 * polls between steps.
 */
package com.talribex.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talribex.common.KafkaConnect;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

/** Needs the Kafka Connect worker of scripts/hosts.sh on 127.0.0.1:8083. */
class KafkaConnectModelTest {

	/**
	 * Polls every 500 ms and fails with "timed out" after 60 seconds.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 60_000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(500);
		}
	}

	@Test
	void fileSourceConnectorLifecycle() throws Exception {
		KafkaConnect connect = new KafkaConnect();
		connect.setName("local");
		connect.setEndpoint("http://127.0.0.1:8083");
		connect.connect();

		assertTrue(connect.getPlugins(false).stream().anyMatch(p -> p.getClassName().endsWith("FileStreamSourceConnector")
				&& p.getPluginType().equals("source")));

		// nanoTime keeps the connector and topic name apart from any left by earlier runs.
		String name = "talribex-file-" + System.nanoTime();
		Path file = Files.createTempFile("connect", ".txt");
		Files.writeString(file, "one\ntwo\n");
		AddConnectorBean bean = new AddConnectorBean();
		bean.setName(name);
		bean.setConfig("{\"connector.class\":\"org.apache.kafka.connect.file.FileStreamSourceConnector\",\"tasks.max\":\"1\","
				+ "\"file\":\"" + file + "\",\"topic\":\"" + name + "\"}");
		connect.addConnector(bean);

		KafkaConnectConnector connector = connect.getConnectors(true).stream().filter(c -> c.getName().equals(name))
				.findFirst().orElseThrow();
		assertEquals("source", connector.getConnectorType());
		assertTrue(connector.getClassName().endsWith("FileStreamSourceConnector"));

		// Each poll fetches the details again and waits for a running connector, one RUNNING task
		// and the topic listed.
		await(() -> {
			KafkaConnectConnectorDetail d = connector.getConnectorDetails();
			return connector.isRunning() && d.getTasks().size() == 1 && "RUNNING".equals(d.getTasks().get(0).getState())
					&& d.getTopics().stream().anyMatch(t -> t.getName().equals(name));
		});
		KafkaConnectConnectorDetail detail = connector.getConnectorDetails();
		assertEquals(file.toString(), detail.getConfig().get("file"));
		assertFalse(detail.getWorker().isEmpty());
		assertEquals(0, detail.getTasks().get(0).getId());

		connector.pause();
		// Each poll fetches details before reading isPaused.
		await(() -> connector.getConnectorDetails() != null && connector.isPaused());
		connector.resume();
		await(() -> connector.getConnectorDetails() != null && connector.isRunning());
		connector.restart();
		// The task comes from the details read before the pause.
		assertTrue(connector.restartTask(detail.getTasks().get(0)));

		assertTrue(connector.delete());
		// A fresh list no longer holds the deleted connector.
		assertFalse(connect.getConnectors(true).contains(connector));
	}
}
