/*
 * Reads one partition on its own thread and passes each batch of rows to the shared export writer,
 * while totalling a result for the partition. run starts a DynamicDataLoader read bounded by the
 * settings' message count and an optional start timestamp. The loader then calls addData for each
 * batch and complete at the end. Errors from the read, or reported in the loader stats, are stored
 * for the Exporter's polling loop, and done turns true once the read has ended or been cancelled.
 * startRunning must be used instead of start, so that running is set before the thread begins.
 */
package com.talribex.export;

import com.talribex.common.DataLoadingOptions;
import com.talribex.common.DataRow;
import com.talribex.common.DynamicDataLoader;
import com.talribex.common.DynamicDataLoaderListener;
import com.talribex.common.DynamicDataLoaderStats;
import com.talribex.enums.OffsetRequestType;
import com.talribex.model.Partition;

import java.util.List;

public class PartitionExporter extends Thread implements DynamicDataLoaderListener {

    /**
     * Both flags are read by the Exporter's polling thread while this thread and the loader
     * callbacks change them.
     */
    private volatile boolean cancel;
    private volatile boolean running;
    private Partition partition;
    private DynamicDataLoader dynamicDataLoader;
    private IExportWriter exportWriter;
    private ExportSettings exportSettings;
    private PartitionResult partitionResult;
    /**
     * Once set, the Exporter's next poll stops the export and later throws this exception.
     */
    private Exception exception = null;

    public PartitionExporter(Partition partition, IExportWriter exportWriter, ExportSettings exportSettings) {
        super();
        dynamicDataLoader = new DynamicDataLoader();
        dynamicDataLoader.addListener(this);
        cancel = false;
        running = false;
        this.partition = partition;
        this.exportWriter = exportWriter;
        this.exportSettings = exportSettings;
        partitionResult = new PartitionResult(partition);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void cancel() {
        this.cancel = true;
        // Ends the read of this partition instead of letting it run to the message count.
        dynamicDataLoader.forceStop();
    }

    public boolean isRunning() {
        return running;
    }

    public boolean done() {
        return cancel || !running;
    }

    public void startRunning() {
        // Set before start, so done cannot report completion in the gap before run begins.
        running = true;
        start();
    }

    public Exception getException() {
        return exception;
    }

    @Override
    public void run() {
        try {
            DataLoadingOptions dataLoadingOptions = new DataLoadingOptions(exportSettings.getOffsetRequestType());
            // Limits the rows read from this partition to the export's message count.
            dataLoadingOptions.setMaxRows(exportSettings.getMessageCount());

            if (OffsetRequestType.TIMESTAMP.equals(dataLoadingOptions.getOffsetRequestType())) {
                dataLoadingOptions.setStartTimestamp(exportSettings.getStartTimestamp());
            }

            // Rows arrive through addData and complete; an exception thrown here is stored and ends
            // the run.
            partition.getDataRows(dynamicDataLoader, dataLoadingOptions);

        } catch (Exception e) {
            // Also clears running, so done turns true and the polling loop notices the error.
            exception = e;
            running = false;
        }
    }

    public PartitionResult getPartitionResult() {
        return partitionResult;
    }

    private void updateResults(List<DataRow> newItems) {
        for (DataRow newItem : newItems) {
            partitionResult.setOffset(newItem.getOffset());
            partitionResult.increaseMessages();
            partitionResult.increaseMessageSize(newItem.getMessage().getLength());

            if (newItem.hasKey()) {
                partitionResult.increaseKeySize(newItem.getKey().getLength());
            }
        }
    }

    @Override
    public void addData(DynamicDataLoader loader, List<DataRow> newItems,
                        DynamicDataLoaderStats dynamicDataLoaderStats) {
        // Ignores callbacks from any other loader and any that arrive after the read has ended, so
        // nothing more is written after an error or completion.
        if (loader != dynamicDataLoader || !running) {
            return;
        }

        // A throwable in the stats becomes a stored error naming the partition id; that batch is
        // not written, and clearing running makes done true.
        if (dynamicDataLoaderStats != null &&
                dynamicDataLoaderStats.getThrowable() != null) {
            exception = new Exception("Error reading from partition " + partition.getId() +
                ": " + dynamicDataLoaderStats.getThrowable().getMessage());
            running = false;
        } else {
            exportWriter.write(partition, newItems);
            updateResults(newItems);
        }
    }

    @Override
    public void complete(DynamicDataLoader loader, List<DataRow> newItems,
                         DynamicDataLoaderStats dynamicDataLoaderStats) {
        if (loader != dynamicDataLoader || !running) {
            return;
        }

        if (dynamicDataLoaderStats != null &&
                dynamicDataLoaderStats.getThrowable() != null) {
            exception = new Exception("Error reading from partition " + partition.getId() +
                    ": " + dynamicDataLoaderStats.getThrowable().getMessage());
        } else {
            exportWriter.write(partition, newItems);
            updateResults(newItems);
        }

        // Cleared even on error, so the polling loop sees this partition as finished.
        running = false;
    }

}
