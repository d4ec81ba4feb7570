package com.talribex.script;

/**
 * Generated file line-ending mode.
 */
enum ScriptGeneratorLineEnding {
	/**
	 * Automatic line endings.
	 */
	AUTO,
	
	/**
	 * Unix line endings.
	 */
	LF,
	
	/**
	 * Windows line endings.
	 */
	CRLF
}
