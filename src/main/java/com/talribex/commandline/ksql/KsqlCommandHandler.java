/*
 * Turns command-line arguments into one ksqlDB management command and hands it, with every option
 * value, to KsqlCommandProcessor. The constructor first rewrites the dotted auto-offset-reset
 * spelling in args in place. It then registers each command name as an option and registers the
 * shared value options. process() later picks the first registered command present in the parsed
 * options and forwards all values, with absent ones as null.
 */
package com.talribex.commandline.ksql;

import com.talribex.commandline.BaseHandler;
import com.talribex.common.I18NHelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import joptsimple.OptionSet;
import joptsimple.OptionSpec;

public class KsqlCommandHandler extends BaseHandler {
	
	/**
	 * Keeps insertion order, so findCommand checks commands in the order the constructor adds
	 * them; if several command flags are given, the earliest registered wins, e.g. "-listKsqls
	 * -addKsql x" resolves to addKsql.
	 */
	private final Map<String, OptionSpec<String>> commands = new LinkedHashMap<>();
	private final OptionSpec<String> ksqlOption;
	private final OptionSpec<String> endpointOption;
	private final OptionSpec<String> newNameOption;
	private final OptionSpec<String> keyOption;
	private final OptionSpec<String> secretOption;
	private final OptionSpec<String> queryOption;
	private final OptionSpec<String> queryFileOption;
	private final OptionSpec<String> autoOffsetResetOption;
	private final OptionSpec<Integer> maxRowsOption;
	
	public KsqlCommandHandler(String[] args) {
		super(args);
		// Runs in the constructor, before process() reads the options, so both
		// "-auto.offset.reset" and "--auto.offset.reset" reach the parser as "-autoOffsetReset".
		normalizeAutoOffsetResetOption();
		addCommand("addKsql");
		addCommand("listKsqls");
		addCommand("describeKsql");
		addCommand("testKsql");
		addCommand("updateKsql");
		addCommand("deleteKsql");
		addCommand("listKsqlTables");
		addCommand("listKsqlStreams");
		addCommand("listKsqlQueries");
		addCommand("runKsqlQuery");
		addCommand("describeKsqlTable");
		addCommand("describeKsqlStream");
		addCommand("describeKsqlQuery");
		ksqlOption = parser.accepts("ksql").withRequiredArg().ofType(String.class);
		endpointOption = parser.accepts("endpoint").withRequiredArg().ofType(String.class);
		newNameOption = parser.accepts("newName").withRequiredArg().ofType(String.class);
		keyOption = parser.accepts("key").withRequiredArg().ofType(String.class);
		secretOption = parser.accepts("secret").withRequiredArg().ofType(String.class);
		queryOption = parser.accepts("query").withRequiredArg().ofType(String.class);
		queryFileOption = parser.accepts("queryFile").withRequiredArg().ofType(String.class);
		// Both spellings are aliases of one option, so either form yields the same value.
		autoOffsetResetOption = parser.acceptsAll(Arrays.asList("autoOffsetReset", "auto.offset.reset")).withRequiredArg().ofType(String.class);
		maxRowsOption = parser.accepts("maxRows").withRequiredArg().ofType(Integer.class);
	}
	
	private void normalizeAutoOffsetResetOption() {
		for(int i=0; i<args.length; i++) {
			if("-auto.offset.reset".equals(args[i]) || "--auto.offset.reset".equals(args[i])) {
				args[i] = "-autoOffsetReset";
			}
		}
	}
	
	private void addCommand(String command) {
		// The argument is optional so listing commands can be given bare, while commands that act
		// on one item carry its name as the flag's own value, e.g. "-describeKsql prod".
		commands.put(command, parser.accepts(command).withOptionalArg().ofType(String.class));
	}

	@Override
	public void process() {
		OptionSet options = getOptions();
		String command = findCommand(options);
		KsqlCommandProcessor processor = new KsqlCommandProcessor();
		processor.setOutputFormat(getOutputFormat());
		// The command's own argument becomes the processor's target; every option not given
		// arrives as null, which the processor treats as not supplied.
		processor.process(command, value(options, commands.get(command)), value(options, ksqlOption), value(options, endpointOption),
				value(options, newNameOption), value(options, keyOption), value(options, secretOption), value(options, queryOption),
				value(options, queryFileOption), value(options, autoOffsetResetOption), value(options, maxRowsOption));
	}
	
	private String findCommand(OptionSet options) {
		for(Map.Entry<String, OptionSpec<String>> entry : commands.entrySet()) {
			if(options.has(entry.getValue())) {
				return entry.getKey();
			}
		}
		throw new IllegalArgumentException(I18NHelper.getUIString("commandline_invalid_command"));
	}
	
	private <T> T value(OptionSet options, OptionSpec<T> option) {
		// Checking has() first turns an absent option into null for the processor.
		return options.has(option) ? option.value(options) : null;
	}
}
