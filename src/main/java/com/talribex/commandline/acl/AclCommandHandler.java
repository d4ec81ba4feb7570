/*
 * Turns raw arguments into one ACL command plus its option values and hands them to
 * AclCommandProcessor. The constructor registers, on the parser inherited from BaseHandler, the
 * three command names as options with an optional argument and eight value options that require an
 * argument. process then reads the parsed options, picks the command and passes every value in a
 * fixed positional order. A value whose option is absent is passed as null, and the processor
 * decides which values are required.
 */
package com.talribex.commandline.acl;

import com.talribex.commandline.BaseHandler;
import com.talribex.commandline.CommandLineConstants;
import com.talribex.common.I18NHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import joptsimple.OptionSet;
import joptsimple.OptionSpec;

/**
 * Parses ACL command-line options.
 */
public class AclCommandHandler extends BaseHandler {
    /**
     * An insertion-ordered map from command name to its option spec; when several commands are
     * given, this order decides the winner: list, then add, then delete.
     */
    private final Map<String, OptionSpec<String>> commands = new LinkedHashMap<>();

    private final OptionSpec<String> serverConnectionOption;
    private final OptionSpec<String> resourceNameOption;
    private final OptionSpec<String> resourceTypeOption;
    private final OptionSpec<String> principalOption;
    private final OptionSpec<String> hostOption;
    private final OptionSpec<String> operationOption;
    private final OptionSpec<String> permissionTypeOption;
    private final OptionSpec<String> patternTypeOption;

    public AclCommandHandler(String[] args) {
        super(args);

        addCommand(CommandLineConstants.LIST_ACL_COMMAND);
        addCommand(CommandLineConstants.ADD_ACL_COMMAND);
        addCommand(CommandLineConstants.DELETE_ACL_COMMAND);

        serverConnectionOption = parser.accepts("serverConnection").withRequiredArg().ofType(String.class);
        resourceNameOption = parser.accepts("resourceName").withRequiredArg().ofType(String.class);
        resourceTypeOption = parser.accepts("resourceType").withRequiredArg().ofType(String.class);
        principalOption = parser.accepts("principal").withRequiredArg().ofType(String.class);
        hostOption = parser.accepts("host").withRequiredArg().ofType(String.class);
        operationOption = parser.accepts("operation").withRequiredArg().ofType(String.class);
        permissionTypeOption = parser.accepts("permissionType").withRequiredArg().ofType(String.class);
        patternTypeOption = parser.accepts("patternType").withRequiredArg().ofType(String.class);
    }

    private void addCommand(String command) {
        // Command options take an optional argument, so a command name can be given with no value
        // after it.
        commands.put(command, parser.accepts(command).withOptionalArg().ofType(String.class));
    }

    @Override
    public void process() {
        OptionSet options = getOptions();
        // Throws IllegalArgumentException when none of the three command options is present.
        String command = findCommand(options);

        AclCommandProcessor processor = new AclCommandProcessor();
        // The format must be set before process runs, because the processor's printing branches on
        // it.
        processor.setOutputFormat(getOutputFormat());
        // The arguments are all Strings matched by position to the processor's parameters, so
        // swapping two of them would still compile but send values to the wrong fields.
        processor.process(
                command,
                value(options, serverConnectionOption),
                value(options, resourceNameOption),
                value(options, resourceTypeOption),
                value(options, principalOption),
                value(options, hostOption),
                value(options, operationOption),
                value(options, permissionTypeOption),
                value(options, patternTypeOption));
    }

    private String findCommand(OptionSet options) {
        // Returns the first registered command found, even if more than one was supplied.
        for (Map.Entry<String, OptionSpec<String>> entry : commands.entrySet()) {
            if (options.has(entry.getValue())) {
                return entry.getKey();
            }
        }

        throw new IllegalArgumentException(I18NHelper.getUIString("commandline_invalid_command"));
    }

    private <T> T value(OptionSet options, OptionSpec<T> option) {
        // Returns null for an absent option, which the processor's blank check then reports as a
        // missing option.
        return options.has(option) ? option.value(options) : null;
    }


}
