package com.talribex.common;

import javax.swing.SwingUtilities;

/**
 * Runs a task on its own daemon thread. complete() turns true as soon as the task has ended, and
 * the optional done callback then runs on the Swing event thread. A failure of the task is kept
 * for failed() and getException() instead of ending the thread with an uncaught error.
 */
public class AsyncWorker {

    private final Runnable task;
    /**
     * Volatile so a thread polling complete() or getException() sees the worker thread's writes.
     */
    private volatile boolean complete = false;
    private volatile Exception exception = null;

    public AsyncWorker(Runnable task) {
        this.task = task;
    }

    /**
     * Starts the task and returns at once. callWhenDone may be null.
     */
    public void work(final Runnable callWhenDone) {
        Thread thread = new Thread(() -> {
            try {
                task.run();
            }
            catch (Exception ex) {
                exception = ex;
            }
            catch (Throwable t) {
                // Errors are wrapped so getException always returns an Exception, whatever the
                // task threw.
                exception = new Exception(t);
            }
            finally {
                // Set before the callback is queued, so the callback always sees complete() true,
                // on failure as well.
                complete = true;
                if (null != callWhenDone) {
                    SwingUtilities.invokeLater(callWhenDone);
                }
            }
        }, "AsyncWorker");
        // A task still running does not keep the program from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    public boolean complete() {
        return complete;
    }

    public boolean failed() {
        return null != exception;
    }

    public Exception getException() {
        return exception;
    }
}
