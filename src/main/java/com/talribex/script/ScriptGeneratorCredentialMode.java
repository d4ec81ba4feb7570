package com.talribex.script;

/**
 * Credential rendering mode for generated scripts.
 */
enum ScriptGeneratorCredentialMode {
	/**
	 * Reference to credentials.
	 */
	REFERENCE,
	
	/**
	 * No credentials.
	 */
	NONE,
	
	/**
	 * No literal credential values.
	 */
	SANITIZED,
	
	/**
	 * Literal credential values.
	 */
	FULL,
	
	/**
	 * Environment-variable placeholders.
	 */
	ENV
}
