/*
 * Runs ScriptGeneratorProjectRunner against a settings file and reports the output folder and the
 * generated file names. Depending on the output format, these appear as text messages or as
 * per-file records, and any exception ends in printError.
 */
package com.talribex.commandline.scriptgenerator;

import com.talribex.commandline.BaseProcessor;
import com.talribex.script.ScriptGeneratorProjectRunner;

import java.io.File;

class ScriptGeneratorProcessor extends BaseProcessor {
    /** The script settings file. */
    private final String settingsFile;

    /**
     * Creates an instance of the script generator processor.
     *
     * @param settingsFile the script settings file. Cannot be null
     */
    ScriptGeneratorProcessor(final String settingsFile) {
        // No server connection name is passed, since generate never calls connect.
        super(null);

        this.settingsFile = settingsFile;
    }

    /**
     * Generates the scripts.
     */
    void generate() {
        try {
            final ScriptGeneratorProjectRunner.Result result = (new ScriptGeneratorProjectRunner()).generate(new File(this.settingsFile));

            // Text output prints the folder once and then one line per file; other formats repeat
            // the folder in every record, so an empty file list yields no records at all.
            if (this.outputFormat.isText()) {
                this.printOutputKey("commandline_scripts_generated", result.getOutputFolder().getAbsolutePath());

                for (final String fileName : result.getFileNames()) {
                    this.printOutputKey("commandline_script_file_generated", fileName);
                }
            } else {
                for (final String fileName : result.getFileNames()) {
                    this.printRecord("outputFolder", result.getOutputFolder().getAbsolutePath(), "file", fileName);
                }
            }
        } catch (final Exception e) {
            this.printError(e.getMessage());
        }
    }
}
