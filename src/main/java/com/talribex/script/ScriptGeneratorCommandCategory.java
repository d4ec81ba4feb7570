package com.talribex.script;

import java.util.List;

/** Command category in the script generator. */
class ScriptGeneratorCommandCategory {

	final ScriptGeneratorObjectType type;
	final String label;

	/**
	 * Creates a command category.
	 * 
	 * @param type object type
	 * @param label category label
	 */
	ScriptGeneratorCommandCategory(ScriptGeneratorObjectType type, String label) {
		// Neither argument is checked for null, but addFilterStrings calls type.name() and would
		// then throw.
		this.type = type;
		this.label = label;
	}

	/** Adds searchable text for this category. */
	void addFilterStrings(List<String> baseList) {
		baseList.add(label);
		// The enum constant name is added as well, so a filter also matches the object type as
		// well as the label.
		baseList.add(type.name());
	}

}
