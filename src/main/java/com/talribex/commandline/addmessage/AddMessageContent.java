/*
 * Immutable holder for one message's key and value text and the format each is written in;
 * AddMessageHandler fills it and AddMessageProcessor reads it when turning the text into bytes.
 */
package com.talribex.commandline.addmessage;

public class AddMessageContent {
	
	private final String key;
	private final String value;
	private final String keyFormat;
	private final String valueFormat;
	
	AddMessageContent(String key, String value, String keyFormat, String valueFormat) {
		this.key = key;
		this.value = value;
		this.keyFormat = keyFormat;
		this.valueFormat = valueFormat;
	}
	
  String getKey() {
     return key;
  }
  
  String getValue() {
		return value;
  }
  
  String getKeyFormat() {
     return keyFormat;
  }
  
  String getValueFormat() {
		return valueFormat;
  }
	
}
