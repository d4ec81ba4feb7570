/*
 * Lists the formats a string can be shown in, each with a localized label; PLAIN falls through to
 * the text label.
 */
package com.talribex.enums;

import com.talribex.common.I18NHelper;

public enum StringType{

	PLAIN, HEX,XML,JSON;
	
	
	@Override
	public String toString(){
		if(this.equals(JSON)){
			return I18NHelper.getUIString("commonui_json");
		}else if(this.equals(XML)){
			return I18NHelper.getUIString("commonui_xml");
		}else if(this.equals(HEX)){
			return I18NHelper.getUIString("commonui_hex");
		}
		return I18NHelper.getUIString("commonui_text");
	}

}
