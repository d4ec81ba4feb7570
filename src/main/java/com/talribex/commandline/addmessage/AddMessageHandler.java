/*
 * Reads the single-message command-line options, checks that a key or value is given and that both
 * formats are "string" or "hex", then packs them into AddMessageContent and hands them to
 * AddMessageProcessor with the connection, topic, partition and header text. Options are
 * registered on the inherited parser in field initializers and in the constructor, and both run
 * after the BaseHandler constructor returns. process then reads the values back through getString
 * and getInt.
 */
package com.talribex.commandline.addmessage;

import com.talribex.commandline.BaseHandler;
import com.talribex.common.I18NHelper;

import joptsimple.OptionSpec;
import joptsimple.OptionSpecBuilder;

public class AddMessageHandler extends BaseHandler {
	
	protected OptionSpecBuilder addMessageOption = parser.accepts("addMessage");
	protected OptionSpec<String> serverConnectionOption;
  /**
   * Like serverConnection, this is required only when addMessage appears on the command line,
   * through jopt-simple's requiredIf.
   */
  protected OptionSpec<String> topicOption = parser.accepts("topic").requiredIf("addMessage").withRequiredArg().ofType(String.class);
  protected OptionSpec<String> keyOption;
  protected OptionSpec<String> valueOption;
  protected OptionSpec<String> keyFormatOption;
  protected OptionSpec<String> valueFormatOption;
  protected OptionSpec<Integer> partitionOption;
  protected OptionSpec<String> headerOption;

  public AddMessageHandler(String[] args) {
		super(args);
		serverConnectionOption = parser.accepts("serverConnection").requiredIf("addMessage").withRequiredArg().ofType(String.class);
    // Without a partition option the message goes to partition 0, and both key and value formats
    // default to "string".
    partitionOption = parser.accepts("partition").withRequiredArg().ofType(Integer.class).defaultsTo(0);
    keyOption = parser.accepts("key").withRequiredArg().ofType(String.class);
    valueOption = parser.accepts("value").withRequiredArg().ofType(String.class);
    headerOption = parser.accepts("header").withRequiredArg().ofType(String.class);
    keyFormatOption = parser.accepts("keyFormat").withRequiredArg().ofType(String.class).defaultsTo("string");
    valueFormatOption = parser.accepts("valueFormat").withRequiredArg().ofType(String.class).defaultsTo("string");
  }
	
	/**
    * Add the specified message to a topic.
    * 
    * @throws Exception 
    */
    public void process() throws Exception {
    	String serverConnectionName = getString(serverConnectionOption);
    	String topicName = getString(topicOption);
    	String key = getString(keyOption);
    	String value = getString(valueOption);
    	String keyFormat = getString(keyFormatOption);
    	String valueFormat = getString(valueFormatOption);
      String header = getString(headerOption);
      Integer partitionNumber = getInt(partitionOption);
    	// A key alone or a value alone is enough; only a message with both missing is rejected.
    	if (key ==null && value == null) {
        throw new Exception(I18NHelper.getUIString("commandline_missing_key_and_value"));
      }
    	// Format names are compared case-sensitively, so "HEX" is rejected here.
    	if (!(keyFormat == null || keyFormat.equals("string") || keyFormat.equals("hex"))) throw new Exception(I18NHelper.getUIString("commandline_invalid_key_format"));
    	if (!(valueFormat == null || valueFormat.equals("string") || valueFormat.equals("hex"))) throw new Exception(I18NHelper.getUIString("commandline_invalid_value_format"));
    	AddMessageContent message = new AddMessageContent(key, value, keyFormat, valueFormat);
      AddMessageProcessor addMessageProcessor = new AddMessageProcessor(serverConnectionName, topicName, partitionNumber, message, header);
      // The command line's output format decides whether the processor prints plain text or
      // records.
      addMessageProcessor.setOutputFormat(getOutputFormat());
      addMessageProcessor.addMessage();
    }
}
