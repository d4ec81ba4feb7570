package com.talribex.script;

/** Permission applied to shell scripts after generation. */
enum ScriptGeneratorShellExecutePermission {
    /**
     * NONE sets no permission; the others widen who may run the script.
     */
    NONE,
    USER,
    USER_GROUP,
    ALL
}
