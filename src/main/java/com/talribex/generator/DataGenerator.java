/*
 * Runs test-data generation for one GenerateDataSettings and keeps its results. preview() builds a
 * fixed number of sample records through the template evaluator and returns them, while generate()
 * hands the real run to the settings' topic together with the progress listener and stores what it
 * returns. done() lets another thread poll for the end of generate().
 */
package com.talribex.generator;

import com.talribex.common.ProgressListener;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataGenerator {
    
    private static final int PREVIEW_COUNT = 10;
    
    private static final Logger LOG = LoggerFactory.getLogger(DataGenerator.class);
    
    private final GenerateDataSettings settings;
    private final ProgressListener progressListener;
    
    private volatile boolean done;
    
    private GenerateDataResults results;
    
    public DataGenerator(GenerateDataSettings settings, ProgressListener progressListener) {
        this.settings = settings;
        this.progressListener = progressListener;
    }
    
    public List<GeneratedRecord> preview() throws Exception {
        try {
            TemplateEvaluator evaluator = new TemplateEvaluator();
            PartitionSelector partitionSelector = new PartitionSelector();
            
            List<GeneratedRecord> ret = new ArrayList<>();
            
            // Record numbers run from 1 to PREVIEW_COUNT inclusive, so ten records are built, each
            // with the partition id chosen for its number.
            for (int i = 1; i <= PREVIEW_COUNT; i++) {
                ret.add(evaluator.createRecord(settings, i, partitionSelector.getPartitionId(settings.getTopic(), settings, i)));
            }
            
            return ret;
        }
        catch (Exception ex) {
            LOG.error("Error creating generate data preview", ex);
            throw ex;
        }
    }

    public void generate() throws Exception {
        this.done = false;
        
        try {
            results = settings.getTopic().generateMessages(settings, progressListener);
        }
        catch (Exception ex) {
            LOG.error("Error generating data", ex);
            throw ex;
        }
        finally {
            // Set in finally so a thread waiting on done() is released even when generation
            // throws.
            done = true;
        }
    }
    
    public GenerateDataResults getResults() {
        return results;
    }
    
    public void cancel() {
    }
    
    public boolean done() {
        return done;
    }

}
