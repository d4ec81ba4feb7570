package com.talribex.enums;

/**
 * Enumeration of supported certificate file formats.
 *
 */
public enum CertFileType {

	/** Privacy-Enhanced Mail (Base64-encoded with headers) */
	PEM,

	/** Distinguished Encoding Rules (binary format) */
	DER

}
