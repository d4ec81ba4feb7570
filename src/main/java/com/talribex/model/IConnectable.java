package com.talribex.model;

/**
 * A server the user connects to and disconnects from: a Kafka cluster, a schema registry, a Kafka
 * Connect cluster or a ksqlDB server.
 */
public interface IConnectable {

	/**
	 * Either method may throw any Exception, which the caller must handle.
	 */
	void connect() throws Exception;

	void disconnect() throws Exception;

	boolean isConnected();
}
