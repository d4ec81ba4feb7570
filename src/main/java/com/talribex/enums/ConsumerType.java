/*
 * Gives each consumer kind a localized storage label and a localized display name.
 */
package com.talribex.enums;

import com.talribex.common.I18NHelper;

public enum ConsumerType{

	KAFKA_ZOOKEEPER,STORM,KAFKA_KAFKA,DUAL;

	public String getStorageString(){
		if(this.equals(KAFKA_ZOOKEEPER)){
			return I18NHelper.getUIString("commonui_zookeeper");
		}else if(this.equals(DUAL)){
			return I18NHelper.getUIString("commonui_zookeeper_kafka");	
		}else if(this.equals(KAFKA_KAFKA)){
			return I18NHelper.getUIString("commonui_kafka");
		}
		return I18NHelper.getUIString("commonui_storm");
	}

	@Override
	public String toString(){
		// KAFKA_ZOOKEEPER, KAFKA_KAFKA and DUAL all show the same Kafka label, so only the storage
		// string tells them apart; STORM falls through to the last return.
		if(this.equals(KAFKA_ZOOKEEPER)){
			return I18NHelper.getUIString("commonui_kafka");	
		}else if(this.equals(KAFKA_KAFKA) || this.equals(DUAL)){
			return I18NHelper.getUIString("commonui_kafka");
		}
		return I18NHelper.getUIString("commonui_storm");
	}

}
