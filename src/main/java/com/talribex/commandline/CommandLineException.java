/*
 * An unchecked exception that carries only a message and signals invalid command-line usage.
 */
package com.talribex.commandline;

/**
 * Indicates invalid command-line usage.
 */
public class CommandLineException extends RuntimeException {
    public CommandLineException(String message) {
        super(message);
    }


}
