package com.talribex.script;

import java.util.List;

/**
 * Generated script file.
 */
class ScriptGeneratorFile {

	/**
	 * File name.
	 */
	final String name;

	/**
	 * Command type.
	 */
	final String type;

	/**
	 * Number of generated commands.
	 */
	final int commandCount;

	/**
	 * Risk label.
	 */
	final String risk;

	/**
	 * Script content.
	 */
	final String content;

	/**
	 * Creates a new generated script file.
	 *
	 * @param name File name.
	 * @param type Command type.
	 * @param commandCount Number of generated commands.
	 * @param risk Risk label.
	 * @param content Script content.
	 */
	ScriptGeneratorFile(String name, String type, int commandCount, String risk, String content) {
		// Immutable value used as a row of the review table.
		this.name = name;
		this.type = type;
		this.commandCount = commandCount;
		this.risk = risk;
		this.content = content;
	}

	/**
	 * Adds searchable strings.
	 *
	 * @param baseList List to append strings to.
	 */
	void addFilterStrings(List<String> baseList) {
		// Only name, type and risk are searchable; the command count and content are not.
		baseList.add(name);
		baseList.add(type);
		baseList.add(risk);
	}
}
