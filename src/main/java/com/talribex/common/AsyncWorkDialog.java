/*
 * Modal progress dialog that hands a task to an AsyncWorker and stays open until the worker's
 * completion callback disposes it or the user presses Cancel. The task reports progress through
 * the two stepCompleted methods. These queue label updates on the Swing event thread and return
 * the cancel flag, so a running task can poll whether it should stop. Once show returns, the
 * caller reads completed, getException and wasCancelled to learn the outcome.
 */
package com.talribex.common;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsyncWorkDialog extends JDialog implements ProgressListener {

  private static Logger LOG = LoggerFactory.getLogger(AsyncWorkDialog.class);

  private Exception exc = null;

  protected JButton cancelButton;
  protected JProgressBar progressBar;

  private boolean workCompleted = false;
  private String message;

  private JLabel messageLabel;
  private JLabel currentTaskLabel;

  private int currentStep=0;

  /**
   * Marked volatile because the Cancel handler sets it on the event thread while stepCompleted,
   * which can be called from the task's thread, reads it.
   */
  private volatile boolean cancelPressed = false;
  
  /**
   * When true, Cancel only raises the flag and keeps the dialog open until the task ends through
   * done. When false, Cancel disposes the dialog at once.
   */
  private boolean waitForCancellation = false;

  @Override
  public boolean stepCompleted(final String currentTaskDesc) {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        if(null != currentTaskDesc) {
          currentTaskLabel.setText(currentTaskDesc);
        }
        else {
          currentTaskLabel.setText("");
        }
      }
    });
    return cancelPressed;
  }

  @Override
  public boolean stepCompleted(final int totalSteps, final String currentTaskDesc) {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        // currentStep counts calls and is only touched on the event thread. For example, the third
        // call with totalSteps 4 gives 3 / 4 * 100 = 75 and shows "message [75%]". Calls beyond
        // totalSteps, and a totalSteps of 0 (which yields infinity), are capped at 100.
        double percentage = ++currentStep;
        percentage /= totalSteps;
        percentage *= 100d;
        if(percentage > 100d) percentage=100d;
        messageLabel.setText(message+" ["+((int)percentage)+"%]");
        if(null != currentTaskDesc) {
          currentTaskLabel.setText(currentTaskDesc);
        }
        else {
          currentTaskLabel.setText("");
        }
      }
    });
    return cancelPressed;
  }
  
  public AsyncWorkDialog(JDialog parent, String title,String message) {
    super(parent, title, true);
    try {
      this.message = message;
      init();
      pack();
      // The fixed size replaces whatever size pack computed. pack is still needed so the
      // components are laid out.
      setSize(new Dimension(280,150));
      setLocationRelativeTo(parent);
    }
    catch(Exception ex) {
      // Setup failures are only logged, so the constructor never throws.
      LOG.warn("Error creating work dialog", ex);
    }
  }

  public AsyncWorkDialog(JFrame parent, String title, String message) {
    super(parent, title, true);
    try {
      this.message = message;
      init();
      pack();
      setSize(new Dimension(280,150));
      setLocationRelativeTo(parent);
    }
    catch(Exception ex) {
      LOG.warn("Error creating work dialog", ex);
    }
  }

  protected void init() {

    cancelButton = new JButton(I18NHelper.getUIString("adddriverdialog_cancelbutton"));

    JPanel p = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();

    progressBar = new JProgressBar();
    progressBar.setIndeterminate(true);

    /*
    PROGRESS BAR PANEL
     */
    c.weightx = 1d;
    c.weighty = .01d;
    c.anchor = GridBagConstraints.NORTH;
    c.fill = GridBagConstraints.BOTH;
    c.insets = new Insets(2, 2, 2, 2);
    c.gridwidth = GridBagConstraints.REMAINDER;
    p.setBorder(BorderFactory.createEtchedBorder());

    messageLabel = new JLabel(message, JLabel.CENTER);
    currentTaskLabel = new JLabel("", JLabel.CENTER);
    p.add(messageLabel, c);
    p.add(currentTaskLabel, c);
    // The two label rows stretch across the panel, while the progress bar keeps its preferred
    // size.
    c.fill = GridBagConstraints.NONE;
    p.add(progressBar, c);

    JPanel p1 = new JPanel(new GridBagLayout());
    c.fill = GridBagConstraints.NONE;
    p1.add(cancelButton, c);

    this.getContentPane().setLayout(new BorderLayout());
    this.getContentPane().add(p, BorderLayout.CENTER);
    this.getContentPane().add(p1, BorderLayout.SOUTH);

    cancelButton.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        // Clicks are ignored unless the dialog is visible. Cancelling always leaves workCompleted
        // false.
        if(AsyncWorkDialog.this.isVisible()) {
          cancelPressed = true;
          workCompleted = false;
          if (waitForCancellation) {
            cancelButton.setEnabled(false);
            currentTaskLabel.setText(I18NHelper.getUIString("commonui_operation_cancelled"));
          }
          else {
            AsyncWorkDialog.this.dispose();
          }
            
        }
      }
    });
  }

  public void show(Runnable task) {
    show(task, false);
  }

  public void show(Runnable task, boolean waitForCancellation) {
    this.waitForCancellation = waitForCancellation;
    final AsyncWorker worker = new AsyncWorker(task);
    Runnable callWhenDone = new Runnable() {

      @Override
      public void run() {
        done(worker);
      }

    };
    // The worker starts before the dialog is shown. setVisible on a modal dialog blocks until
    // dispose, so show returns only after done or Cancel closes the dialog.
    worker.work(callWhenDone);
    try {
      // If the worker has already finished, the dialog is not shown at all, since done had nothing
      // on screen to dispose.
      if (!worker.complete()) super.setVisible(true);
    }
    catch(Exception ex) {
      LOG.warn("Exception", ex);
    }
  }

  private void done(AsyncWorker worker) {
    if(worker.failed()) {
      this.exc = worker.getException();
      this.workCompleted = false;
    }
    else {
      // This branch runs only when failed() is false, so workCompleted becomes true.
      this.workCompleted = !worker.failed();
    }
    // The dialog is disposed only if it is on screen, which covers a task that finished before
    // setVisible was reached.
    if(AsyncWorkDialog.this.isShowing()) {
      AsyncWorkDialog.this.dispose();
    }
  }

  public boolean completed() {
    return workCompleted;
  }

  public Exception getException() {
    return exc;
  }
  
  public boolean wasCancelled() {
    return cancelPressed;
  }
}
