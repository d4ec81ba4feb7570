/*
 * Looks up a consumer on a server connection and prints one line or record for each partition
 * offset it holds, optionally limited to one topic. viewOffsets connects, resolves the consumer,
 * then passes each matching ConsumerOffset to printOffsets. printOffsets either emits a structured
 * record or fills the text template's placeholders. Any exception raised along the way is reported
 * through printError instead of propagating to the caller.
 */
package com.talribex.commandline.viewconsumeroffset;

import com.talribex.commandline.BaseProcessor;
import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.model.Consumer;
import com.talribex.model.ConsumerOffset;

import java.util.List;

public class ViewConsumerOffsetProcessor extends BaseProcessor {
	
	protected String consumerName;
	protected String topicName;
	protected String format;
	
	ViewConsumerOffsetProcessor(String serverConnectionName, String consumerName, String topicName, String format) { 
		super(serverConnectionName); 
		this.consumerName = consumerName;
		this.topicName = topicName;
		this.format = format;
	}

	void viewOffsets() { 
		try {
			connect();
			Consumer consumer = conn.findConsumer(consumerName);
			if(topicName != null) findTopic(topicName);
			
			// A missing consumer becomes a localized exception, which the catch below turns into
			// printed error text.
			if(consumer == null) {
				throw I18NHelper.createException("umessages", "commonui_unable_to_find_consumer", consumerName);
			}
			
			List<ConsumerOffset> offsets = consumer.getOffsets(false);
			for(ConsumerOffset consumerOffset : offsets) {
				// With a topic name, only offsets whose topic name equals it are printed; without
				// one, every offset of the consumer is printed.
				if(topicName != null) {
					if(StringUtils.safeEquals(consumerOffset.getTopic().getName(), topicName)) {
						printOffsets(consumerOffset);
					}						
				} else {
					printOffsets(consumerOffset);
				}
			}				
		} catch(Exception e) {
			printError(e.getMessage());
		}
	}
	
	void printOffsets(ConsumerOffset consumerOffset) {
		String topicName = consumerOffset.getTopic().getName();
		String partition = String.valueOf(consumerOffset.getPartition().getId());
		String offset = String.valueOf(consumerOffset.getOffset());
		String start = String.valueOf(consumerOffset.getStart());
		String end = String.valueOf(consumerOffset.getEnd());
		String lag = String.valueOf(consumerOffset.getLag());
		
		// For any non-text output format the template is ignored and the six values are emitted as
		// named fields.
		if(!outputFormat.isText()) {
			printRecord("topic", topicName, "partition", partition, "start", start, "end", end, "offset", offset, "lag", lag);
			return;
		}					
		
		String message = format;
		
		// String.replace substitutes every occurrence, so a placeholder used twice is filled
		// twice. For example, "#topic#/#partition# lag #lag#" with topic orders, partition 2 and
		// lag 5 prints "orders/2 lag 5".
		if(message.contains("#topic#")) {
			message = message.replace("#topic#", topicName);
		}
		if(message.contains("#partition#")) {
			message = message.replace("#partition#", partition);
		}
		if(message.contains("#offset#")) {
			message = message.replace("#offset#", offset);
		}
		if(message.contains("#start#")) {
			message = message.replace("#start#", start);
		}
		if(message.contains("#end#")) {
			message = message.replace("#end#", end);
		}
		if(message.contains("#lag#")) {
			message = message.replace("#lag#", lag);
		}
		printOutput(message);
	}
}
