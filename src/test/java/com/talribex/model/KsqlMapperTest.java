/*
 * Runs KsqlDB against a KsqlServer started in this process on a port chosen by the system,
 * connecting once for the class. One test creates a stream, reads it back through the list and the
 * description, and checks that a server error keeps its message. The other inserts two rows, runs
 * a push query capped at one row and checks what the listener and result receive.
 */
package com.talribex.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talribex.common.KsqlDB;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.ksql.KsqlServer;

/** Runs against the ksqlDB stand-in, started here on a free port. */
class KsqlMapperTest {

	private static KsqlServer server;
	private static KsqlDB ksqlDB;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the system pick a free port, read back by getPort for the endpoint.
		server = new KsqlServer(0);
		server.start();
		ksqlDB = new KsqlDB();
		ksqlDB.setName("standin");
		ksqlDB.setEndpoint("http://127.0.0.1:" + server.getPort());
		// Earliest offset reset lets the SELECT in the second test see rows inserted before it
		// ran.
		ksqlDB.setAutoOffsetReset(KsqlDB.AUTO_OFFSET_RESET_EARLIEST);
		ksqlDB.connect();
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	@Test
	void streamIsCreatedListedAndDescribed() throws Exception {
		assertEquals("RUNNING", ksqlDB.getStatus().getServerStatus());
		// The 10 is the row cap the second test relies on; no listener is needed for a statement
		// without rows.
		ksqlDB.executeSql("CREATE STREAM orders (id INT KEY, item STRING) WITH (KAFKA_TOPIC='orders', VALUE_FORMAT='JSON', PARTITIONS=2);", 10, null);

		// The stream is listed under the upper-case name ORDERS while its topic keeps the
		// lower-case name.
		KsqlStream stream = ksqlDB.getStreams(true).stream().filter(s -> s.getName().equals("ORDERS")).findFirst().orElseThrow();
		assertEquals("orders", stream.getTopic());
		KsqlStreamDetail detail = stream.getDetails();
		assertEquals(KsqlSourceType.STREAM, detail.getType());
		assertEquals(2, detail.getPartitions());
		// Each field is rendered as name, schema and type; only the key column has a type, so ITEM
		// ends with a space.
		assertEquals(List.of("ID INTEGER KEY", "ITEM STRING "), detail.getFields().stream()
				.map(f -> f.getName() + " " + f.getSchema() + " " + f.getType()).toList());

		// The server's message is what the caller sees.
		Exception ex = assertThrows(Exception.class, () -> ksqlDB.executeSql("DESCRIBE nothing;", 10, null));
		assertEquals("NOTHING does not exist.", ex.getMessage());
	}

	@Test
	void queryRowsReachTheListenerUpToMaxRows() throws Exception {
		ksqlDB.executeSql("CREATE STREAM pets (name STRING, age INT) WITH (KAFKA_TOPIC='pets');", 10, null);
		ksqlDB.executeSql("INSERT INTO pets (name, age) VALUES ('rex', 3);", 10, null);
		ksqlDB.executeSql("INSERT INTO pets (name, age) VALUES ('tom', 5);", 10, null);
		List<String> received = new ArrayList<>();
		KsqlQueryResultListener listener = new KsqlQueryResultListener() {
			@Override
			public void headersReceived(List<KsqlQueryHeader> headers) {
				headers.forEach(h -> received.add(h.getColumnName()));
			}

			@Override
			public void rowReceived(KsqlQueryRow row) {
				received.add(row.getValues().toString());
			}
		};

		// With a cap of one row the listener gets both column headers and then only the first row,
		// and the result holds that single row.
		KsqlSqlResult result = ksqlDB.executeSql("SELECT name, age FROM pets EMIT CHANGES;", 1, listener);

		assertEquals(List.of("NAME", "AGE", "[rex, 3]"), received);
		assertEquals(1, result.getRows().size());
		// The topic named by KAFKA_TOPIC in CREATE STREAM appears in the topic list.
		assertTrue(ksqlDB.getTopics(true).stream().anyMatch(t -> t.getName().equals("pets")));
	}

}
