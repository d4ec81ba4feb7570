/*
 * Sends one message to a chosen partition. It connects, resolves the topic and partition, turns
 * the key and value text into bytes according to their formats, and parses the header option into
 * Kafka Header objects. It then passes one-element key and value lists and the headers to
 * Partition.addMessages. Only the first returned offset is printed, as text or as a record. Any
 * exception along the way is caught and reported through printError rather than thrown to the
 * caller.
 */
package com.talribex.commandline.addmessage;

import com.talribex.commandline.BaseProcessor;
import com.talribex.common.HexString;
import com.talribex.common.I18NHelper;
import com.talribex.model.Partition;
import com.talribex.model.Topic;

import java.util.ArrayList;
import java.util.List;

import org.apache.kafka.common.header.Header;

public class AddMessageProcessor extends BaseProcessor {
	
	protected  String serverConnectionName;
	protected String topicName;
  protected Integer partitionNumber;
  protected AddMessageContent message;
  protected List <byte[]> keys = new ArrayList<byte[]>();
  protected List <byte[]> values = new ArrayList<byte[]>();
  protected List <Header> headers = new ArrayList<Header>();
  protected String header;
  
  AddMessageProcessor(String serverConnectionName, String topicName, Integer partitionNumber, AddMessageContent message, String header) {
  	super(serverConnectionName);
  	this.topicName = topicName;
  	this.partitionNumber = partitionNumber;
  	this.message = message;
  	this.header = header;
  }
  
  void addMessage() {
    try {
    	connect();
    	Topic topic = findTopic(topicName);
      Partition partition = findPartition(topic, partitionNumber);
      byte[] key = null;
      byte[] value = null;
      // A missing key or value stays null; "string" is encoded with the platform default charset
      // and "hex" is decoded by HexString.
      if (message.getKey() != null) {
      	if (message.getKeyFormat().equals("string")) {
      		key = message.getKey().getBytes();
      	} else if (message.getKeyFormat().equals("hex")) {
      		key = HexString.hexToBuffer(message.getKey());
      	}
      }
      if (message.getValue() != null) {
      	if (message.getValueFormat().equals("string")) {
      		value = message.getValue().getBytes();
      	} else if (message.getValueFormat().equals("hex")) {
      		value = HexString.hexToBuffer(message.getValue());
      	}
      }
      keys.add(key);
      values.add(value);
      if (this.header != null) {
      	// The option holds comma-separated name=value pairs, so "a=1,b=2" gives headers a and b.
      	// Each pair must split into exactly two parts: "a=1=2" gives three, and "a=" gives one
      	// because split drops the trailing empty string, so both are rejected.
      	String[] headerPairs = this.header.split(",");
      	for (String head :headerPairs) {
      		String[] headerParts = head.split("=");
      		if (headerParts.length != 2) {
      			throw new Exception(I18NHelper.getUIString("commandline_invalid_header_format"));
      		}
      		byte[] headerValue = headerParts[1].getBytes();
      		Header header = new Header() {
						@Override
						public String key() {
							return headerParts[0];
						}

						@Override
						public byte[] value() {
							return headerValue;
						}
      		};
      		headers.add(header);
      	}
      }
      List <Long> offsets = partition.addMessages(keys, values, headers);
      if (offsets != null && ! offsets.isEmpty()) {
      	long offset = offsets.get(0);
      	if (outputFormat.isText()) {
      		printOutputKey("commandline_message_added_partition_offset", partitionNumber, offset);
      	} else {
    		  printRecord("partition", partitionNumber, "offset", offset);
    	  }
      }
    } catch (Exception e) {
    	printError(e.getMessage());
    }
  }
  
}
