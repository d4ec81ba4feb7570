/*
 * Parses the share- and streams-group command line and forwards it to a
 * ConsumerGroupCommandProcessor. Each command name is registered as its own option with an
 * optional argument. process picks the first command present and gathers the other option values,
 * with null for any not given. When no format option is supplied, it also picks an output template
 * for text output. Missing required values are not checked here; the processor reports them.
 */
package com.talribex.commandline.group;

import com.talribex.commandline.BaseHandler;
import com.talribex.common.I18NHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import joptsimple.OptionSet;
import joptsimple.OptionSpec;

public class ConsumerGroupCommandHandler extends BaseHandler {
    /**
     * Maps each command name to its option, kept in registration order so findCommand checks
     * commands in that order.
     */
    private final Map<String, OptionSpec<String>> commands = new LinkedHashMap<>();
    private final OptionSpec<String> serverConnectionOption;
    private final OptionSpec<String> shareGroupOption;
    private final OptionSpec<String> streamsGroupOption;
    private final OptionSpec<String> topicOption;
    private final OptionSpec<Long> partitionOption;
    private final OptionSpec<Long> offsetOption;
    private final OptionSpec<String> formatOption;

    public ConsumerGroupCommandHandler(String[] args) {
        super(args);
        // The delete commands take the group name as the command's own argument; the other
        // commands ignore it.
        addCommand("listShareGroups");
        addCommand("viewShareGroupOffsets");
        addCommand("viewShareGroupMembers");
        addCommand("updateShareGroupOffset");
        addCommand("deleteShareGroup");
        addCommand("listStreamsGroups");
        addCommand("viewStreamsGroupOffsets");
        addCommand("viewStreamsGroupMembers");
        addCommand("updateStreamsGroupOffset");
        addCommand("deleteStreamsGroup");
        serverConnectionOption = parser.accepts("serverConnection").withRequiredArg().ofType(String.class);
        shareGroupOption = parser.accepts("shareGroup").withRequiredArg().ofType(String.class);
        streamsGroupOption = parser.accepts("streamsGroup").withRequiredArg().ofType(String.class);
        topicOption = parser.accepts("topic").withRequiredArg().ofType(String.class);
        partitionOption = parser.accepts("partition").withRequiredArg().ofType(Long.class);
        offsetOption = parser.accepts("offset").withRequiredArg().ofType(Long.class);
        formatOption = parser.accepts("format").withRequiredArg().ofType(String.class);
    }

    private void addCommand(String command) {
        commands.put(command, parser.accepts(command).withOptionalArg().ofType(String.class));
    }

    public void process() {
        OptionSet options = getOptions();
        String command = findCommand(options);
        // Chosen before knowing whether the format option was given, and used only when it was
        // not.
        String defaultFormat = defaultFormat(command);
        ConsumerGroupCommandProcessor processor = new ConsumerGroupCommandProcessor();
        processor.setOutputFormat(getOutputFormat());
        processor.process(
                command,
                value(options, commands.get(command)),
                value(options, serverConnectionOption),
                value(options, shareGroupOption),
                value(options, streamsGroupOption),
                value(options, topicOption),
                value(options, partitionOption),
                value(options, offsetOption),
                options.has(formatOption) ? value(options, formatOption) : defaultFormat);
    }

    /**
     * Returns the first registered command present, so when several are given, e.g.
     * listShareGroups and deleteShareGroup, the earlier-registered listShareGroups wins. With
     * none, an IllegalArgumentException is thrown, which process does not catch.
     */
    private String findCommand(OptionSet options) {
        for (Map.Entry<String, OptionSpec<String>> entry : commands.entrySet()) {
            if (options.has(entry.getValue()))
                return entry.getKey();
        }
        throw new IllegalArgumentException(I18NHelper.getUIString("commandline_invalid_command"));
    }

    /**
     * Member commands get a template with member placeholders. Every other command gets the offset
     * template, though the processor only fills templates for offset and member output.
     */
    private String defaultFormat(String command) {
        if ("viewShareGroupMembers".equals(command)) {
            return "member id=#memberId#, client id=#clientId#, host=#host#, rack=#rack#, member epoch=#memberEpoch#, topic=#topic#, partition=#partition#";
        }
        if ("viewStreamsGroupMembers".equals(command)) {
            return "member id=#memberId#, client id=#clientId#, host=#host#, rack=#rack#, member epoch=#memberEpoch#, type=#type#, subtopology=#subtopology#, partition=#partition#";
        }
        return "topic=#topic#, partition=#partition#, start offset=#start#, end offset=#end#, current offset=#offset#, lag=#lag#";
    }

    /**
     * Yields null for an absent option so that the processor's required check can name it; the
     * cast is unchecked.
     */
    private <T> T value(OptionSet options, OptionSpec<T> option) {
        return (T) (options.has(option) ? option.value(options) : null);
    }
}
