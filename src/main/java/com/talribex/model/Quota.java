/*
 * Immutable record of one quota entry: all eight values are fixed in the constructor and read back
 * as given, with no defaulting of blank entity parts and no check on the limits.
 */
package com.talribex.model;

/**
 * A client quota: the entity (user, client id, ip; blank or null parts mean the default entity)
 * and its five limits, each null when not set.
 */
public class Quota {

	/**
	 * Entity parts are stored as given, so blank and null stay distinct here.
	 */
	private final String user;
	private final String clientId;
	private final String ip;
	/**
	 * Limits are boxed Double so that an unset limit can be null; unboxing one that is null, as in
	 * double d = getProduceRate(), throws NullPointerException.
	 */
	private final Double produceRate;
	private final Double consumeRate;
	private final Double requestPercentage;
	private final Double controllerMutationRate;
	private final Double connectionCreationRate;

	public Quota(String user, String clientId, String ip, Double produceRate, Double consumeRate,
			Double requestPercentage, Double controllerMutationRate, Double connectionCreationRate) {
		this.user = user;
		this.clientId = clientId;
		this.ip = ip;
		this.produceRate = produceRate;
		this.consumeRate = consumeRate;
		this.requestPercentage = requestPercentage;
		this.controllerMutationRate = controllerMutationRate;
		this.connectionCreationRate = connectionCreationRate;
	}

	public String getUser() {
		return user;
	}

	public String getClientId() {
		return clientId;
	}

	public String getIp() {
		return ip;
	}

	public Double getProduceRate() {
		return produceRate;
	}

	public Double getConsumeRate() {
		return consumeRate;
	}

	public Double getRequestPercentage() {
		return requestPercentage;
	}

	public Double getControllerMutationRate() {
		return controllerMutationRate;
	}

	public Double getConnectionCreationRate() {
		return connectionCreationRate;
	}
}
