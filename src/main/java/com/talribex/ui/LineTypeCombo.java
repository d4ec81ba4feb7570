/*
 * Combo box offering four key/value line layouts, with a getter that returns the current choice
 * already cast to the enum type.
 */
package com.talribex.ui;

import com.talribex.enums.MultiMessageLineType;
import com.talribex.ui.common.SoloComboBox;

class LineTypeCombo extends SoloComboBox<MultiMessageLineType> {
	LineTypeCombo() {
		// Items appear in the list in the order they are added here.
		addItem(MultiMessageLineType.KEYS);
		addItem(MultiMessageLineType.VALUES);
		addItem(MultiMessageLineType.VALUES_KEYS);
		addItem(MultiMessageLineType.KEYS_VALUES);
	}
	
	public MultiMessageLineType getSelectedType() {
		return (MultiMessageLineType)getSelectedItem();
	}
}
