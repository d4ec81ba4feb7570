/*
 * Connects, looks up the consumer by name, deletes it and prints a confirmation. A missing
 * consumer becomes an exception whose message is printed, not thrown, like any other failure.
 */
package com.talribex.commandline.deleteconsumer;

import com.talribex.commandline.BaseProcessor;
import com.talribex.common.I18NHelper;
import com.talribex.model.Consumer;

public class DeleteConsumerProcessor extends BaseProcessor {
	protected String consumerName;
	
	DeleteConsumerProcessor(String serverConnectionName,String consumerName) {
		super(serverConnectionName);
		this.consumerName = consumerName;
	}

	void deleteConsumer() {
		try {
			connect();
			Consumer c = conn.findConsumer(consumerName);
			if(c==null)
				throw I18NHelper.createException("umessages","commonui_unable_to_find_consumer",consumerName);
			
			c.delete();
			printOutputKey("commandline_consumer_deleted",consumerName);
		} catch(Exception e) {
			printError(e.getMessage());
		}
	}	
}
