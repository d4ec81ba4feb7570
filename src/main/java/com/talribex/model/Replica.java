package com.talribex.model;

/**
 * One replica of a partition: the broker id, the broker's display name and whether it is in sync.
 */
public class Replica {

	/**
	 * Boxed, so the id may be null; toString shows the name, not the id.
	 */
	private final Long id;
	private final String name;
	private final boolean sync;

	public Replica(Long id, String name, boolean sync) {
		this.id = id;
		this.name = name;
		this.sync = sync;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isSync() {
		return sync;
	}

	@Override
	public String toString() {
		return name;
	}
}
