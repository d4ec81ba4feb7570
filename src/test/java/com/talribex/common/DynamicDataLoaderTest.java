/*
 * Checks DynamicDataLoader's run lifecycle through a listener: setTask gives the work, newThread
 * starts a run on another thread and returns its key, and the task reports through addData and
 * setComplete, which reach the listener's addData and complete. One test shows a throwing task
 * ends the run with the error in the completion stats; the other shows that once a new run starts,
 * calls from the earlier run are no longer passed on.
 */
package com.talribex.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class DynamicDataLoaderTest {

    @Test
    void aTaskThatThrowsCompletesTheRunWithItsError() throws Exception {
        DynamicDataLoader loader = new DynamicDataLoader();
        // A loader that has never started a run counts as complete.
        assertTrue(loader.isComplete());
        CompletableFuture<DynamicDataLoaderStats> completed = new CompletableFuture<>();
        loader.addListener(new DynamicDataLoaderListener() {
            public void addData(DynamicDataLoader l, List<DataRow> rows, DynamicDataLoaderStats stats) {
            }

            public void complete(DynamicDataLoader l, List<DataRow> rows, DynamicDataLoaderStats stats) {
                completed.complete(stats);
            }
        });
        loader.setTask(() -> {
            throw new IllegalStateException("not connected");
        });
        // The returned key is the one getKey reports afterwards.
        long key = loader.newThread();

        assertEquals(key, loader.getKey());
        // The task's exception comes back as the throwable of the completion stats; waiting is
        // capped at 10 seconds.
        assertEquals("not connected", completed.get(10, TimeUnit.SECONDS).getThrowable().getMessage());
        assertTrue(loader.isComplete());
    }

    @Test
    void afterARestartTheEarlierRunsLateRowsAndEndAreNotHeard() throws Exception {
        DynamicDataLoader loader = new DynamicDataLoader();
        List<Long> heard = new CopyOnWriteArrayList<>();
        loader.addListener(new DynamicDataLoaderListener() {
            public void addData(DynamicDataLoader l, List<DataRow> rows, DynamicDataLoaderStats stats) {
                heard.add(stats.getTotalBytes());
            }

            public void complete(DynamicDataLoader l, List<DataRow> rows, DynamicDataLoaderStats stats) {
                heard.add(-stats.getTotalBytes());
            }
        });
        // The latch holds the first task until the second run has started, so its addData and
        // setComplete come after the restart.
        CountDownLatch restarted = new CountDownLatch(1);
        CompletableFuture<Void> earlierDone = new CompletableFuture<>();
        loader.setTask(() -> {
            try {
                restarted.await();
                // The last stats argument is the total bytes the listener records: 1 marks the
                // first run, added as 1 for data and -1 for completion.
                loader.addData(new ArrayList<>(), new DynamicDataLoaderStats(0, 0, null, 1));
                loader.setComplete(new ArrayList<>(), new DynamicDataLoaderStats(0, 0, null, 1));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            earlierDone.complete(null);
        });
        loader.newThread();
        // The second run completes at once with total 2, heard as -2.
        loader.setTask(() -> loader.setComplete(new ArrayList<>(), new DynamicDataLoaderStats(0, 0, null, 2)));
        loader.newThread();
        restarted.countDown();
        earlierDone.get(10, TimeUnit.SECONDS);
        // Polls until the second run's completion is recorded.
        while (!loader.isComplete()) {
            Thread.sleep(10);
        }

        assertEquals(List.of(-2L), heard);
    }
}
