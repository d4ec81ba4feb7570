/*
 * Runs the importMessages command: takes the settings-file path given with that option and passes
 * it, with the chosen output format, to ImportMessagesProcessor, which does the import.
 */
package com.talribex.commandline.importmessages;

import com.talribex.commandline.BaseHandler;

import joptsimple.OptionSpec;

/**
 * Handles the importMessages command line command.
 */
public class ImportMessagesHandler extends BaseHandler {

	protected OptionSpec<String> importMessagesOption = parser.accepts("importMessages").withRequiredArg().ofType(String.class);

	public ImportMessagesHandler(String[] args) {
		super(args);
	}

	@Override
	public void process() {
		ImportMessagesProcessor processor = new ImportMessagesProcessor(getString(importMessagesOption));
		processor.setOutputFormat(getOutputFormat());
		processor.importMessages();
	}
}
