/*
 * Reads the scriptGenerator option's value, a settings-file path, and hands it with the selected
 * output format to ScriptGeneratorProcessor, whose generate call writes the scripts and reports
 * them.
 */
package com.talribex.commandline.scriptgenerator;

import com.talribex.commandline.BaseHandler;

import joptsimple.OptionSpec;

public class ScriptGeneratorHandler extends BaseHandler {
    protected OptionSpec<String> scriptGeneratorOption;

    public ScriptGeneratorHandler(String[] args) {
        super(args);

        // The option takes one mandatory String argument, which process later reads as the
        // settings path.
        scriptGeneratorOption = parser.accepts("scriptGenerator").withRequiredArg().ofType(String.class);
    }

    /**
     * Processes the command-line command.
     */
    public void process() {
        final ScriptGeneratorProcessor processor = new ScriptGeneratorProcessor(getString(scriptGeneratorOption));
        processor.setOutputFormat(getOutputFormat());
        processor.generate();
    }
}
