/*
 * Shared base for command-line handlers: it keeps a normalized copy of the arguments and a
 * jopt-simple parser that subclasses extend with their own options, then reads typed values back
 * from it. Value getters re-parse the whole array on every call, while hasOption parses only the
 * first word to pick a command.
 */
package com.talribex.commandline;

import com.talribex.common.I18NHelper;

import java.util.Arrays;
import java.util.stream.IntStream;

import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;
import joptsimple.OptionSpecBuilder;

public class BaseHandler {

    protected String[] args;
    protected OptionParser parser;
    protected OptionSpec<String> outputFormatOption;

    protected BaseHandler(String[] args) {
        // From here on args is the normalized copy, so every parse and every handler built from it
        // sees the rewritten spelling.
        this.args = normalizeArgs(args);
        
        // No abbreviations: an unknown word such as -foo must fail instead of being taken as
        // -findMessages with the value "oo".
        this.parser = new OptionParser(false);
        this.outputFormatOption = parser.accepts("outputFormat").withRequiredArg().ofType(String.class).defaultsTo("text");
    }

    private String[] normalizeArgs(String[] args) {
        if (args == null) return null;
        String[] ret = args.clone();
        for (int i = 0; i < ret.length; i++) {
            // Only exact matches change: -auto.offset.reset and --auto.offset.reset both become
            // -autoOffsetReset, which has no dots; null input stays null and the caller's array is
            // left as it was.
            if ("-auto.offset.reset".equals(ret[i]) || "--auto.offset.reset".equals(ret[i])) {
                ret[i] = "-autoOffsetReset";
            }
        }
        return ret;
    }

    /**
     * Runs the command; each command's handler overrides it.
     */
    public void process() throws Exception {
    }

    protected OptionSet getOptions() {
        // Any word in args that is not registered on this parser makes the parse fail.
        return parser.parse(args);
    }

    protected OptionSet getFirstOption() {
        // Reading just args[0] lets options meant for the chosen command stay unknown here; args
        // must be non-empty or the index fails.
        return parser.parse(new String[] { args[0] });
    }

    protected String getString(OptionSpec<String> option) {
        return getOptions().valueOf(option);
    }

    /**
     * Unboxing a null from valueOf throws NullPointerException, so an option read this way needs a
     * default or a has check first; the same holds for getShort, getLong and getBoolean.
     */
    protected int getInt(OptionSpec<Integer> option) {
        return getOptions().valueOf(option);
    }

    protected short getShort(OptionSpec<Short> option) {
        return getOptions().valueOf(option);
    }

    protected long getLong(OptionSpec<Long> option) {
        return getOptions().valueOf(option);
    }

    protected boolean getBoolean(OptionSpec<Boolean> option) {
        return getOptions().valueOf(option);
    }
    
    protected boolean hasLongOption(OptionSpec<Long> option) {
        return getOptions().has(option);
    }
    
    protected boolean hasIntOption(OptionSpec<Integer> option) {
        return getOptions().has(option);
    }

    protected boolean hasStringOption(OptionSpec<String> option) {
        return getOptions().has(option);
    }

    protected boolean hasOption(OptionSpecBuilder option) {
        return getFirstOption().has(option);
    }
    
    protected CommandLineOutputFormat getOutputFormat() {
        String outputFormatStr = getString(outputFormatOption);
        return CommandLineOutputFormat.fromString(outputFormatStr);
    }

    protected String[] getStringArray(OptionSpec<String> option, String separator) {
        // separator is a regular expression for String.split, and trailing empty pieces drop out:
        // "a,b," with "," gives a and b.
        return getOptions().valueOf(option).split(separator);
    }
    
    protected int[] getPartitions(String partition) throws Exception {
        // Forms are tried in order: "3" gives [3], "[1,2,5]" gives [1, 2, 5], "2-4" gives [2, 3,
        // 4] and "4-2" an empty array; spaces in a list, "[]" or a number beyond int range throw
        // NumberFormatException instead of the message below.
        if (partition.matches("\\d+")) {
            return new int[] { Integer.parseInt(partition) };
        } else if (partition.matches("\\[.*\\]")) {
            return Arrays.stream(
                    partition.substring(1, partition.length()-1)
                        .split(","))
                        .mapToInt(Integer::valueOf)
                        .toArray();
        } else if (partition.matches("\\d+-\\d+")) {
            return IntStream.rangeClosed(
                            Integer.parseInt(partition.split("-")[0]),
                            Integer.parseInt(partition.split("-")[1])
            )
            .toArray();
        }
        throw new Exception(I18NHelper.getUIString("commandline_invalid_partition_format"));
    }
    
}
