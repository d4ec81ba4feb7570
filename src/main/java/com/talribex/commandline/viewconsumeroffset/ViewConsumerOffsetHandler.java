/*
 * Registers the options for viewing a consumer's offsets and passes their values to
 * ViewConsumerOffsetProcessor. The options are declared in field initializers, which run only
 * after super(args) returns, so BaseHandler's constructor must already have created parser.
 * process reads each option, builds the processor, copies the output format onto it and then calls
 * viewOffsets.
 */
package com.talribex.commandline.viewconsumeroffset;

import com.talribex.commandline.BaseHandler;

import joptsimple.OptionSpec;
import joptsimple.OptionSpecBuilder;

public class ViewConsumerOffsetHandler extends BaseHandler {
	
	OptionSpecBuilder viewConsumerOffsets = parser.accepts("viewConsumerOffsets");
	/**
	 * serverConnection and consumer become mandatory only when viewConsumerOffsets appears on the
	 * command line; topic and format stay optional.
	 */
	OptionSpec<String> serverConnectionOption = parser.accepts("serverConnection").requiredIf("viewConsumerOffsets").withRequiredArg().ofType(String.class);
	OptionSpec<String> consumerOption = parser.accepts("consumer").requiredIf("viewConsumerOffsets").withRequiredArg().ofType(String.class);
	OptionSpec<String> topicOption = parser.accepts("topic").withRequiredArg().ofType(String.class);
	/**
	 * The default template uses all six placeholders that ViewConsumerOffsetProcessor.printOffsets
	 * fills in.
	 */
	OptionSpec<String> formatOption = parser.accepts("format").withRequiredArg().ofType(String.class).defaultsTo("topic=#topic#, partition=#partition#, start offset=#start#, end offset=#end#, current offset=#offset#, lag=#lag#");

	public ViewConsumerOffsetHandler(String[] args) {
		super(args);
	}

	public void process() {
		String serverConnectionName = getString(serverConnectionOption);
		String consumerName = getString(consumerOption);
		String topicName = getString(topicOption);
		String format = getString(formatOption);
		
		ViewConsumerOffsetProcessor viewConsumerOffsetsProcessor = new ViewConsumerOffsetProcessor(serverConnectionName, consumerName, topicName, format);
		viewConsumerOffsetsProcessor.setOutputFormat(getOutputFormat());
		viewConsumerOffsetsProcessor.viewOffsets();
	}
}
