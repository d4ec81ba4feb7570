/*
 * Turns message bytes into UTF-8 text and marks this decoder as string-based with text entry. It
 * drops a five-byte prefix when the payload looks like a framed JSON object.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.enums.MessageEntryMethod;
import com.talribex.model.Partition;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class StringDecoder extends MessageDecoder {

	
	@Override
	public String decode(Partition partition, long offset, byte[] message, Map<String, byte[]> headers) {
	    //Remove prefix for schema-aware message
	    if (null == message || message.length < 1) {
	    	// Null and zero-length payloads both give an empty string.
	    	return "";
	    }
	    // For example, a 20-byte message with byte 0 equal to 0 and byte 5 equal to '{' decodes
	    // its last 15 bytes. An 8-byte message is the shortest that qualifies.
	    if (message.length > 7 && message[0] == 0 && message[5] == '{') {
	    	return new String(message, 5, message.length - 5, StandardCharsets.UTF_8);
	    }
        return new String(message, StandardCharsets.UTF_8);
	}

	@Override
	public boolean isString() {
		return true;
	}

	@Override
	public MessageEntryMethod getMessageEntryMethod() {
		return MessageEntryMethod.TEXT;
	}
    
	public String key() {
		return "string";
	}
	
    public String toString() {
        return I18NHelper.getUIString("commonui_string");
    }

}
