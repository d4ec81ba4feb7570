/*
 * Turns command-line arguments for schema registry actions into one call on
 * SchemaRegistryCommandProcessor. The constructor registers each command name as a flag and each
 * named option as a parser option. process() then finds the single command flag that is present
 * and takes that flag's argument as the target. It reads every other option, using null when an
 * option is absent, and passes all of them with the output format to a new processor. Commands are
 * tried in the order they were registered, and an invalid or absent command raises
 * IllegalArgumentException.
 */
package com.talribex.commandline.schemaregistry;

import com.talribex.commandline.BaseHandler;
import com.talribex.common.I18NHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import joptsimple.OptionSet;
import joptsimple.OptionSpec;

public class SchemaRegistryCommandHandler extends BaseHandler
{
	/**
	 * Maps each command name to its option spec. The LinkedHashMap keeps registration order, which
	 * findCommand depends on: if several command flags are given, the earliest registered one
	 * wins.
	 */
	private final Map<String, OptionSpec<String>> commands = new LinkedHashMap<String, OptionSpec<String>>();
	
	private final OptionSpec<String> schemaRegistryOption;
	private final OptionSpec<String> endpointOption;
	private final OptionSpec<String> keyOption;
	private final OptionSpec<String> secretOption;
	private final OptionSpec<String> truststoreLocationOption;
	private final OptionSpec<String> truststorePasswordOption;
	private final OptionSpec<String> keystoreLocationOption;
	private final OptionSpec<String> keystorePasswordOption;
	private final OptionSpec<String> keystorePrivateKeyOption;
	private final OptionSpec<String> schemaTypeOption;
	private final OptionSpec<String> schemaFileOption;
	private final OptionSpec<String> modeOption;
	private final OptionSpec<String> compatibilityOption;
	private final OptionSpec<Integer> versionOption;
	
	public SchemaRegistryCommandHandler(String[] args)
	{
		super(args);
		
		// Every command is itself an option whose value is the target name, so "--describeSubject
		// orders" gives command "describeSubject" and target "orders".
		addCommand("addSchemaRegistry");
		addCommand("listSchemaRegistries");
		addCommand("describeSchemaRegistry");
		addCommand("testSchemaRegistry");
		addCommand("updateSchemaRegistry");
		addCommand("deleteSchemaRegistry");
		addCommand("addSubject");
		addCommand("listSubjects");
		addCommand("describeSubject");
		addCommand("updateSubjectConfig");
		addCommand("deleteSubject");
		addCommand("addSchemaVersion");
		addCommand("viewSchemaVersion");	
		addCommand("deleteSchemaVersion");
		
		schemaRegistryOption = parser.accepts("schemaRegistry").withRequiredArg().ofType(String.class);
		endpointOption = parser.accepts("endpoint").withRequiredArg().ofType(String.class);
		keyOption = parser.accepts("key").withRequiredArg().ofType(String.class);
		secretOption = parser.accepts("secret").withRequiredArg().ofType(String.class);
		truststoreLocationOption = parser.accepts("truststoreLocation").withRequiredArg().ofType(String.class);
		truststorePasswordOption = parser.accepts("truststorePassword").withRequiredArg().ofType(String.class);
		keystoreLocationOption = parser.accepts("keystoreLocation").withRequiredArg().ofType(String.class);
		keystorePasswordOption = parser.accepts("keystorePassword").withRequiredArg().ofType(String.class);
		keystorePrivateKeyOption = parser.accepts("keystorePrivateKey").withRequiredArg().ofType(String.class);
		schemaTypeOption = parser.accepts("schemaType").withRequiredArg().ofType(String.class);
		schemaFileOption = parser.accepts("schemaFile").withRequiredArg().ofType(String.class);
		modeOption = parser.accepts("mode").withRequiredArg().ofType(String.class);
		compatibilityOption = parser.accepts("compatibility").withRequiredArg().ofType(String.class);
		// Only version is typed Integer, so the parser converts its text to a number and the
		// processor receives an Integer rather than a String.
		versionOption = parser.accepts("version").withRequiredArg().ofType(Integer.class);
	}

	private void addCommand(String command)
	{
		// The argument is optional, so a command flag may appear without a target. The target is
		// then null and the processor's required check reports it for commands that need one.
		commands.put(command, parser.accepts(command).withOptionalArg().ofType(String.class));
	}
	
	@Override
	public void process()
	{
		OptionSet options = getOptions();
		String command = findCommand(options);
	
		// The target is null when the command flag has no value, as with listSchemaRegistries.
		String target = value(options, commands.get(command));
		
		SchemaRegistryCommandProcessor processor = new SchemaRegistryCommandProcessor();
		processor.setOutputFormat(getOutputFormat());
	
		processor.process(
			command,
			target,
			value(options, schemaRegistryOption),
			value(options, endpointOption),
			value(options, keyOption),
			value(options, secretOption),
			value(options, truststoreLocationOption),
			value(options, truststorePasswordOption),
			value(options, keystoreLocationOption),
			value(options, keystorePasswordOption),
			value(options, keystorePrivateKeyOption),
			value(options, schemaTypeOption),
			value(options, schemaFileOption),
			value(options, modeOption),
			value(options, compatibilityOption),
			value(options, versionOption));
	}

	/**
	 * Returns the first registered command whose flag appears in the options, or throws when none
	 * does.
	 */
	private String findCommand(OptionSet options)
	{
		for (Map.Entry<String, OptionSpec<String>> entry: commands.entrySet())
			if (options.has(entry.getValue()))
				return entry.getKey();

		throw new IllegalArgumentException(I18NHelper.getUIString("commandline_invalid_command"));
	}

	/**
	 * Returns null rather than failing for an absent option, so the processor can decide which
	 * options each command needs.
	 */
	private <T> T value(OptionSet options, OptionSpec<T> option)
	{
		return options.has(option) ? option.value(options) : null;
	}
}
