package com.talribex.ui;

import com.talribex.common.AsyncServerConnector;
import com.talribex.common.I18NHelper;
import com.talribex.model.IConnectable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Modal dialog with a progress bar and a Cancel button, shown while a
 * connection attempt is running.
 */
public class AsyncConnectionDialog extends JDialog
{
	/**
	 * Set only when the connection attempt fails; stays null on success and on cancel.
	 */
	private Exception exception = null;

	/**
	 * Cancel button. Closes the dialog on cancel.
	 */
	protected JButton cancelButton;

	/**
	 * Indeterminate progress bar.
	 */
	protected JProgressBar progress;

	/**
	 * Whether the connection succeeded. Cleared when cancelled.
	 */
	private boolean connected = false;

	/**
	 * Set when the user presses Cancel.
	 */
	private volatile boolean cancelled = false;

	private Frame parentFrame;


	/**
	 * Default constructor.
	 *
	 * @param	parent	Frame to be parent of the dialog.
	 */
	public AsyncConnectionDialog(Frame parent)
	{
		this(parent, null);
	}


	/**
	 * Constructor.
	 *
	 * @param	parent	Frame to be parent of the dialog.
	 * @param	conn	The IConnectable trying to connect.
	 */
	public AsyncConnectionDialog(Frame parent, IConnectable conn)
	{
		super(parent, (conn == null)
			? I18NHelper.getUIString("asyncconnectiondialog_title_connecting") //$NON-NLS-1$
			: I18NHelper.getUIString("asyncconnectiondialog_title_connecting_to", conn) //$NON-NLS-1$
			, true);

		try
		{
			this.parentFrame = parent;
			init();
			pack();
			// The size is fixed after pack(), so the packed preferred size is replaced by 280 by
			// 150.
			setSize(new Dimension(280, 150));
			setLocationRelativeTo(parent);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Initialize dialog.
	 */
	protected void init()
	{
		// initialize cancel button. Will let us see if we cancel or not.
		cancelButton = new JButton(I18NHelper.getUIString("adddriverdialog_cancelbutton")); //$NON-NLS-1$
		cancelButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				// Clears connected so a result arriving after cancel cannot show as success.
				cancelled = true;
				connected = false;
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
		constraints.insets = new Insets(2, 2, 2, 2);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		progressPanel.setBorder(BorderFactory.createEtchedBorder());
		progressPanel.add(new JLabel(I18NHelper.getUIString("asyncconnectiondialog_connecting_to_server"), JLabel.CENTER), constraints); //$NON-NLS-1$
		constraints.fill = GridBagConstraints.NONE;
		progressPanel.add(progress, constraints);

		JPanel buttonPanel = new JPanel(new GridBagLayout());
		constraints.fill = GridBagConstraints.NONE;
		buttonPanel.add(cancelButton, constraints);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(progressPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Perform asynchronous connection.
	 */
	public void show(IConnectable temp)
	{
		final AsyncServerConnector conn = new AsyncServerConnector(temp);
		Runnable done = () -> { done(conn); };

		// The attempt may finish before the dialog opens; complete() is checked so an already
		// finished connection never blocks on an undisposed modal dialog.
		conn.connect(done);

		try
		{
			if (!conn.complete())
				super.setVisible(true);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Called when the connection attempt has finished.
	 */
	private void done(AsyncServerConnector conn)
	{
		// failed connect attempt. Keep exception.
		if (conn.failed())
		{
			exception = conn.getException();
			connected = false;
		}
		// connection attempt succeeded.
		else
			connected = !cancelled;
		
		// If we are not showing then we got cancelled.
		if (isShowing())
			dispose();
	}

	/**
	 * Did we connect - and not cancel?
	 *
	 * @return	true if the connection succeeded.
	 */
	public boolean connected()
	{
		return connected;
	}

	/**
	 * Get exception from connection attempt.
	 *
	 * @return	exception.
	 */
	public Exception getException()
	{
		return exception;
	}
}
