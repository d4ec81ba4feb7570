/*
 * Collects several messages from a multi-line text area, where each non-blank line becomes one
 * message, and turns them into key and value bytes through the topic's payload serializer. save()
 * must run before getKeys() and getMessages(). It rebuilds both lists, which stay index-aligned,
 * so entry i of each comes from the same line. The side button only runs the callback given to
 * setGenerateSampleCallback, if one is set.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.enums.AddMessageType;
import com.talribex.enums.MultiMessageLineType;
import com.talribex.model.Topic;
import com.talribex.ui.common.UIUtils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
* MultiMessagePanel
*
*/
public class MultiMessagePanel extends JPanel {

    protected JTextArea textArea = new JTextArea();
    /**
     * Both lists are null until save gets past its empty-text check and are replaced on each save;
     * entries are null for a part whose type is null.
     */
    protected List<byte[]> keys;
    protected List<byte[]> messages;

    private Runnable generateSampleCallback;

    /**
     * Class MultiMessagePanel constructor.
     */
    public MultiMessagePanel() {
        super();

        UIUtils.setMonospaceFont(textArea);

        JButton generateSampleButton = new JButton(IconHelper.getSubject());

        generateSampleButton.setToolTipText(I18NHelper.getUIString("add_multiple_messages_dialog_generate_sample")); // NOI18N
        generateSampleButton.setBorderPainted(false);
        generateSampleButton.addActionListener(e -> {
            // Without a callback the button does nothing.
            if (generateSampleCallback != null) {
                generateSampleCallback.run();
            }
        });

        JPanel sidePanel = new JPanel(new GridBagLayout());
        GridBagConstraints sideConstraints = new GridBagConstraints();

        sideConstraints.anchor = GridBagConstraints.NORTH;
        sideConstraints.insets = new Insets(4, 4, 4, 4);
        sidePanel.add(generateSampleButton, sideConstraints);

        setLayout(new BorderLayout());
        add(new JScrollPane(textArea), BorderLayout.CENTER);
        add(sidePanel, BorderLayout.EAST);
    }

    public void setGenerateSampleCallback(Runnable callback) {
        this.generateSampleCallback = callback;
    }


    /**
     * A null keyType or valueType means that part is left out of every line; lineType must be
     * non-null because its keyFirst() is read first.
     */
    public void save(Topic topic, MultiMessageLineType lineType, AddMessageType keyType, AddMessageType valueType, String separator) throws Exception {
        byte[] keyBytes;
        byte[] valBytes;
        int ind;
        String keyStr;
        String valStr;
        byte[] rawKeyBytes;
        byte[] rawValBytes;

        boolean hasKey = keyType != null;
        boolean hasValue = valueType != null;
        boolean hasBoth = hasKey && hasValue;
        boolean keyFirst = lineType.keyFirst();

        String s = textArea.getText();
        // Splits on LF or CRLF line endings.
        String[] lines = s.split("\\r?\\n");

        // Blank text throws before the lists are replaced, so results from an earlier save are
        // kept.
        if (StringUtils.allWhitespace(s)) {
            throw I18NHelper.createException("add_multiple_messages_dialog_no_text"); // NOI18N
        }

        keys = new ArrayList<>();
        messages = new ArrayList<>();

        for (String line : lines) {
            // Blank lines add no entry to either list.
            if (StringUtils.allWhitespace(line)) {
                continue;
            }

            keyStr = null;
            valStr = null;

            if (hasBoth) {
                // Uses the first occurrence. Example with separator ":" and key first: "k1:v:1"
                // gives key "k1" and value "v:1".
                ind = line.indexOf(separator);

                // -1 (separator missing) and 0 (empty leading part) are both rejected, and the
                // offending line goes into the message.
                if (ind < 1) {
                    throw I18NHelper.createException("umessages", "add_multiple_messages_dialog_no_separator_line", line); // NOI18N
                }

                if (keyFirst) {
                    keyStr = line.substring(0, ind);
                    valStr = line.substring(ind + separator.length());
                } else {
                    valStr = line.substring(0, ind);
                    keyStr = line.substring(ind + separator.length());
                }

            } else if (hasKey) {
                keyStr = line;
            } else if (hasValue) {
                valStr = line;
            }

            // Stays null when the line has no key part.
            keyBytes = null;

            if (keyStr != null) {
                rawKeyBytes = keyStr.getBytes(StandardCharsets.UTF_8);
                keyBytes = topic.serializePayload(keyType, true, rawKeyBytes);
            }

            valBytes = null;

            if (valStr != null) {
                rawValBytes = valStr.getBytes(StandardCharsets.UTF_8);
                valBytes = topic.serializePayload(valueType, false, rawValBytes);
            }

            // Both lists grow together for each non-blank line; if an exception is thrown midway,
            // they keep the lines already processed.
            keys.add(keyBytes);
            messages.add(valBytes);
        }
    }

    public List<byte[]> getKeys() {
        return keys;
    }

    public List<byte[]> getMessages() {
        return messages;
    }
}
