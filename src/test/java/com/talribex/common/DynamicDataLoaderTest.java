package com.talribex.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class DynamicDataLoaderTest {

    @Test
    void aTaskThatThrowsCompletesTheRunWithItsError() throws Exception {
        DynamicDataLoader loader = new DynamicDataLoader();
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
        long key = loader.newThread();

        assertEquals(key, loader.getKey());
        assertEquals("not connected", completed.get(10, TimeUnit.SECONDS).getThrowable().getMessage());
        assertTrue(loader.isComplete());
    }
}
