/*
 * Shows preview text in a modal dialog centred on its parent. The text sits read-only in a
 * scrollable monospaced area, with a Close button that disposes the dialog.
 */
package com.talribex.generator;

import com.talribex.common.I18NHelper;
import com.talribex.ui.common.UIUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class GenerateDataPreviewDialog extends JDialog
{
	public GenerateDataPreviewDialog(JDialog parent, String previewText)
	{
		super(parent, I18NHelper.getUIString("generatedatadialog_preview"), true);

		JTextArea previewArea = new JTextArea(previewText);
		JButton closeButton = new JButton(I18NHelper.getUIString("commonui_close"));
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));

		UIUtils.setMonospaceFont(previewArea);

		previewArea.setEditable(false);
		// Puts the caret at the start so the scroll pane opens showing the top of the text.
		previewArea.setCaretPosition(0);

		buttonPanel.add(closeButton);

		closeButton.addActionListener(evt -> dispose());

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(previewArea), BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// The size is set before setLocationRelativeTo, so centring uses the final 720 by 520
		// dimensions.
		setSize(new Dimension(720, 520));
		setLocationRelativeTo(parent);
	}
}
