package com.talribex.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class OffsetTopicHelperTest {

	private static ByteBuffer key(int version, String... strings) {
		ByteBuffer ret = ByteBuffer.allocate(100);
		ret.putShort((short) version);
		for (String s : strings) {
			byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
			ret.putShort((short) bytes.length).put(bytes);
		}
		if (version < 2) {
			ret.putInt(3);
		}
		return ret.flip();
	}

	/** Value version 3: offset, leader epoch, metadata, commit timestamp. */
	private static byte[] value(long offset) {
		return ByteBuffer.allocate(24).putShort((short) 3).putLong(offset).putInt(0).putShort((short) 0)
				.putLong(1000L).array();
	}

	@Test
	void offsetCommitsAreKeptPerGroupPartitionAndTombstonesDeactivate() {
		OffsetTopicHelper helper = new OffsetTopicHelper();
		Set<String> groups = new HashSet<>();
		Map<String, List<ConsumerOffsetHolder>> offsets = new HashMap<>();

		assertNull(helper.addConsumerGroups(key(2, "meta-only"), groups));
		assertEquals("g1", helper.addConsumerGroups(key(1, "g1", "orders"), groups));
		assertEquals(Set.of("g1"), groups);

		helper.addConsumerOffset(offsets, key(1, "g1", "orders"), value(40), 1L);
		helper.addConsumerOffset(offsets, key(0, "g1", "orders"), value(42), 2L);
		helper.addConsumerOffset(offsets, key(2, "meta-only"), value(7), 3L);
		ConsumerOffsetHolder holder = offsets.get("g1").get(0);
		assertEquals(1, offsets.get("g1").size());
		assertEquals(42L, holder.getOffset());
		assertEquals(3, holder.getPartition());
		assertFalse(offsets.containsKey("meta-only"));
		assertTrue(OffsetTopicHelper.activelyConsuming(offsets, "g1"));

		helper.addConsumerOffset(offsets, key(1, "g1", "orders"), null, 4L);
		assertFalse(OffsetTopicHelper.activelyConsuming(offsets, "g1"));
		assertFalse(OffsetTopicHelper.activelyConsuming(offsets, "unknown"));
	}
}
