package com.talribex.script;

/** One command template. */
class ScriptGeneratorCommand {

	/**
	 * Immutable holder; all four fields are set once and may be null, since the constructor does
	 * not check them.
	 */
	final String label;
	final String objectName;
	final String risk;
	final String commandLine;

	/**
	 * Creates a command template entry.
	 * 
	 * @param label label
	 * @param objectName object name
	 * @param risk risk label
	 * @param commandLine command-line template
	 */
	ScriptGeneratorCommand(String label, String objectName, String risk, String commandLine) {
		this.label = label;
		this.objectName = objectName;
		this.risk = risk;
		this.commandLine = commandLine;
	}

}
