/*
 * Runs IConnectable.connect on a new background thread, then posts the caller's callback to the
 * Swing event thread. Any exception is kept so the callback can read failed, getException and
 * complete.
 */
package com.talribex.common;

import com.talribex.model.IConnectable;

import javax.swing.SwingUtilities;

public class AsyncServerConnector implements Runnable {

  private IConnectable server;
  
  private Exception exception = null;
  private boolean running = true;
  
  private Runnable callback;

  public AsyncServerConnector(IConnectable server) {
    this.server = server;
  }

  public void connect(Runnable callback) {
    Thread th = new Thread(this);
    running = true;
    exception = null;
    this.callback = callback;
    th.start();
  }
  
  @Override
  public void run() {
    try {
      if (running) server.connect();
    } catch (Exception ex) {
      ex.printStackTrace();
      this.exception = ex;
    }
    running = false;
    // The callback is posted only after running and exception hold their final values, and it is
    // posted on failure as well as on success.
    SwingUtilities.invokeLater(callback);
  }
  
  public Exception getException() {
    return exception;
  }
  
  public boolean failed() {
    return exception != null;
  }
  
  public boolean complete() {
    return !running;
  }
  
}
