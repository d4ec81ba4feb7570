package com.talribex.commandline.kafkaconnect;

import com.talribex.commandline.BaseHandler;
import com.talribex.common.I18NHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import joptsimple.OptionSet;
import joptsimple.OptionSpec;

/**
 * Handles the Kafka Connect command line commands.
 */
public class KafkaConnectCommandHandler extends BaseHandler {

	/** The supported kafkaConnect command names and their options. */
	private final Map<String, OptionSpec<String>> commands = new LinkedHashMap<>();

	/**
	 * Options shared by the commands; which of them a command needs is checked in the processor,
	 * not by the parser.
	 */
	private final OptionSpec<String> kafkaConnectOption;
	private final OptionSpec<String> endpointOption;
	private final OptionSpec<String> newNameOption;
	private final OptionSpec<String> keyOption;
	private final OptionSpec<String> secretOption;
	private final OptionSpec<String> configFileOption;
	private final OptionSpec<Integer> taskOption;

	public KafkaConnectCommandHandler(String[] args) {
		super(args);

		// The insertion order sets precedence: if several command options are given, findCommand
		// picks the first one registered here.
		addCommand("addKafkaConnect");
		addCommand("listKafkaConnects");
		addCommand("describeKafkaConnect");
		addCommand("testKafkaConnect");
		addCommand("updateKafkaConnect");
		addCommand("deleteKafkaConnect");
		addCommand("listConnectorPlugins");
		addCommand("addConnector");
		addCommand("listConnectors");
		addCommand("describeConnector");
		addCommand("deleteConnector");
		addCommand("pauseConnector");
		addCommand("resumeConnector");
		addCommand("restartConnector");
		addCommand("restartConnectorTask");

		kafkaConnectOption = parser.accepts("kafkaConnect").withRequiredArg().ofType(String.class);
		endpointOption = parser.accepts("endpoint").withRequiredArg().ofType(String.class);
		newNameOption = parser.accepts("newName").withRequiredArg().ofType(String.class);
		keyOption = parser.accepts("key").withRequiredArg().ofType(String.class);
		secretOption = parser.accepts("secret").withRequiredArg().ofType(String.class);
		configFileOption = parser.accepts("configFile").withRequiredArg().ofType(String.class);
		taskOption = parser.accepts("task").withRequiredArg().ofType(Integer.class);
	}

	/**
	 * Adds a command.
	 *
	 * @param aCommand
	 *                 the command name
	 */
	private void addCommand(String aCommand) {
		// The command option takes an optional argument, so listKafkaConnects and listConnectors
		// can be given with no value; a missing one arrives as null.
		commands.put(aCommand, parser.accepts(aCommand).withOptionalArg().ofType(String.class));
	}

	@Override
	public void process() {
		OptionSet options = getOptions();
		String command = findCommand(options);
		KafkaConnectCommandProcessor processor = new KafkaConnectCommandProcessor();
		processor.setOutputFormat(getOutputFormat());
		// Every option is read through value(), so an option the user did not give becomes null,
		// and the processor decides whether it is required.
		processor.process(command, value(options, commands.get(command)), value(options, kafkaConnectOption), value(options, endpointOption),
		                  value(options, newNameOption), value(options, keyOption), value(options, secretOption), value(options,
		                                                                                                               configFileOption),
		                  value(options, taskOption));
	}

	/**
	 * Finds the kafkaConnect command in the options.
	 *
	 * @param aOptions
	 *                               the options
	 * @return the command name
	 */
	private String findCommand(OptionSet aOptions) {
		for (Map.Entry<String, OptionSpec<String>> command : commands.entrySet()) {
			if (aOptions.has(command.getValue())) {
				return command.getKey();
			}
		}
		// Thrown when none of the registered commands is present; unlike processor errors, this
		// one is not caught and printed.
		throw new IllegalArgumentException(I18NHelper.getUIString("commandline_invalid_command"));
	}

	/**
	 * Returns the value of an optional option that may not have been specified on the command line.
	 *
	 * @param aOptions
	 *                               the options
	 * @param aOption
	 *                               the option to fetch the value for
	 * @return the value, or null
	 */
	private <T> T value(OptionSet aOptions, OptionSpec<T> aOption) {
		// Returns null for an absent option instead of calling value() on an option that has no
		// value.
		return aOptions.has(aOption) ? aOption.value(aOptions) : null;
	}
}
