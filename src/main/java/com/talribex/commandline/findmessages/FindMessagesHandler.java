/*
 * Runs the command-line message search. It reads the settings-file path and the key and value
 * output formats from the parsed options, builds a FindMessagesProcessor from them, gives it the
 * command's output format and starts the search. Any exception raised on that path is printed as
 * its message and rethrown as a CommandLineException.
 */
package com.talribex.commandline.findmessages;

import com.talribex.commandline.BaseHandler;
import com.talribex.commandline.CommandLineException;
import com.talribex.commandline.MessageOutputFormat;

import joptsimple.OptionSpec;

public class FindMessagesHandler extends BaseHandler
{
    protected OptionSpec<String> findMessagesOption = parser.accepts("findMessages").withRequiredArg()
            .ofType(String.class);
    /**
     * Both format options fall back to hexNoSpaces when absent. The text is only turned into a
     * MessageOutputFormat in process, where the option name is passed alongside it.
     */
    protected OptionSpec<String> keyFormatOption = parser.accepts("keyFormat").withRequiredArg()
            .ofType(String.class).defaultsTo("hexNoSpaces");
    protected OptionSpec<String> valueFormatOption = parser.accepts("valueFormat").withRequiredArg()
            .ofType(String.class).defaultsTo("hexNoSpaces");

    public FindMessagesHandler(String[] args)
    {
        super(args);
    }

    @Override
    public void process()
    {
        try
        {
            FindMessagesProcessor processor = new FindMessagesProcessor(
                    getString(findMessagesOption), MessageOutputFormat.parse(getString(keyFormatOption), "keyFormat"),
                    MessageOutputFormat.parse(getString(valueFormatOption), "valueFormat"));
            processor.setOutputFormat(getOutputFormat());
            processor.findMessages();
        }
        catch (Exception e)
        {
            // Only the message is printed here, without the original exception type or stack;
            // MainApp leaves a CommandLineException unprinted and just exits with status 1.
            System.err.println(e.getMessage());
            throw new CommandLineException(e.getMessage());
        }
    }
}
