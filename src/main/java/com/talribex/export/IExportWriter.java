/*
 * Receives row batches per partition; failures are kept for getException, and close must follow
 * the last write.
 */
package com.talribex.export;

import com.talribex.common.DataRow;
import com.talribex.model.Partition;

import java.util.List;

public interface IExportWriter {

    void write(Partition partition, List<DataRow> newItems);

    boolean done();

    void cancel();

    void close();

    Exception getException();

    long getMessagesWritten();

}
