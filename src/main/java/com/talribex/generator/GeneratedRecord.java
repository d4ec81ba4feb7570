/*
 * Holds one generated record's sequence number, target partition, key, value and headers, and
 * renders them as localized multi-line preview text.
 */
package com.talribex.generator;

import com.talribex.common.HexString;
import com.talribex.common.I18NHelper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.kafka.common.header.Header;

/**
 * Preview model for one generated Kafka producer record.
 *
 */
public class GeneratedRecord {
	private final Long sequence;
	private final Integer partitionId;
	private final byte[] key;
	private final byte[] value;
	private final List<Header> headers;

	GeneratedRecord(Long sequence, Integer partitionId, byte[] key, byte[] value, List<Header> headers) {
		this.sequence = sequence;
		this.partitionId = partitionId;
		this.key = key;
		this.value = value;
		// Null headers become an empty list, so toPreviewString can call size() without a null
		// check.
		this.headers = (headers == null ? new ArrayList<Header>() : headers);
	}

	public Long getSequence() {
		return sequence;
	}

	public Integer getPartitionId() {
		return partitionId;
	}

	public byte[] getKey() {
		return key;
	}

	public byte[] getValue() {
		return value;
	}

	public List<Header> getHeaders() {
		return headers;
	}

	public String toPreviewString() {
		StringBuilder ret = new StringBuilder();
		ret.append(I18NHelper.getUIString("generatedatadialog_preview_record")).append(" ").append(sequence).append("\n");
		ret.append(I18NHelper.getUIString("commonui_partition")).append(": ");
		// A null partition means the record carries no explicit partition, so it shows the Kafka
		// default partitioner label.
		ret.append(partitionId == null ? I18NHelper.getUIString("generatedatadialog_partition_kafka_default") : partitionId);
		ret.append("\n");
		ret.append(I18NHelper.getUIString("commonui_key")).append(": ").append(formatBytes(key)).append("\n");
		ret.append(I18NHelper.getUIString("commonui_value")).append(": ").append(formatBytes(value)).append("\n");
		ret.append(I18NHelper.getUIString("commonui_headers")).append(":");
		// With no headers the word for none stays on the header line. Otherwise each header is
		// printed on its own indented line as key=value.
		if (headers.size() < 1) {
			ret.append(" ").append(I18NHelper.getUIString("commonui_none")).append("\n");
		} else {
			ret.append("\n");
			for (Header header : headers) {
				ret.append("  ").append(header.key()).append("=").append(formatBytes(header.value())).append("\n");
			}
		}
		return ret.toString();
	}

	/**
	 * Returns localized text for null or empty arrays. Otherwise the bytes are decoded as UTF-8
	 * and shown as text unless a control character other than newline, carriage return or tab
	 * appears. For example, "ab\n" prints as text, while bytes containing 0x00 print as "0x"
	 * followed by the hex of the whole buffer.
	 */
	private String formatBytes(byte[] bytes) {
		if (bytes == null) {
			return I18NHelper.getUIString("commonui_null");
		}
		if (bytes.length < 1) {
			return I18NHelper.getUIString("generatedatadialog_empty_bytes");
		}
		String text = new String(bytes, StandardCharsets.UTF_8);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isISOControl(c) && (c != '\n') && (c != '\r') && (c != '\t')) {
				return "0x" + HexString.bufferToHex(bytes);
			}
		}
		return text;
	}
}
