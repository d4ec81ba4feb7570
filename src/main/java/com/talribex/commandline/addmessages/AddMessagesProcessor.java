/*
 * Collects messages typed on standard input and sends them to one partition as a single batch.
 * addMessages connects, resolves the partition and checks the layout, then runs messageTerminal.
 * messageTerminal reads lines until "exit" or end of input, switches to headerTerminal on "h", and
 * fills the shared keys, values and headers lists through add and addHeader. Once input ends, the
 * gathered keys and values go to Partition.addMessages together with every header entered, and
 * each returned offset is printed.
 */
package com.talribex.commandline.addmessages;

import com.talribex.commandline.BaseProcessor;
import com.talribex.common.HexString;
import com.talribex.common.I18NHelper;
import com.talribex.model.Partition;
import com.talribex.model.Topic;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.kafka.common.header.Header;

public class AddMessagesProcessor extends BaseProcessor {
	
	protected String topicName;	
  protected Integer partitionNum;
  protected String format;
  protected String keyFormat;
  protected String valueFormat;
  protected int messageCount;
  protected List <byte[]> keys = new ArrayList<byte[]>();
  protected List <byte[]> values = new ArrayList<byte[]>();
  protected List <Header> headers = new ArrayList<Header>();
  // One reader for messages and headers: a second reader would find standard input already
  // taken into the first one's buffer.
  protected BufferedReader userInputReader = new BufferedReader(new InputStreamReader(System.in));
  
  AddMessagesProcessor(String serverConnectionName, String topicName, Integer partitionNum, String format, String keyFormat, String valueFormat) {
  	super(serverConnectionName);
  	this.topicName = topicName;
  	this.partitionNum = partitionNum;
  	this.format = format;
  	this.keyFormat = keyFormat;
  	this.valueFormat = valueFormat;
  }
  
  void addMessages() {
    try {
    	connect();
    	Topic topic = findTopic(topicName);
    	Partition partition = findPartition(topic, partitionNum);
    	// The layout must be k,v, v,k, k or v in any letter case, and it is checked after
    	// connecting but before any input is read.
    	if (! ( format.equalsIgnoreCase("k,v") || format.equalsIgnoreCase("v,k") || format.equalsIgnoreCase("k") || format.equalsIgnoreCase("v") ) ) {
    		throw new Exception(I18NHelper.getUIString("commandline_invalid_add_message_format"));
    	}
    	messageTerminal();
    	// Nothing is sent when no valid message was typed before input ended.
    	if ( !keys.isEmpty() || !values.isEmpty() ) {
    	  List <Long> offsets = partition.addMessages(keys, values, headers);
    	  if (offsets != null) {
    	  printOutputKey("commandline_messages_added");
          for (Long offset :offsets) {
              if (outputFormat.isText()) {
              		printOutputKey("commandline_message_added_partition_offset", partitionNum, offset);
              	} else {
            		  printRecord("partition", partitionNum, "offset", offset);
            	  }
          }
    	}
    }
    } catch (Exception e) {
    	printError(e.getMessage());
    }
}
  
  /**
   * Header mode runs until a line reading exactly "done", which returns to message entry, or until
   * input ends; a bad line is reported and reading goes on.
   */
  void headerTerminal() {
  	printOutputKey("commandline_begin_headers");
  	String userInput;
  	try {
  		while ((userInput = userInputReader.readLine()) != null) {
  			if (userInput.equals("done")) {
  				printOutputKey("commandline_resume_messages");
  				break;
  			}
  			if (addHeader(userInput)) {
  				printOutputKey("commandline_header_received");
  			} else {
  				printOutputKey("commandline_incorrect_header_format");
  			}
  		}
  	}
  	catch (Exception e) {
  		printError(e.getMessage());
  	}
  }
  
  /**
   * Splits at the first "=" only, so "trace=a=b" gives the name trace and the value a=b. A line
   * without "=", or with an empty name or value, is refused and adds nothing.
   */
  boolean addHeader(String userInput) {
  	String[] headerParts = userInput.split("=", 2);
  	if (! (headerParts.length == 2 && ! headerParts[0].isEmpty() && ! headerParts[1].isEmpty())) {
  		return false;
  	}
  	byte[] value = headerParts[1].getBytes();
  	Header header = new Header() {
  		
  		@Override
			public String key() {
				return headerParts[0];
			}

			@Override
			public byte[] value() {
				return value;
			}
  	};
  	headers.add(header);
  	return true;
  }
  
  /**
   * String.matches tests the whole line. The pair layouts need at least one character on each side
   * of a comma, so "a,b" passes and ",b" fails. The single layouts accept any non-empty line.
   */
  boolean formatMatches(String userInput) {
  	if ((format.equalsIgnoreCase("k,v") || format.equalsIgnoreCase("v,k"))) {
  		if (userInput.matches(".+,.+")) {
  			return true;
  		} else {
  			return false;
  		}
  	} else if ((format.equalsIgnoreCase("k") || format.equalsIgnoreCase("v"))) {
  		if (userInput.matches(".+")) {
  			return true;
  		} else {
  			return false;
  		}
  	}
  	return false;
  }
  
  /**
   * For the pair layouts the line is split on commas and the first two pieces are used, in the
   * order the layout names them; "k" fills only keys and "v" only values. messageCount counts
   * accepted lines for the receipt message.
   */
  void add(String userInput) throws Exception {
  	if (format.equalsIgnoreCase("k,v")) {
  		String[] parts = userInput.split(",");
  		byte[] key = bytes(parts[0], keyFormat, "commandline_invalid_key_format");
  		byte[] value = bytes(parts[1], valueFormat, "commandline_invalid_value_format");
  		keys.add(key);
  		values.add(value);
  		messageCount++;
  	} else if (format.equalsIgnoreCase("k")) {
  		byte[] key = bytes(userInput, keyFormat, "commandline_invalid_key_format");
  		keys.add(key);
  		messageCount++;
  	} else if (format.equalsIgnoreCase("v")) {
  		byte[] value = bytes(userInput, valueFormat, "commandline_invalid_value_format");
  		values.add(value);
  		messageCount++;
  	} else if (format.equalsIgnoreCase("v,k")) {
  		String[] parts = userInput.split(",");
  		byte[] key = bytes(parts[1], keyFormat, "commandline_invalid_key_format");
  		byte[] value = bytes(parts[0], valueFormat, "commandline_invalid_value_format");
  		keys.add(key);
  		values.add(value);
  		messageCount++;
  	}
  }

  /**
   * Hex input may contain whitespace, so "0a 1b" is read as "0a1b", and it is checked with
   * HexString.validHex before decoding. Text is encoded with the platform default charset.
   */
  private byte[] bytes(String value, String inputFormat, String invalidKey) throws Exception {
  	if ("hex".equalsIgnoreCase(inputFormat)) {
  		String hex = value.replaceAll("\\s", "");
  		if (!HexString.validHex(hex)) {
  			throw new Exception(I18NHelper.getUIString(invalidKey));
  		}
  		return HexString.hexToBuffer(hex);
  	}
  	return value.getBytes();
  }
  
  /**
   * Builds the prompt description; for example, layout "v,k" with hex keys and text values gives
   * "value(text),key(hex)".
   */
  String getFormat() {
  	if (format.equalsIgnoreCase("k,v")) {
  		return "key(" + keyFormat + "),value(" + valueFormat + ")";
  	} else if (format.equalsIgnoreCase("v,k")) {
  		return "value(" + valueFormat + "),key(" + keyFormat + ")";
  	} else if (format.equalsIgnoreCase("k")) {
  		return "key(" + keyFormat + ")";
  	} else if (format.equalsIgnoreCase("v")) {
  		return "value(" + valueFormat + ")";
  	}
  	return null;
  }
  
  void messageTerminal() {
  	printOutputKey("commandline_begin_messages", getFormat());
  	String userInput;
  	try {
  		// An exception from add, such as invalid hex, ends the whole input loop, but the messages
  		// already collected are still sent by addMessages.
  		while ((userInput = userInputReader.readLine()) != null && !userInput.equals("exit")) {
  			if (userInput.equals("h")) {
  				headerTerminal();
  				continue;
  			}
  			if (formatMatches(userInput)) {
  				add(userInput);
  				printOutputKey("commandline_message_received", messageCount);
  			} else {
  				printOutputKey("commandline_incorrect_message_format");
  			}
  		}
  	}
  	catch (Exception e) {
  		printError(e.getMessage());
  	}
  }
}
