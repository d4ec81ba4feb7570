/*
 * Runs an export either of the messages the user selected or of whole partitions, recording
 * per-partition results and the time taken. For partitions, one PartitionExporter thread per
 * selected partition feeds a single shared writer. Meanwhile export polls progress, completion and
 * errors every 50 ms, signals everyone to stop on a cancel or an error, always closes the writer,
 * and then rethrows the first stored exception. Selected messages are grouped by partition and
 * written directly on the calling thread. getResults returns what the last export recorded.
 */
package com.talribex.export;

import com.talribex.common.DataRow;
import com.talribex.common.I18NHelper;
import com.talribex.common.MessageLimitValidator;
import com.talribex.common.ProgressListener;
import com.talribex.enums.ExportType;
import com.talribex.model.Partition;
import com.talribex.model.Topic;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Exporter {
    private ExportSettings settings;
    private ProgressListener progressListener;
    private List<PartitionWrapper> partitions;
    /**
     * Set from other threads through cancel or setCancel, and also from the progress listener's
     * return value during polling.
     */
    private volatile boolean cancel = false;
    private ExportResults exportResults;

    public Exporter(ExportSettings settings, ProgressListener progressListener, List<PartitionWrapper> partitions) {
        this.settings = settings;
        this.progressListener = progressListener;
        this.partitions = partitions;
    }

    public void export() throws Exception {
        if (settings.hasSelectedMessages()) {
            exportSelectedMessages();
            return;
        }

        Topic topic = settings.getTopic();

        List<PartitionExporter> exporters = new ArrayList<>();
        List<IExportWriter> writers = new ArrayList<>();

        // Created outside the try, so a failing writer constructor leaves nothing to close; once
        // it exists, the finally block closes it even if a partition lookup throws.
        IExportWriter exportWriter = createWriter();

        exportResults = new ExportResults(new Date());

        writers.add(exportWriter);

        try {
            for (PartitionWrapper wrapper : partitions) {
                // Each wrapper id is looked up on the settings topic, and every exporter thread
                // writes into the same exportWriter.
                Partition p = topic.getPartition(wrapper.getId().intValue());
                exporters.add(new PartitionExporter(p, exportWriter, settings));
            }

            for (PartitionExporter exporter : exporters) {
                exporter.startRunning();
            }

            boolean allCompleted = false;
            boolean exceptions = false;

            while (false == cancel &&
                    false == allCompleted &&
                    false == exceptions) {
                // A true return from the listener requests cancellation and ends the loop.
                cancel = updateProgress(exportWriter.getMessagesWritten());
                allCompleted = allCompleted(exporters, writers);
                exceptions = exceptions(exporters, writers);
                Thread.sleep(50);
            }

            exportResults.setTimeTaken(System.currentTimeMillis() - exportResults.getStart().getTime());

            // Threads are not joined here; stopping is signalled only through each exporter's and
            // writer's cancel.
            if (cancel || exceptions) {
                for (PartitionExporter exporter : exporters) {
                    exporter.cancel();
                }

                for (IExportWriter writer : writers) {
                    writer.cancel();
                }
            }
        } finally {
            for (IExportWriter writer : writers) {
                writer.close();
            }
        }

        // Reported after close, so the count includes sends completed during the writer's final
        // flush.
        updateProgress(exportWriter.getMessagesWritten());

        // Reading errors are thrown before writer errors, and only the first one found; partition
        // results are then never recorded.
        for (PartitionExporter exporter : exporters) {
            if (exporter.getException() != null) {
                throw exporter.getException();
            }
        }

        for (IExportWriter writer : writers) {
            if (writer.getException() != null) {
                throw writer.getException();
            }
        }

        for (PartitionExporter exporter : exporters) {
            exportResults.getPartitionResults().add(exporter.getPartitionResult());
        }
    }

    private void exportSelectedMessages() throws Exception {
        IExportWriter exportWriter = createWriter();
        Map<Partition, List<DataRow>> rowsByPartition = groupByPartition(settings.getSelectedMessages());

        exportResults = new ExportResults(new Date());

        // Without paid features, each partition group's size is checked separately, and all checks
        // run before anything is written.
        if (!MessageLimitValidator.paidFeaturesAvailable()) {
            for (List<DataRow> rows : rowsByPartition.values()) {
                MessageLimitValidator.validateFreeMessageLimit(rows.size());
            }
        }

        try {
            for (Map.Entry<Partition, List<DataRow>> entry : rowsByPartition.entrySet()) {
                if (cancel) {
                    break;
                }

                exportWriter.write(entry.getKey(), entry.getValue());

                // A stored writer error stops the loop before this partition's result is recorded,
                // so results list only the partitions written before it.
                if (exportWriter.getException() != null) {
                    break;
                }

                exportResults.getPartitionResults().add(createPartitionResult(entry.getKey(), entry.getValue()));
            }
        } finally {
            // close always runs, and timing and progress are updated even when the loop breaks or
            // a write throws.
            if (cancel) {
                exportWriter.cancel();
            }

            exportWriter.close();

            exportResults.setTimeTaken(System.currentTimeMillis() - exportResults.getStart().getTime());
            updateProgress(exportWriter.getMessagesWritten());
        }

        // Errors raised only by close, such as a failed final flush, are thrown here.
        if (exportWriter.getException() != null) {
            throw exportWriter.getException();
        }
    }

    private IExportWriter createWriter() throws Exception {
        return ExportType.TOPIC.equals(settings.getExportType())
                ? new ExportTopicWriter(settings)
                : new ExportDirectoryWriter(settings);
    }

    /**
     * LinkedHashMap keeps partitions in order of first appearance, and rows keep their input order
     * within each group; empty input gives an empty map.
     */
    static Map<Partition, List<DataRow>> groupByPartition(List<DataRow> rows) {
        Map<Partition, List<DataRow>> ret = new LinkedHashMap<>();

        for (DataRow row : rows) {
            ret.computeIfAbsent(row.getPartition(), key -> new ArrayList<>()).add(row);
        }

        return ret;
    }

    /**
     * Same totals as PartitionExporter.updateResults: the offset ends as the last row's offset,
     * and key size counts only rows that have a key.
     */
    private PartitionResult createPartitionResult(Partition partition, List<DataRow> rows) {
        PartitionResult result = new PartitionResult(partition);

        for (DataRow row : rows) {
            result.setOffset(row.getOffset());
            result.increaseMessages();
            result.increaseMessageSize(row.getMessage().getLength());

            if (row.hasKey()) {
                result.increaseKeySize(row.getKey().getLength());
            }
        }

        return result;
    }

    private boolean exceptions(List<PartitionExporter> exporters, List<IExportWriter> writers) {
        for (PartitionExporter exporter : exporters) {
            if (exporter.getException() != null) {
                return true;
            }
        }

        for (IExportWriter writer : writers) {
            if (writer.getException() != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true when the listener asks to cancel; with no listener nothing is reported, and the
     * export can never be cancelled this way.
     */
    private boolean updateProgress(long exportedMessages) {
        if (progressListener == null) {
            return false;
        }

        return progressListener.stepCompleted(
                I18NHelper.getUIString("exportdialog_progress_exported",
                        formatCount(exportedMessages)));
    }

    /**
     * From 10000 upward the count is shown in whole thousands, truncated: 12345 gives 12K, while
     * 9999 stays 9999.
     */
    static String formatCount(long count) {
        if (count >= 10000) {
            return (count / 1000) + "K";
        }

        return "" + count;
    }

    /**
     * True only when every exporter has finished or been cancelled and every writer reports done;
     * with no partitions it is true at once.
     */
    private boolean allCompleted(List<PartitionExporter> exporters, List<IExportWriter> writers) {
        for (PartitionExporter exporter : exporters) {
            if (false == exporter.done()) {
                return false;
            }
        }
        for (IExportWriter writer : writers) {
            if (false == writer.done()) {
                return false;
            }
        }
        return true;
    }

    public ExportResults getResults() {
        return exportResults;
    }

    public void cancel() {
        this.cancel = true;
    }

    /**
     * Can also clear the flag, not only set it.
     */
    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
