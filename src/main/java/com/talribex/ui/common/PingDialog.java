/*
 * Shows a modal progress dialog while a plain TCP connect to host and port runs through
 * AsyncWorker, then reports the outcome. doPing resolves the host, records the resolved IP text,
 * tries the connect with a 30 second timeout and keeps any exception. ping starts the work, passes
 * dispose as the runnable given to work, and shows the dialog unless done is already set. Callers
 * then read getException, isUserCancel and the message getters, which add the resolved IP as HTML
 * only when the host was given as a name.
 */
package com.talribex.ui.common;

import com.google.common.net.InetAddresses;
import com.talribex.common.AsyncWorker;
import com.talribex.common.I18NHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PingDialog extends JDialog
{
  private static Logger LOG = LoggerFactory.getLogger(PingDialog.class);
  private Exception exception = null;
  protected JButton cancelButton;
  protected JProgressBar progress;
  private boolean done = false;
  private boolean userCancel = false;
  private String host;
  private int port;
  private String resolvedAddress;

  public PingDialog(Frame parent, String host, int port)
  {
    // Passing true makes the dialog modal, so setVisible in ping blocks until dispose is called;
    // the title is host and port joined by a colon.
    super(parent, host+":"+port, true);
    try
    {
      this.host = host;
      this.port = port;
      init();
      pack();
      setSize(new Dimension(280,150));
      setLocationRelativeTo(parent);
    }
    catch(Exception ex)
    {
      LOG.warn("Error creating ping dialog", ex);
    }
  }

  protected void init()
  {
    cancelButton = new JButton(I18NHelper.getUIString("adddriverdialog_cancelbutton"));
    cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent Event)
      {
        // Lets the caller tell a Cancel press apart from a finished attempt, since both end with
        // dispose.
        userCancel = true;
        dispose();
      }
    });

    JPanel progressPanel = new JPanel(new GridBagLayout());
    GridBagConstraints constraints = new GridBagConstraints();
    progress = new JProgressBar();
    progress.setIndeterminate(true);
    constraints.weightx = 1;
    constraints.weighty = 0.01;
    constraints.anchor = GridBagConstraints.NORTH;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.insets = new Insets(2,2,2,2);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    progressPanel.setBorder(BorderFactory.createEtchedBorder());
    progressPanel.add(new JLabel(I18NHelper.getUIString("commonui_pinging"), JLabel.CENTER), constraints);
    constraints.fill = GridBagConstraints.NONE;
    progressPanel.add(progress, constraints);

    JPanel buttonPanel = new JPanel(new GridBagLayout());
    constraints.fill = GridBagConstraints.NONE;
    buttonPanel.add(cancelButton, constraints);

    setLayout(new BorderLayout());
    add(progressPanel, BorderLayout.CENTER);
    add(buttonPanel, BorderLayout.SOUTH);
  }

  private void doPing()
  {
    Socket s = new Socket();

    try
    {
      InetAddress addr = InetAddress.getByName(host);
      // Stored before connecting, so a failed connect can still report the IP the name resolved
      // to; it stays null when resolution itself throws.
      resolvedAddress = addr.getHostAddress();
      SocketAddress sockaddr = new InetSocketAddress(addr, port);

      // This is a 30 second timeout
      s.connect(sockaddr, 30000);
    }
    catch (Exception e)
    {
      // Any failure, such as an unknown host or the timeout, is kept for getException instead of
      // being thrown.
      exception = e;
    }
    finally
    {
      try
      {
        if(null != s)
        {
          s.close();
        }
      }
      catch(Exception e)
      {
      }
    }
    // Set whether or not the connect worked; ping reads it to skip showing the dialog.
    done = true;
  }

  public Exception getException()
  {
    return exception;
  }

  public String getSuccessMessage()
  {
    return addResolvedAddress(I18NHelper.getUIString("addserverconnectiondialog_ping_success"));
  }

  public String getExceptionMessage()
  {
    if (exception == null)
    {
      return "";
    }
    String message = exception.getMessage();
    // A blank message falls back to the class name, so the text is never empty.
    if (message == null || message.trim().length() < 1)
    {
      message = exception.getClass().getName();
    }
    return addResolvedAddress(message);
  }

  public boolean hasVisibleResolvedAddress()
  {
    return shouldShowResolvedAddress();
  }

  public String getResolvedAddress()
  {
    return resolvedAddress;
  }

  private String addResolvedAddress(String message)
  {
    if (shouldShowResolvedAddress())
    {
      // The HTML wrapper lets Swing labels show the break and the centred IP line; both parts are
      // escaped first so their text is not read as markup.
      return "<html><body>"
        + escapeHtml(message)
        + "<br><br><div align=\"center\">"
        + escapeHtml(I18NHelper.getUIString("commonui_ip_address", resolvedAddress))
        + "</div><br></body></html>";
    }
    return message;
  }

  private String escapeHtml(String value)
  {
    // Ampersands are replaced first so the entities added by the later steps are not escaped
    // twice; for example a<b becomes a&lt;b.
    return value.replace("&", "&amp;")
      .replace("<", "&lt;")
      .replace(">", "&gt;")
      .replace("\"", "&quot;");
  }

  private boolean shouldShowResolvedAddress()
  {
    // Hidden when host is already an IP literal, since the resolved text would only repeat it.
    return resolvedAddress != null && !InetAddresses.isInetAddress(host);
  }

  public void ping()
  {
    try
    {
      AsyncWorker worker = new AsyncWorker(new Runnable()
      {
        public void run()
        {
          doPing();
        }
      });
      worker.work(new Runnable()
      {
        public void run()
        {
          dispose();
        }
      });
      if(!done)
        super.setVisible(true);
    }
    catch(Exception ex)
    {
      LOG.warn("Exception",ex);
    }
  }

  public boolean isUserCancel()
  {
    return userCancel;
  }
}
