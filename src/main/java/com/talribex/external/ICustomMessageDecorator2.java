package com.talribex.external;

import java.util.Map;

/**
 * Interface that is similar to ICustomMessageDecorator except that it also provides headers.
 */
public interface ICustomMessageDecorator2 {

	/**
	 * Get a display name for the decorator so it can be selected with ease in a dropdown
	 * 
	 * @return get the decorator display name
	 */
	String getDisplayName();
	
	/**
	 * Decorate the message value (byte array)
	 * 
	 * @param connectionName the connection name
	 * @param topic the message topic
	 * @param key The message key (as string)
	 * @param partition The partition
	 * @param offset The message offset
	 * @param value The message value (byte array to decorate)
	 * @param headers The message headers
	 * @param properties The custom properties
	 * @return the message value as string
	 */
	String decorate(String connectionName, String topic, String key, long partition, long offset, byte[] value,
			Map<String, byte[]> headers, Map<String, String> properties);
}
