/*
 * Describes which parts of a message a line shows (keys, values or both) and in what order, with a
 * localized label for each.
 */
package com.talribex.enums;

import com.talribex.common.I18NHelper;

public enum MultiMessageLineType{

	KEYS,VALUES,KEYS_VALUES,VALUES_KEYS;

	@Override
	public String toString(){
		if(this.equals(KEYS)){
			return I18NHelper.getUIString("commonui_key");
		}else if(this.equals(VALUES)){
			return I18NHelper.getUIString("commonui_value");
		}else if(this.equals(KEYS_VALUES)){
			return I18NHelper.getUIString("commonui_keys_plus_messages");
		}
		return I18NHelper.getUIString("commonui_messages_plus_keys");
	}

	public boolean hasBoth(){
		if(this.equals(KEYS_VALUES) || this.equals(VALUES_KEYS)){
			return true;
		}
		return false;
	}

	/**
	 * Only VALUES omits the key, and hasMessage likewise treats only KEYS as omitting the value.
	 */
	public boolean hasKey(){
		if(this.equals(VALUES)){
			return false;
		}
		return true;
	}

	public boolean hasMessage(){
		if(this.equals(KEYS)){
			return false;
		}
		return true;
	}

	/**
	 * This is also true for KEYS, so the order only matters when hasBoth is true.
	 */
	public boolean keyFirst(){
		if(this.equals(KEYS) || this.equals(KEYS_VALUES)){
			return true;
		}
		return false;
	}
}
