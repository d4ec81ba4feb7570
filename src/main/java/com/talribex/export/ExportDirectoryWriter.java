/*
 * Writes each row's value bytes and, when present, its key bytes to separate files in the
 * destination directory, naming them by partition and offset through ExportSettings. The first
 * write error is kept in ex and makes later write calls return at once. Cancel is checked only on
 * entry, so a batch already in progress finishes. Files are written during write itself, so done
 * reports true.
 */
package com.talribex.export;

import com.talribex.common.DataRow;
import com.talribex.common.I18NHelper;
import com.talribex.model.Partition;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class ExportDirectoryWriter implements IExportWriter {
    private String directory;
    private ExportSettings exportSettings;
    private Exception ex = null;
    private volatile boolean cancel = false;
    private final AtomicLong messagesWritten = new AtomicLong();
    
    public ExportDirectoryWriter(ExportSettings exportSettings) {
	    this.directory = exportSettings.getDestinationDirectory();
	    this.exportSettings = exportSettings;
    }

    @Override
    public void cancel(){
        cancel = true;
    }
    
	@Override
    public boolean done() {
	    return true;
    }

	@Override
    public void close() {
    }

	@Override
    public Exception getException() {
	    return ex;
    }

	@Override
	public void write(Partition partition, List<DataRow> newItems) {
		if(null != ex || cancel){
            return;
        	}

		boolean expMessage = exportSettings.exportMessage(),
				expKey = exportSettings.exportKey();
		for (DataRow newItem : newItems) {
			if(expMessage){
				byte[] bytes = newItem.getMessage().getMessage();
        		writeFile(bytes, exportSettings.getMessageFileName(partition, newItem.getOffset()));
        	}
			if(expKey && newItem.hasKey()){
        		byte[] bytes = newItem.getKey().getMessage();
        		writeFile(bytes, exportSettings.getKeyFileName(partition, newItem.getOffset()));
    		}
	        // Rows are counted only while no error is recorded; after one, the remaining rows of
	        // the batch are still tried but not counted.
	        if(null == ex)
		        messagesWritten.incrementAndGet();
		}
	}

	@Override
	public long getMessagesWritten() {
		return messagesWritten.get();
	}

	private void writeFile(byte[] data, String fileName) {
		try{
		    // Null or empty payloads create no file, and an existing file of the same name is
		    // overwritten.
		    if(null != data && data.length > 0)
		        Files.write(Paths.get(directory, fileName), data);
	    } catch(Exception e){
	        ex = new Exception(I18NHelper.getUIString("exportdirectorywriter_error_writing_file", e.getMessage()));
        }
	}

}
