/*
 * Reads the -h or --help option, whose argument is optional, from the command-line arguments and
 * hands it to HelpScreenProcessor. A non-null command value prints that command's help; a null
 * value prints the grouped command list.
 */
package com.talribex.commandline.help;

import com.talribex.commandline.BaseHandler;

import java.util.Arrays;

import joptsimple.OptionSpec;

public class HelpScreenHandler extends BaseHandler {
    OptionSpec<String> helpOption;

    public HelpScreenHandler(String[] args) {
        super(args);

        this.helpOption = parser.acceptsAll(Arrays.asList("h", "help")).withOptionalArg().ofType(String.class);
    }

    public void process() {
        String command = getString(helpOption);
        HelpScreenProcessor helpScreenProcessor = new HelpScreenProcessor();

        if (command != null) {
            helpScreenProcessor.print(command);
        } else {
            helpScreenProcessor.printHelp();
        }
    }
}
