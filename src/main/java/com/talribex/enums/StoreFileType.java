package com.talribex.enums;

/**
 * Enumeration of supported keystore/truststore file formats.
 *
 */
public enum StoreFileType {

	/** Java KeyStore format */
	JKS("JKS", "JKS"),

	/** PKCS#12 format */
	P12("P12", "PKCS12");

	private final String label;
	/**
	 * label is what the UI shows, and keyStoreType is the Java keystore type identifier. The two
	 * differ for P12, which is shown as "P12" but uses "PKCS12".
	 */
	private final String keyStoreType;

	/**
	 * Constructs a StoreFileType with the specified label and keystore type.
	 * 
	 * @param label the display name
	 * @param keyStoreType the Java keystore type identifier
	 */
	StoreFileType(String label, String keyStoreType) {
		this.label = label;
		this.keyStoreType = keyStoreType;
	}

	/**
	 * Gets the Java keystore type identifier.
	 * 
	 * @return the keystore type ("JKS" or "PKCS12")
	 */
	public String getKeyStoreType() {
		return keyStoreType;
	}

	/**
	 * Returns the human-readable label.
	 * 
	 * @return the label
	 */
	@Override
	public String toString() {
		return label;
	}

}
