/*
 * Pairs a key file with a message file so both travel through a partition importer's queue as one
 * record; either one may be null.
 */
package com.talribex.importer;

public class KeyAndMessage {
    private ImportFile keyFile;
    private ImportFile messageFile;
    
        public KeyAndMessage(ImportFile keyFile, ImportFile messageFile) {
        this.keyFile = keyFile;
        this.messageFile = messageFile;
    }
    
    public ImportFile getKeyFile() {
        return keyFile;
    }
    
    public ImportFile getMessageFile() {
        return messageFile;
    }
}
