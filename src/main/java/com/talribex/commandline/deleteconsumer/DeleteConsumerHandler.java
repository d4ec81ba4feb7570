/*
 * Reads the consumer name and the server connection from the command line and passes them to
 * DeleteConsumerProcessor, which deletes that consumer. The serverConnection option is required
 * only when deleteConsumer is given.
 */
package com.talribex.commandline.deleteconsumer;

import com.talribex.commandline.BaseHandler;

import joptsimple.OptionSpec;

public class DeleteConsumerHandler extends BaseHandler {
	OptionSpec<String> deleteConsumerOption;
	OptionSpec<String> serverConnectionOption;
	
	public DeleteConsumerHandler(String[] args) {
		super(args);
		deleteConsumerOption = parser.accepts("deleteConsumer").withRequiredArg().ofType(String.class);
		serverConnectionOption = parser.accepts("serverConnection").requiredIf("deleteConsumer").withRequiredArg().ofType(String.class);
	}

	public void process() {
		String consumerName = getString(deleteConsumerOption);
		String serverConnectionName = getString(serverConnectionOption);
		
		DeleteConsumerProcessor p = new DeleteConsumerProcessor(serverConnectionName,consumerName);
		p.setOutputFormat(getOutputFormat());
		p.deleteConsumer();
	}	
}
