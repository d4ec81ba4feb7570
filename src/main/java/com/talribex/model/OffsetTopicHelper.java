package com.talribex.model;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Decodes the records of __consumer_offsets as far as the offset poller needs. Keys of version 0
 * and 1 are offset commits: group, topic and partition. Their values start with the version and
 * the committed offset; a missing value deletes the offset. All other key versions (group
 * metadata and the newer group records) are ignored.
 */
public class OffsetTopicHelper {

	/**
	 * Adds the group of an offset commit key to the names and returns it; null for other keys.
	 */
	public String addConsumerGroups(ByteBuffer key, Set<String> groupNames) {
		OffsetKey offsetKey = readOffsetKey(key);
		if (offsetKey == null) {
			return null;
		}
		groupNames.add(offsetKey.group);
		return offsetKey.group;
	}

	/**
	 * Stores the commit of an offset commit record, keyed by group. The commit timestamp is the
	 * record's timestamp.
	 */
	public void addConsumerOffset(Map<String, List<ConsumerOffsetHolder>> offsets, ByteBuffer key, byte[] value,
			long timestamp) {
		OffsetKey offsetKey = readOffsetKey(key);
		if (offsetKey == null) {
			return;
		}
		Long offset = readOffset(value);
		List<ConsumerOffsetHolder> list = offsets.computeIfAbsent(offsetKey.group, k -> new ArrayList<>());
		for (ConsumerOffsetHolder holder : list) {
			if (holder.getTopic().equals(offsetKey.topic) && holder.getPartition() == offsetKey.partition) {
				holder.update(offset, timestamp);
				return;
			}
		}
		list.add(new ConsumerOffsetHolder(offsetKey.group, offsetKey.topic, offsetKey.partition,
				offset == null ? -1 : offset, timestamp, offset != null));
	}

	/**
	 * True when the group still has at least one offset that was not deleted.
	 */
	public static boolean activelyConsuming(Map<String, List<ConsumerOffsetHolder>> offsets, String groupName) {
		List<ConsumerOffsetHolder> list = offsets.get(groupName);
		if (list != null) {
			for (ConsumerOffsetHolder holder : list) {
				if (holder.isActive()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The committed offset, which every value version holds right after its 2-byte version; null
	 * for a missing or too short value.
	 */
	static Long readOffset(byte[] value) {
		if (value == null || value.length < 10) {
			return null;
		}
		return ByteBuffer.wrap(value).getLong(2);
	}

	static OffsetKey readOffsetKey(ByteBuffer key) {
		ByteBuffer buffer = key.duplicate();
		short version = buffer.getShort();
		if (version != 0 && version != 1) {
			return null;
		}
		String group = readString(buffer);
		String topic = readString(buffer);
		return new OffsetKey(group, topic, buffer.getInt());
	}

	private static String readString(ByteBuffer buffer) {
		short length = buffer.getShort();
		if (length < 0) {
			return null;
		}
		byte[] bytes = new byte[length];
		buffer.get(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	static class OffsetKey {
		final String group;
		final String topic;
		final int partition;

		OffsetKey(String group, String topic, int partition) {
			this.group = group;
			this.topic = topic;
			this.partition = partition;
		}
	}
}
