package com.talribex.ui;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.ui.common.UIUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
* OAuthTokenTestResultDialog displays the result of an OAuth token test.
* Shows the response code, token type, expiration, and full text response.
*
*/
public class OAuthTokenTestResultDialog extends JDialog {

    private static final String DIALOG_KEY = "oauth_token_test_result"; // NOI18N

    /**
     * Creates a new OAuthTokenTestResultDialog.
     *
     * @param parent     the parent window
     * @param statusCode the HTTP status code
     * @param success    true if the test was successful
     * @param tokenType  the token type
     * @param expiresIn  the expiration time
     * @param details    the full response text
     */
    public OAuthTokenTestResultDialog(Window parent, int statusCode, boolean success, String tokenType, String expiresIn, String details) {
        super(parent, I18NHelper.getUIString("broker_security_panel_oauth_token_result_title"), Dialog.ModalityType.MODELESS); // NOI18N

        init(statusCode, success, tokenType, expiresIn, details);

        pack();
        Environment.getEnv().getUserSettings().loadDialog(this, DIALOG_KEY, 0.7, parent, new Dimension(850, 600));
    }

    /**
     * Formats a JWT (header and payload) in a human-readable format (JSON).
     *
     * @param token the JWT
     * @return the formatted string
     */
    public static String formatJwt(String token) {
        // Any parsing or decoding failure falls back to returning the token unchanged.
        try {
            // The dot is escaped because split takes a regular expression.
            String[] parts = token.split("\\."); // NOI18N

            // Fewer than two parts means no separate header and payload exist, so the text is
            // returned as given.
            if (parts.length < 2) {
                return token;
            }

            JsonObject ret = new JsonObject();
    
            // Header and payload are base64url-decoded and parsed as JSON; the signature is kept
            // as raw text since it is not JSON.
            ret.add("header", new JsonParser().parse(decodeBase64Url(parts[0]))); // NOI18N
            ret.add("payload", new JsonParser().parse(decodeBase64Url(parts[1]))); // NOI18N
    
            if (parts.length > 2) {
                ret.addProperty("signature", parts[2]); // NOI18N
            }

            return StringUtils.formatJson(ret);
        } catch (Exception e) {
            return token;
        }
    }

    private static String decodeBase64Url(String value) {
        // The URL-safe decoder is used because JWT segments use the base64url alphabet.
        return new String(Base64.getUrlDecoder().decode(value), StandardCharsets.UTF_8);
    }


    /**
     * Initializes the dialog components.
     *
     * @param statusCode the HTTP status code
     * @param success    true if the test was successful
     * @param tokenType  the token type
     * @param expiresIn  the expiration time
     * @param details    the full response text
     */
    private void init(int statusCode, boolean success, String tokenType, String expiresIn, String details) {
        JPanel statusPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc1;

        statusPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_status"))); // NOI18N

        gbc1 = new GridBagConstraints();
        gbc1.weightx = 0.0f;
        gbc1.insets = new Insets(4, 4, 4, 4);

        // The response code is always shown; token type and expiry only when the test succeeded.
        addStatusField(statusPanel, gbc1, "commonui_response_code", String.valueOf(statusCode)); // NOI18N

        if (success) {
            addStatusField(statusPanel, gbc1, "commonui_token_type", tokenType); // NOI18N
            addStatusField(statusPanel, gbc1, "commonui_expires_in", expiresIn); // NOI18N
        }

        JTextArea textArea = new JTextArea(details);

        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        UIUtils.setMonospaceFont(textArea);
        // Scrolls to the start of the details instead of the end of the text.
        textArea.setCaretPosition(0);

        JPanel detailsPanel = new JPanel(new BorderLayout());

        detailsPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_details"))); // NOI18N
        detailsPanel.add(new JScrollPane(textArea), BorderLayout.CENTER);

        JButton closeButton = new JButton(I18NHelper.getUIString("commonui_close")); // NOI18N

        closeButton.addActionListener(e -> close());

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));

        buttonPanel.add(closeButton);

        // Escape, on key release, goes through close() so the dialog bounds are saved just as with
        // the button.
        getRootPane().registerKeyboardAction(e -> close(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Closing from the window frame also saves the dialog bounds before disposing.
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close();
            }
        });

        setLayout(new BorderLayout());
        add(statusPanel, BorderLayout.NORTH);
        add(detailsPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }


    /**
     * Adds a status field (label + text field) to the status panel.
     *
     * @param statusPanel the status panel
     * @param gbc         the grid bag constraints to reuse
     * @param labelKey    the label key
     * @param value       the field value
     */
    private void addStatusField(JPanel statusPanel, GridBagConstraints gbc, String labelKey, String value) {
        JTextField textField;

        // The same constraints object is reused: the label ends its cell and the field with
        // REMAINDER ends the row, so each call adds one row.
        gbc.gridwidth = 1;
        gbc.weightx = 0.0f;
        gbc.fill = GridBagConstraints.NONE;
        statusPanel.add(new JLabel(I18NHelper.getUIString(labelKey)), gbc);

        textField = new JTextField(StringUtils.trim(value));
        textField.setEnabled(false);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0f;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        statusPanel.add(textField, gbc);
    }


    /**
     * Closes the dialog.
     */
    private void close() {
        // Settings are saved before dispose so the current size and position are recorded.
        Environment.getEnv().getUserSettings().saveDialog(DIALOG_KEY, this);
        dispose();
    }
}
