/*
 * Read-only styled text pane that records the SQL console history. Each entry is a timestamped
 * statement in black followed by a result message in green for success or dark red for error.
 * appendSuccess and appendError write the statement through appendStatement, then the message
 * through appendLog. Entries are separated by a blank line, and the caret moves to the end after
 * each insert so the newest text scrolls into view. The styles are created in the constructor
 * because every append uses them.
 */
package com.talribex.ui;

import com.talribex.ui.common.UIUtils;

import java.awt.Color;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ksqlDB SQL console log area.
 */
public class KsqlLogArea extends JTextPane {

    private static final Logger LOG = LoggerFactory.getLogger(KsqlLogArea.class);

    private static final DateTimeFormatter LOG_TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm:ss");

    private static final Color LOG_SUCCESS_COLOR = new Color(0, 100, 0);

    private static final Color LOG_ERROR_COLOR = new Color(150, 0, 0);

    protected Style statementStyle;

    protected Style successStyle;

    protected Style errorStyle;

    public KsqlLogArea() {
        setEditable(false);
        setBackground(Color.white);
        UIUtils.setMonospaceFont(this);

        initStyles();
    }

    public void appendSuccess(String sql, String message) {
        appendStatement(sql);
        appendLog(message, successStyle);
    }

    public void appendError(String sql, String message) {
        appendStatement(sql);
        appendLog(message, errorStyle);
    }

    protected void appendStatement(String sql) {
        StringBuilder message = new StringBuilder();
        // The \R pattern matches any line break, and limit -1 keeps trailing empty parts, so "a\n"
        // gives ["a", ""]. The rebuilt statement therefore ends with a line separator, and every
        // break is normalized to System.lineSeparator.
        String[] lines = sql.split("\\R", -1);

        appendEntrySeparator();
        // Each statement is prefixed with the current time of day as HH:mm:ss followed by "> ".
        message.append(LOG_TIME_FORMAT.format(LocalTime.now())).append("> ");

        if (lines.length == 0) {
            appendLog(message.append(sql).toString(), statementStyle);
            return;
        }

        message.append(lines[0]);
        for (int i = 1; i < lines.length; i++) {
            message.append(System.lineSeparator()).append(lines[i]);
        }
        appendLog(message.toString(), statementStyle);
    }

    protected void appendEntrySeparator() {
        StyledDocument document = getStyledDocument();
        try {
            // No separator is added to an empty document, so the first entry starts at the very
            // top.
            if (document.getLength() > 0) {
                document.insertString(document.getLength(), System.lineSeparator() + System.lineSeparator(), statementStyle);
            }
        } catch (BadLocationException ex) {
            LOG.error("Error appending ksqlDB SQL log separator", ex);
        }
    }

    protected void initStyles() {
        statementStyle = addStyle("statement", null);
        StyleConstants.setForeground(statementStyle, Color.black);

        successStyle = addStyle("success", null);
        StyleConstants.setForeground(successStyle, LOG_SUCCESS_COLOR);

        errorStyle = addStyle("error", null);
        StyleConstants.setForeground(errorStyle, LOG_ERROR_COLOR);
    }

    protected void appendLog(String message, Style style) {
        StyledDocument document = getStyledDocument();
        try {
            // One line separator is inserted when the text does not already end in a newline, so
            // each message starts on its own line. For example, after "SELECT 1", a separator is
            // added before the result. After "a\n", nothing is added.
            if (document.getLength() > 0 && !endsWithNewline(document)) {
                document.insertString(document.getLength(), System.lineSeparator(), statementStyle);
            }
            document.insertString(document.getLength(), message, style);
            setCaretPosition(document.getLength());
        } catch (BadLocationException ex) {
            LOG.error("Error appending ksqlDB SQL log", ex);
        }
    }

    /**
     * Only the last character is examined, so text ending in \r\n counts as ending with a newline.
     */
    protected boolean endsWithNewline(StyledDocument document) throws BadLocationException {
        if (document.getLength() < 1) {
            return false;
        }

        String lastChar = document.getText(document.getLength() - 1, 1);
        return "\n".equals(lastChar) || "\r".equals(lastChar);
    }
}
