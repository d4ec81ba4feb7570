/*
 * Lists the broker security protocols, with flags for whether a protocol uses SSL, SASL or both, a
 * localized display name, and the plain protocol string for configuration.
 */
package com.talribex.enums;

import com.talribex.common.I18NHelper;

public enum BrokerSecurityType{

	PLAINTEXT, SSL,SASL_PLAINTEXT,SASL_SSL;

	public boolean isSSL(){
		return SSL.equals(this) || SASL_SSL.equals(this);
	}
	
	public boolean isSASL(){
		return SASL_PLAINTEXT.equals(this) || SASL_SSL.equals(this);
	}

	@Override
	public String toString(){
		if(this.equals(SSL)){
			return I18NHelper.getUIString("commonui_ssl");
		}else if(this.equals(SASL_PLAINTEXT)){
			return I18NHelper.getUIString("commonui_sasl_plaintext");
		}else if(this.equals(SASL_SSL)){
			return I18NHelper.getUIString("commonui_sasl_ssl");
		}
		return I18NHelper.getUIString("commonui_plaintext");
	}

	/**
	 * Gives the unlocalized string, equal to the constant's own name, for client configuration,
	 * unlike toString.
	 */
	public String getConfigValue(){
		if(this.equals(SSL)){
			return "SSL";
		}else if(this.equals(SASL_PLAINTEXT)){
			return "SASL_PLAINTEXT";
		}else if(this.equals(SASL_SSL)){
			return "SASL_SSL";
		}
		return "PLAINTEXT";
	}
}
