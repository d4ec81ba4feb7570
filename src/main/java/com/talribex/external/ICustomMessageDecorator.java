package com.talribex.external;

import java.util.Map;

/**
 * Interface to implement if you want to implement a custom message decorator so a byte array is translated from it's raw form
 * to a user asked format.
 */
public interface ICustomMessageDecorator {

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
	 * @param value The byte array to decorate
	 * @param properties The custom properties
	 * @return the message value as string
	 */
	String decorate(String connectionName, String topic, String key, long partition, long offset, byte[] value,
			Map<String, String> properties);
}
