package com.talribex.enums;

/**
 * 
 * Enumeration of supported Apache Kafka protocol versions and their feature capabilities.
 * 
 */
public enum ClusterVersion {

	/** Kafka 0.11.x */
	VERSION_0_11,

	/** Kafka 1.0.x */
	VERSION_1_0_0,

	/** Kafka 1.1.x */
	VERSION_1_1_0,

	/** Kafka 2.0.x */
	VERSION_2_0_0,

	/** Kafka 2.1.x */
	VERSION_2_1_0,

	/** Kafka 2.2.x */
	VERSION_2_2_0,

	/** Kafka 2.3.x */
	VERSION_2_3_0,

	/** Kafka 2.4.x */
	VERSION_2_4_0,

	/** Kafka 2.5.x */
	VERSION_2_5_0,

	/** Kafka 2.6.x */
	VERSION_2_6_0,

	/** Kafka 2.7.x */
	VERSION_2_7_0,

	/** Kafka 2.8.x */
	VERSION_2_8_0,

	/** Kafka 3.0.x */
	VERSION_3_0_0,

	/** Kafka 3.1.x */
	VERSION_3_1_0,

	/** Kafka 3.2.x */
	VERSION_3_2_0,

	/** Kafka 3.3.x */
	VERSION_3_3_0,

	/** Kafka 3.4.x */
	VERSION_3_4_0,

	/** Kafka 3.5.x */
	VERSION_3_5_0,

	/** Kafka 3.6.x */
	VERSION_3_6_0,

	/** Kafka 3.7.x */
	VERSION_3_7_0,

	/** Kafka 3.8.x */
	VERSION_3_8_0,

	/** Kafka 3.9.x */
	VERSION_3_9_0,

	/** Kafka 4.0.x - Share groups support */
	VERSION_4_0_0,

	/** Kafka 4.1.x - Streams groups support */
	VERSION_4_1_0,

	/** Kafka 4.2.x */
	VERSION_4_2_0,

	/** Kafka 4.3.x */
	VERSION_4_3_0;

	/** The latest supported Kafka version */
	public static final ClusterVersion LATEST = VERSION_4_3_0;

	/**
	 * Checks if this version is 2.3.0 or later.
	 * 
	 * @return true if version is 2.3 or later
	 */
	public boolean is2_3() {
		// Version checks compare ordinals, so the constants must stay in ascending release order.
		// Inserting one out of order changes the result of every such check. Append a new release
		// at the end and move LATEST to it.
		return ordinal() >= VERSION_2_3_0.ordinal();
	}

	/**
	 * Checks if this version supports Kafka share groups (introduced in 4.0.0).
	 * 
	 * @return true if version is 4.0 or later
	 */
	public boolean supportsShareGroups() {
		// True for VERSION_4_0_0 and every later constant, including LATEST.
		return ordinal() >= VERSION_4_0_0.ordinal();
	}

	/**
	 * Checks if this version supports streams groups.
	 *
	 * @return true if version is 4.1 or later
	 */
	public boolean supportsStreamsGroups() {
		// Same ordinal rule: VERSION_4_0_0 returns false, while VERSION_4_1_0 and later return
		// true.
		return ordinal() >= VERSION_4_1_0.ordinal();
	}

	/**
	 * Returns a human-readable string representation of the version.
	 * Converts internal enum names to dotted version numbers (e.g., VERSION_3_7_0 becomes "3.7").
	 * 
	 * @return the formatted version string
	 */
	@Override
	public String toString() {
		// Only major.minor is shown, e.g. VERSION_2_8_0 gives "2.8" and VERSION_0_11 gives "0.11".
		// A constant without its own branch here is shown as "1.0", the same as VERSION_1_0_0.
		if (VERSION_0_11 == this) {
			return "0.11";
		}
		if (VERSION_1_0_0 == this) {
			return "1.0";
		}
		if (VERSION_1_1_0 == this) {
			return "1.1";
		}
		if (VERSION_2_0_0 == this) {
			return "2.0";
		}
		if (VERSION_2_1_0 == this) {
			return "2.1";
		}
		if (VERSION_2_2_0 == this) {
			return "2.2";
		}
		if (VERSION_2_3_0 == this) {
			return "2.3";
		}
		if (VERSION_2_4_0 == this) {
			return "2.4";
		}
		if (VERSION_2_5_0 == this) {
			return "2.5";
		}
		if (VERSION_2_6_0 == this) {
			return "2.6";
		}
		if (VERSION_2_7_0 == this) {
			return "2.7";
		}
		if (VERSION_2_8_0 == this) {
			return "2.8";
		}
		if (VERSION_3_0_0 == this) {
			return "3.0";
		}
		if (VERSION_3_1_0 == this) {
			return "3.1";
		}
		if (VERSION_3_2_0 == this) {
			return "3.2";
		}
		if (VERSION_3_3_0 == this) {
			return "3.3";
		}
		if (VERSION_3_4_0 == this) {
			return "3.4";
		}
		if (VERSION_3_5_0 == this) {
			return "3.5";
		}
		if (VERSION_3_6_0 == this) {
			return "3.6";
		}
		if (VERSION_3_7_0 == this) {
			return "3.7";
		}
		if (VERSION_3_8_0 == this) {
			return "3.8";
		}
		if (VERSION_3_9_0 == this) {
			return "3.9";
		}
		if (VERSION_4_0_0 == this) {
			return "4.0";
		}
		if (VERSION_4_1_0 == this) {
			return "4.1";
		}
		if (VERSION_4_2_0 == this) {
			return "4.2";
		}
		if (VERSION_4_3_0 == this) {
			return "4.3";
		}
		return "1.0";
	}

}
