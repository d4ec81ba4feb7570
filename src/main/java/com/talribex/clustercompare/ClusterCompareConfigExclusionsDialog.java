/*
 * Modal dialog that edits the config exclusions text and records whether the user confirmed it.
 * The caller reads isAccepted and getExclusionsCsv after the dialog closes. OK sets the flag,
 * while Cancel, Escape and the window close button leave it false.
 */
package com.talribex.clustercompare;

import com.talribex.common.I18NHelper;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

/**
 * Small dialog for editing the comma-separated list of config exclusions.
 */
public class ClusterCompareConfigExclusionsDialog extends JDialog
{
	private final JTextArea exclusionsArea = new JTextArea(8, 54);
	/**
	 * Stays false unless OK is pressed, because close(true) is its only true path.
	 */
	private boolean accepted;

	public ClusterCompareConfigExclusionsDialog(Window isOwner, String isExclusions)
	{
		super(isOwner, I18NHelper.getUIString("clusterconfig_exclusions_title"), ModalityType.APPLICATION_MODAL);
		// A null list shows as an empty area.
		exclusionsArea.setText(isExclusions == null ? "" : isExclusions);
		init();
		pack();
		setLocationRelativeTo(isOwner);
	}

	public boolean isAccepted()
	{
		return accepted;
	}

	public String getExclusionsCsv()
	{
		return exclusionsArea.getText();
	}

	private void init()
	{
		// Escape cancels on key release wherever focus is in the window.
		getRootPane().registerKeyboardAction(e -> close(false),
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		// Read-only, word-wrapped and transparent, so the help reads like a label above the input.
		JTextArea loHelp = new JTextArea(I18NHelper.getUIString("clusterconfig_exclusions_help"));
		loHelp.setEditable(false);
		loHelp.setLineWrap(true);
		loHelp.setWrapStyleWord(true);
		loHelp.setOpaque(false);
		JPanel loContent = new JPanel(new BorderLayout(4, 6));
		loContent.setBorder(BorderFactory.createEmptyBorder(8, 8, 4, 8));
		loContent.add(loHelp, BorderLayout.NORTH);
		loContent.add(new JScrollPane(exclusionsArea), BorderLayout.CENTER);

		JButton loOk = new JButton(I18NHelper.getUIString("commonui_ok"));
		JButton loCancel = new JButton(I18NHelper.getUIString("commonui_cancel"));
		loOk.addActionListener(e -> close(true));
		loCancel.addActionListener(e -> close(false));
		JPanel loButtons = new JPanel(new FlowLayout(FlowLayout.CENTER, 8, 8));
		loButtons.add(loOk);
		loButtons.add(loCancel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(loContent, BorderLayout.CENTER);
		getContentPane().add(loButtons, BorderLayout.SOUTH);
	}

	/**
	 * Stores the choice before dispose so that isAccepted reports it once the dialog has closed.
	 */
	private void close(boolean isAccepted)
	{
		accepted = isAccepted;
		dispose();
	}
}
