/*
 * Registers a generateData option whose argument names a settings file, then passes that path and
 * the chosen output format to a GenerateDataProcessor and starts generation.
 */
package com.talribex.commandline.generatedata;

import com.talribex.commandline.BaseHandler;

import joptsimple.OptionSpec;

public class GenerateDataHandler extends BaseHandler {
    protected OptionSpec<String> generateDataOption;

    public GenerateDataHandler(String[] args) {
        super(args);
        generateDataOption = parser.accepts("generateData").withRequiredArg().ofType(String.class);
    }

    public void process() {
        GenerateDataProcessor processor = new GenerateDataProcessor(getString(generateDataOption));
        processor.setOutputFormat(getOutputFormat());
        processor.generateData();
    }
}
