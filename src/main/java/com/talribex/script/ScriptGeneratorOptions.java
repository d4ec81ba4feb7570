/*
 * Holds the generation settings in final fields. The shorter constructor delegates to the full one
 * with NONE as the shell execute permission. The full constructor copies the extension list and
 * turns a null permission into NONE. Each credentialMode helper compares the single stored mode
 * with one ScriptGeneratorCredentialMode constant, so at most one of them returns true.
 */
package com.talribex.script;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** UI options from Script Generator that affect generation. */
class ScriptGeneratorOptions {
    final List<String> extensions;
    final ScriptGeneratorOutputMode outputMode;
    final String kafkaBinPath;
    final ScriptGeneratorLineEnding lineEnding;
    final boolean singleLineFormat;
    final ScriptGeneratorCredentialMode credentialMode;
    final boolean includeHeader;
    final boolean commentDestructive;
    final File outputFolder;
    final boolean packageZip;
    final boolean copyTruststore;
    final boolean copyKeystore;
    final ScriptGeneratorShellExecutePermission shellExecutePermission;

    /**
     * Used where no shell execute permission is chosen; the result is the same as passing NONE to
     * the full constructor.
     */
    ScriptGeneratorOptions(List<String> extensions, ScriptGeneratorOutputMode outputMode, String kafkaBinPath, ScriptGeneratorLineEnding lineEnding, boolean singleLineFormat, ScriptGeneratorCredentialMode credentialMode, boolean includeHeader, boolean commentDestructive,
            File outputFolder, boolean packageZip, boolean copyTruststore, boolean copyKeystore) {
        this(extensions, outputMode, kafkaBinPath, lineEnding, singleLineFormat, credentialMode, includeHeader, commentDestructive,
                outputFolder, packageZip, copyTruststore, copyKeystore, ScriptGeneratorShellExecutePermission.NONE);
    }

    ScriptGeneratorOptions(List<String> extensions, ScriptGeneratorOutputMode outputMode, String kafkaBinPath, ScriptGeneratorLineEnding lineEnding, boolean singleLineFormat,
            ScriptGeneratorCredentialMode credentialMode, boolean includeHeader, boolean commentDestructive, File outputFolder, boolean packageZip, boolean copyTruststore,
            boolean copyKeystore, ScriptGeneratorShellExecutePermission shellExecutePermission) {
        // Takes a copy, so later changes to the caller's list do not reach these options. A null
        // list throws a NullPointerException here.
        this.extensions = new ArrayList<String>(extensions);
        this.outputMode = outputMode;
        this.kafkaBinPath = kafkaBinPath;
        this.lineEnding = lineEnding;
        this.singleLineFormat = singleLineFormat;
        this.credentialMode = credentialMode;
        this.includeHeader = includeHeader;
        this.commentDestructive = commentDestructive;
        this.outputFolder = outputFolder;
        this.packageZip = packageZip;
        this.copyTruststore = copyTruststore;
        this.copyKeystore = copyKeystore;
        // After this line the permission field is never null. credentialMode, outputMode and
        // lineEnding are stored exactly as given and may be null.
        this.shellExecutePermission = shellExecutePermission == null ? ScriptGeneratorShellExecutePermission.NONE : shellExecutePermission;
    }

    /**
     * When credentialMode is null, all four helpers return false.
     */
    boolean credentialModeNone() {
        return credentialMode == ScriptGeneratorCredentialMode.NONE;
    }

    boolean credentialModeReference() {
        return credentialMode == ScriptGeneratorCredentialMode.REFERENCE;
    }

    boolean credentialModeFull() {
        return credentialMode == ScriptGeneratorCredentialMode.FULL;
    }

    boolean credentialModeEnv() {
        return credentialMode == ScriptGeneratorCredentialMode.ENV;
    }
}
