/*
 * Turns the describeTopic and serverConnection command-line options into a DescribeTopicProcessor,
 * which is given the output format and then run.
 */
package com.talribex.commandline.describetopic;

import com.talribex.commandline.BaseHandler;

import joptsimple.OptionSpec;

public class DescribeTopicHandler extends BaseHandler
{
	protected OptionSpec<String> describeTopicOption = parser
			.accepts("describeTopic")
			.withRequiredArg()
			.ofType(String.class);
	
	/**
	 * Through jopt-simple's requiredIf, a command line that has describeTopic but no
	 * serverConnection is rejected at parse time.
	 */
	protected OptionSpec<String> serverConnectionOption = parser
			.accepts("serverConnection")
			.requiredIf("describeTopic")
			.withRequiredArg()
			.ofType(String.class);
	
	public DescribeTopicHandler(String[] args)
	{
		super(args);
	}
	
	@Override
	public void process()
	{
		String topicName = getString(describeTopicOption);
		String serverConnectionName = getString(serverConnectionOption);
		
		DescribeTopicProcessor describeTopicProcessor = new DescribeTopicProcessor(serverConnectionName, topicName);

		// The format must be set before describeTopic runs, because that method reads it to choose
		// between text and record output.
		describeTopicProcessor.setOutputFormat(getOutputFormat());
		describeTopicProcessor.describeTopic();
	}
}
