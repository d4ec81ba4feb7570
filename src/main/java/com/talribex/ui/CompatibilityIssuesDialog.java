/*
 * Shows a list of schema compatibility issue texts in a read-only, word-wrapping, monospace text
 * area, with a line of '=' characters between issues. The constructor builds the layout, packs,
 * applies saved dialog settings and validates before it formats the text. This order matters
 * because the separator length depends on the text area's current width.
 */
package com.talribex.ui;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.ui.common.UIUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

public class CompatibilityIssuesDialog extends JDialog {
	private static final String DIALOG_KEY = "schema_compatibility_issues";

	private final JTextArea textArea;

	public CompatibilityIssuesDialog(Window owner, List<String> compatibilityIssues) {
		super(owner, I18NHelper.getUIString("subjectschemapanel_not_compatible_title"), ModalityType.MODELESS);
		textArea = new JTextArea();

		init();
		pack();
		Environment.getEnv().getUserSettings().loadDialog(this, DIALOG_KEY, 0.6, owner,
				new Dimension(700, 400));
		// Lays out the components so the text area has a width by the time the separator is
		// measured.
		validate();

		textArea.setText(formatCompatibilityIssues(compatibilityIssues));
		textArea.setCaretPosition(0);
	}

	private void init() {
		textArea.setEditable(false);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		UIUtils.setMonospaceFont(textArea);

		JButton closeButton = new JButton(I18NHelper.getUIString("commonui_close"));
		closeButton.addActionListener(e -> close());
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
		buttonPanel.add(closeButton);
		getRootPane().registerKeyboardAction(e -> close(),
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}
		});

		JPanel detailsPanel = new JPanel(new BorderLayout());
		detailsPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_details")));
		detailsPanel.add(new JScrollPane(textArea), BorderLayout.CENTER);

		setLayout(new BorderLayout());
		add(detailsPanel, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * The separator is as long as the longest line of any issue, capped at the number of '='
	 * characters that fit across the area. For example, a longest line of 120 with room for 90
	 * gives 90 characters. An empty list gives empty text, and one issue gives no separator.
	 */
	private String formatCompatibilityIssues(List<String> compatibilityIssues) {
		int separatorLength = 0;
		for (String compatibilityIssue : compatibilityIssues) {
			separatorLength = Math.max(separatorLength, longestLineLength(compatibilityIssue));
		}

		String issueSeparator = "=".repeat(Math.min(separatorLength, maxTextAreaSeparatorLength()));
		StringBuilder ret = new StringBuilder();
		for (String compatibilityIssue : compatibilityIssues) {
			// A separator goes only between issues, never before the first one.
			if (ret.length() > 0) {
				ret.append(System.lineSeparator()).append(issueSeparator).append(System.lineSeparator());
			}

			ret.append(compatibilityIssue);
		}

		return ret.toString();
	}

	/**
	 * Counts characters between '\n' breaks and ignores '\r', so CRLF and LF text measure the
	 * same. "ab\r\ncde" gives 3.
	 */
	private int longestLineLength(String value) {
		int ret = 0;
		int currentLineLength = 0;
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\n') {
				ret = Math.max(ret, currentLineLength);
				currentLineLength = 0;
			} else if (c != '\r') {
				currentLineLength++;
			}
		}

		return Math.max(ret, currentLineLength);
	}

	/**
	 * Falls back from the visible width to the component width, then to the dialog width minus 80.
	 * Keeping charWidth at least 1 avoids division by zero, and the result is at least 1.
	 */
	private int maxTextAreaSeparatorLength() {
		int textAreaWidth = textArea.getVisibleRect().width;
		if (textAreaWidth <= 0) {
			textAreaWidth = textArea.getWidth();
		}
		if (textAreaWidth <= 0) {
			textAreaWidth = getWidth() - 80;
		}

		int charWidth = Math.max(1, textArea.getFontMetrics(textArea.getFont()).charWidth('='));
		return Math.max(1, textAreaWidth / charWidth);
	}

	private void close() {
		Environment.getEnv().getUserSettings().saveDialog(DIALOG_KEY, this);
		dispose();
	}
}
