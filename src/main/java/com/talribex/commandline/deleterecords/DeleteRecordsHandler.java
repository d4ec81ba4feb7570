/*
 * Checks the delete-records command line and chooses which of three deletion modes
 * DeleteRecordsProcessor runs. Exactly one of allRecords, fromTimestamp or offsets must be given.
 * This check runs before any processor is built, so a bad combination fails without connecting. A
 * timestamp is parsed with DateUtils into epoch milliseconds before it is passed on.
 */
package com.talribex.commandline.deleterecords;

import com.talribex.commandline.BaseHandler;
import com.talribex.common.DateUtils;
import com.talribex.common.I18NHelper;

import joptsimple.OptionSet;
import joptsimple.OptionSpec;
import joptsimple.OptionSpecBuilder;

public class DeleteRecordsHandler extends BaseHandler {
	protected OptionSpecBuilder deleteRecordsOption;
	protected OptionSpec<String> serverConnectionOption;
	protected OptionSpec<String> topicOption;
	protected OptionSpecBuilder allRecordsOption;
	protected OptionSpec<String> timestampOption;
	protected OptionSpec<String> offsetsOption;

	public DeleteRecordsHandler(String[] args) {
		super(args);
		// deleteRecords takes no argument; it works only as a flag that makes serverConnection and
		// topic required.
		deleteRecordsOption = parser.accepts("deleteRecords");
		serverConnectionOption = parser.accepts("serverConnection").requiredIf("deleteRecords").withRequiredArg().ofType(String.class);
		topicOption = parser.accepts("topic").requiredIf("deleteRecords").withRequiredArg().ofType(String.class);
		allRecordsOption = parser.accepts("allRecords");
		timestampOption = parser.accepts("fromTimestamp").withRequiredArg().ofType(String.class);
		offsetsOption = parser.accepts("offsets").withRequiredArg().ofType(String.class);
	}

	public void process() throws Exception {
		OptionSet options = getOptions();
		// For example, allRecords together with offsets 0:5 counts 2 and is rejected, and giving
		// none of the three counts 0 and is rejected as well.
		int optionCount = 0;
		if(options.has(allRecordsOption)) optionCount++;
		if(hasStringOption(timestampOption)) optionCount++;
		if(hasStringOption(offsetsOption)) optionCount++;
		if(optionCount!=1)
			throw new Exception(I18NHelper.getUIString("commandline_invalid_delete_records_command"));

		DeleteRecordsProcessor p = new DeleteRecordsProcessor(getString(serverConnectionOption),getString(topicOption));
		p.setOutputFormat(getOutputFormat());
		// The branches test the same three options as the count above, so exactly one of them
		// runs.
		if(options.has(allRecordsOption))
			p.deleteAllRecords();
		else if(hasStringOption(timestampOption))
			p.deleteFromTimestamp(parseTimestamp(getString(timestampOption)));
		else
			p.deleteOffsets(getString(offsetsOption));
	}

	/**
	 * Any parse failure is replaced by the localized invalid-timestamp exception.
	 */
	private Long parseTimestamp(String timestamp) throws Exception {
		try {
			return DateUtils.parseDateString(timestamp).getTime();
		} catch(Exception e) {
			throw I18NHelper.createException("finddialog_invalid_start_timestamp");
		}
	}
}
