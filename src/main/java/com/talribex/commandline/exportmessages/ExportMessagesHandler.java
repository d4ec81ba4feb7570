/*
 * Reads the exportMessages option as the path of a saved export-settings file and runs an
 * ExportMessagesProcessor on it with the chosen output format.
 */
package com.talribex.commandline.exportmessages;

import com.talribex.commandline.BaseHandler;

import joptsimple.OptionSpec;

public class ExportMessagesHandler extends BaseHandler
{
	protected OptionSpec<String> exportMessagesOption = parser
			.accepts("exportMessages")
			.withRequiredArg()
			.ofType(String.class);
	
	public ExportMessagesHandler(String[] args)
	{
		super(args);
	}
	
	@Override
	public void process()
	{
		ExportMessagesProcessor processor = new ExportMessagesProcessor(getString(exportMessagesOption));

		processor.setOutputFormat(getOutputFormat());
		processor.exportMessages();
	}
}
