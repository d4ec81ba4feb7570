package com.talribex.model;

/**
 * The broker that coordinates a group. Rack is "" when the broker reports none.
 */
public class Coordinator {

	private final String host;
	private final String rack;
	private final int port;

	/**
	 * Values are stored unchanged, so mapping a missing rack to "" has to happen before this
	 * constructor.
	 */
	public Coordinator(String host, String rack, int port) {
		this.host = host;
		this.rack = rack;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public String getRack() {
		return rack;
	}

	public int getPort() {
		return port;
	}
}
