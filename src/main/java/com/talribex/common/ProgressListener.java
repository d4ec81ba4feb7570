/*
 * Callback for reporting finished steps, with or without a total step count.
 */
package com.talribex.common;

public interface ProgressListener {
    boolean stepCompleted(String message);

    boolean stepCompleted(int totalSteps, String message);
}
