package com.talribex.ui;

import com.talribex.enums.MessageEntryMethod;
import com.talribex.model.Partition;

import java.util.Map;

/**
 * Decoder
 */
public abstract class MessageDecoder {

	/**
	 * Key for no key decoder
	 */
	public static final String KEY_NO_KEY = "no_key";

	/**
	 * Key for byte array decoder
	 */
	public static final String KEY_BYTE_ARRAY = "byte_array";

	/**
	 * Key for string decoder
	 */
	public static final String KEY_STRING = "string";

	/**
	 * Key for avro decoder
	 */
	public static final String KEY_AVRO = "avro";

	/**
	 * Key for protobuf decoder
	 */
	public static final String KEY_PROTOBUF = "protobuf";

	/**
	 * Key for JSON Schema decoder
	 */
	public static final String KEY_JSON_SCHEMA = "json_schema";

	/**
	 * Decode the message
	 *
	 * @param partition
	 * @param offset
	 * @param message
	 * @param headers
	 * @return
	 */
	public abstract String decode(Partition partition, long offset, byte[] message, Map<String, byte[]> headers);

	/**
	 * Get the decoder key
	 *
	 * @return
	 */
	public abstract String key();

	/**
	 * The message entry method
	 *
	 * @return
	 */
	public abstract MessageEntryMethod getMessageEntryMethod();

	/**
	 * Is the decoder handling a string?
	 *
	 * @return
	 */
	public abstract boolean isString();

	/**
	 * Is this decoder a plugin ?
	 *
	 * @return
	 */
	public boolean isPluginDecoder() {
		return false;
	}

	/**
	 * Compare with another message decoder
	 *
	 * @param o
	 * @return
	 */
	public boolean equals(Object o) {
		// Decoders are equal when their keys match, whatever their class; hashCode is not
		// overridden to agree.
		if (o instanceof MessageDecoder) {
			return key().equals(((MessageDecoder) o).key());
		}

		return false;
	}
}
