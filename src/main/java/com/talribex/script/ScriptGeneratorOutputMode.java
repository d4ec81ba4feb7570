package com.talribex.script;

/** Ways to split generated scripts into files. */
enum ScriptGeneratorOutputMode {
    /**
     * PER_COMMAND is the default when a project file gives no mode.
     */
    PER_COMMAND,
    PER_OBJECT,
    COMBINED
}
