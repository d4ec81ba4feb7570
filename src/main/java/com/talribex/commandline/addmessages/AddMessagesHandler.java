/*
 * Reads the options for interactive message entry and passes them to AddMessagesProcessor, which
 * prompts for messages on standard input. The key and value formats are normalized here, before
 * the processor sees them, while the layout option (k,v and the like) is validated only later, by
 * the processor. Partition defaults to 0, layout to "k,v" and both byte formats to "text".
 */
package com.talribex.commandline.addmessages;

import com.talribex.commandline.BaseHandler;
import com.talribex.common.I18NHelper;

import joptsimple.OptionSpec;
import joptsimple.OptionSpecBuilder;

public class AddMessagesHandler extends BaseHandler {
	
	protected OptionSpecBuilder addMessagesOption = parser.accepts("addMessages");
	protected OptionSpec<String> topicOption = parser.accepts("topic").requiredIf("addMessages").withRequiredArg().ofType(String.class);
	protected OptionSpec<String> serverConnectionOption = parser.accepts("serverConnection").requiredIf("addMessages").withRequiredArg().ofType(String.class);
  protected OptionSpec<Integer> partitionOption = parser.accepts("partition").withRequiredArg().ofType(Integer.class).defaultsTo(0);
  protected OptionSpec<String> formatOption = parser.accepts("format").withRequiredArg().ofType(String.class).defaultsTo("k,v");
  protected OptionSpec<String> keyFormatOption = parser.accepts("keyFormat").withRequiredArg().ofType(String.class).defaultsTo("text");
  protected OptionSpec<String> valueFormatOption = parser.accepts("valueFormat").withRequiredArg().ofType(String.class).defaultsTo("text");

  public AddMessagesHandler(String[] args) {
		super(args);
	}
	
	/**
    * Interactively add messages to a topic.
    */
    public void process() throws Exception {
    	String serverConnectionName = getString(serverConnectionOption);
    	String topicName = getString(topicOption);
    	Integer partitionNumber = getInt(partitionOption);
    	String format = getString(formatOption);
    	String keyFormat = normalizeFormat(getString(keyFormatOption), "keyFormat");
    	String valueFormat = normalizeFormat(getString(valueFormatOption), "valueFormat");
      AddMessagesProcessor addMessagesProcessor = new AddMessagesProcessor(serverConnectionName, topicName, partitionNumber, format, keyFormat, valueFormat);
      addMessagesProcessor.setOutputFormat(getOutputFormat());
      addMessagesProcessor.addMessages();
    }

    /**
     * Maps the accepted spellings, ignoring case, to the two names AddMessagesProcessor checks:
     * "String" or "TEXT" becomes "text" and "Hex" becomes "hex". Any other value, null included,
     * throws, and the message key depends on whether the option is keyFormat or valueFormat.
     */
    private String normalizeFormat(String format, String option) throws Exception {
    	if ("string".equalsIgnoreCase(format) || "text".equalsIgnoreCase(format)) {
    		return "text";
    	}
    	if ("hex".equalsIgnoreCase(format)) {
    		return "hex";
    	}
    	throw new Exception(I18NHelper.getUIString("keyFormat".equals(option) ? "commandline_invalid_key_format" : "commandline_invalid_value_format"));
    }
}
