/*
 * Wraps a byte array as a key, sorted like any MessageWrapper.
 */
package com.talribex.common;

public class KeyWrapper extends MessageWrapper {

	public KeyWrapper(byte[] message) {
		super(message);
	}

}
