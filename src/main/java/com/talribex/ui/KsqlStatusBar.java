/*
 * Status bar for ksqlDB result views. It reads and stores the max-rows limit on the attached
 * KsqlDB instance and can show a separate fetch time next to the execution time.
 */
package com.talribex.ui;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.KsqlDB;

import java.awt.Color;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KsqlStatusBar extends MessageStatusBar {

    private final static Logger LOG = LoggerFactory.getLogger(KsqlStatusBar.class);

    private KsqlDB ksqlDB;
    
    public KsqlStatusBar() {
        super(false);
    }
    
    public void setKsqlDB(KsqlDB ksqlDB) {
        this.ksqlDB = ksqlDB;
        // Re-reads the row limit so the bar reflects the newly attached instance.
        reloadMaxRows(false);
    }
    
    @Override
    protected int loadMaxRows() {
        // With no instance attached, the limit falls back to 500.
        return ksqlDB == null ? 500 : ksqlDB.getMaxRows();
    }

    @Override
    protected void saveMaxRows(int maxRows) {
        if(ksqlDB == null) {
            return;
        }
        try {
            ksqlDB.setMaxRows(maxRows);
            Environment.getEnv().saveKsqlDBSettings();
        } catch (Exception ex) {
            LOG.error("Error saving ksqlDB max rows", ex);
        }
    }
    
    public void setText(Color col, String text, int rowCount, long execTime, long fetchTime, 
            long totalBytes, boolean done) {
        setText(col, text, rowCount, execTime, totalBytes, done);
        // When either time is -1, the text set by the base class is left as is. Otherwise the
        // execution label is overwritten to show both times, each formatted by formatLong and
        // followed by ms.
        if(execTime != -1 && fetchTime != -1) {
            execTimeLabel.setText("[EXEC " + I18NHelper.formatLong(execTime) + " ms] "
                    + "[FETCH " + I18NHelper.formatLong(fetchTime) + " ms]");
        }
    }

}
