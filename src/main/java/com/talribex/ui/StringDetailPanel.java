/*
 * Shows one message's bytes in a panel that switches, through a combo box, between plain text,
 * hex, pretty-printed JSON and pretty-printed XML views stacked in a CardLayout. The constructor
 * decodes the bytes to a string once and parses JSON and XML up front into ParseResult objects;
 * their validity decides which toolbar buttons, menu items and status bar are enabled. Find,
 * go-to, caret and selection status and the context menu all branch on the selected type. The hex
 * view hands these to HexDetailPanel, while the plain, JSON and XML views share one
 * JTextComponent-based implementation. The selected type is written back to the Partition on every
 * change, and the last find and go-to inputs are kept in fields so later dialogs and F3 reuse
 * them.
 */
package com.talribex.ui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talribex.common.DecoderAdapter;
import com.talribex.common.FileUtils;
import com.talribex.common.I18NHelper;
import com.talribex.common.XmlFormatter;
import com.talribex.enums.StringType;
import com.talribex.model.Partition;
import com.talribex.ui.common.ConfigurableSyntaxTextArea;
import com.talribex.ui.common.JsonTextArea;
import com.talribex.ui.common.MessageHighlight;
import com.talribex.ui.common.MessageHighlightUtils;
import com.talribex.ui.common.SoloComboBox;
import com.talribex.ui.common.UIUtils;
import com.talribex.ui.common.XmlTextArea;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.JTextComponent;

import org.fife.ui.rsyntaxtextarea.folding.Fold;
import org.fife.ui.rsyntaxtextarea.folding.FoldManager;

public class StringDetailPanel extends JPanel {
    /**
     * Platform menu modifier, used both for the key bindings and for the shortcut text in
     * tooltips. Static fields initialize in textual order, so this one must stay above the
     * shortcut strings, because getMenuShortcutText reads it.
     */
    private static final int MENU_SHORTCUT_MASK = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
    private static final String SHORTCUT_FIND = getMenuShortcutText(KeyEvent.VK_F);
    private static final String SHORTCUT_FIND_NEXT = KeyEvent.getKeyText(KeyEvent.VK_F3);
    private static final String SHORTCUT_GO_TO = getMenuShortcutText(KeyEvent.VK_G);

    protected CardLayout card;
    protected JPanel contentPanel;
    protected JComboBox<StringType> typeCombo;

    protected Partition partition;

    private JTextArea stringPanel;
    private JsonTextArea jsonPanel;
    private XmlTextArea xmlPanel;
    private HexDetailPanel hexPanel;
    private JButton saveBinaryButton;
    private JButton saveCurrentViewButton;
    private JButton findButton;
    private JToggleButton wrapButton;
    private JToggleButton sortJsonKeysButton;
    private JButton goToOffsetButton;
    private JButton hashButton;
    private JLabel pathStatusLabel;
    private JLabel dataTypeLabel;
    private JLabel caretStatusLabel;
    private JLabel selectionStatusLabel;
    private JPanel statusPanel;
    /**
     * Raw byte count of the message, 0 when no bytes were given; shown in the length status next
     * to the decoded character count.
     */
    private final int byteLength;
    private final int lineCount;
    /**
     * Decoded text shared by the plain view, the JSON and XML parses, the length status and
     * updateJsonPanel, which re-parses it whenever key sorting is toggled.
     */
    private final String plainString;
    /**
     * Parse results from construction time; isCurrentViewValid and updatePathStatus read these,
     * not the text currently in the panels.
     */
    private final ParseResult jsonResult;
    private final ParseResult xmlResult;
    /**
     * Bare path last shown in the path status label, without the localized prefix;
     * copyCurrentPathStatus puts exactly this value on the clipboard.
     */
    private String currentPathStatusValue = "";
    /**
     * Find state remembered between dialog openings and reused by F3 and the "find next" menu
     * item.
     */
    private String lastFindText = "";
    private boolean lastFindMatchCase;
    private boolean lastFindWholeWords;
    /**
     * Go-to inputs are remembered separately for line mode and position mode, along with which
     * mode was used last, so the dialog reopens as it was left.
     */
    private String lastGoToLineText = "";
    private String lastGoToPositionText = "";
    private boolean lastGoToLine = true;

    public StringDetailPanel(final Partition partition, final long offset, final byte[] bytes, final MessageDecoder decoder,
                             final Map<String, byte[]> headers, final List<MessageHighlight> highlights) {

        // set first so that the JSON formatting below sees the topic settings
        this.partition = partition;
        // decodeString and the JSON parse both need the partition, which is why it is assigned
        // first.
        this.plainString = decodeString(partition, offset, bytes, decoder, headers);
        this.byteLength = null == bytes ? 0 : bytes.length;
        this.lineCount = countTextLines(plainString);
        // With no bytes, both formatted results are valid empty strings, so the JSON and XML views
        // stay enabled instead of showing a parse error.
        this.jsonResult = null == bytes ? ParseResult.valid("") : getJSON(plainString, false);
        this.xmlResult = null == bytes ? ParseResult.valid("") : getXML(plainString);


        JPanel labelPanel = new JPanel(new GridBagLayout());

        ImageIcon saveIcon = IconHelper.getToolbarSave();

        saveBinaryButton = UIUtils.setQueryPanelButton(new JButton(saveIcon));
        saveBinaryButton.setToolTipText(I18NHelper.getUIString("textviewerpanel_save_undecorated_binary_tooltip"));
        // Saves the raw bytes as received, not the decoded or formatted text; saveCurrentView
        // covers the formatted text.
        saveBinaryButton.addActionListener(e -> MainFrame.getInstance().saveBinary(bytes));

        saveCurrentViewButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getSaveAs()));
        saveCurrentViewButton.setToolTipText(I18NHelper.getUIString("textviewerpanel_save_current_view_tooltip"));
        saveCurrentViewButton.addActionListener(e -> saveCurrentView());

        findButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getFind()));
        findButton.setToolTipText(getTooltip("textviewerpanel_find_prompt", SHORTCUT_FIND));
        findButton.addActionListener(e -> findNext());

        wrapButton = UIUtils.setQueryPanelButton(new JToggleButton(IconHelper.getWrap()));
        wrapButton.setToolTipText(I18NHelper.getUIString("textviewerpanel_wrap_long_lines_tooltip"));
        wrapButton.addActionListener(e -> setLineWrap(wrapButton.isSelected()));

        sortJsonKeysButton = UIUtils.setQueryPanelButton(new JToggleButton(IconHelper.getSort()));
        sortJsonKeysButton.setToolTipText(I18NHelper.getUIString("textviewerpanel_sort_json_keys"));
        // Each toggle re-parses plainString with or without sorting, so switching sorting off
        // restores Gson's order rather than keeping the sorted text.
        sortJsonKeysButton.addActionListener(e -> updateJsonPanel());

        goToOffsetButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getGoTo()));
        goToOffsetButton.setToolTipText(getTooltip("hexviewerpanel_go_to_offset_tooltip", SHORTCUT_GO_TO));
        goToOffsetButton.addActionListener(e -> showGoToDialog());

        hashButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getChecksum()));
        hashButton.setToolTipText(I18NHelper.getUIString("hexviewerpanel_hashes_tooltip"));
        // The lambda reads hexPanel only when clicked, so it is fine that the field is assigned
        // later in this constructor.
        hashButton.addActionListener(e -> hexPanel.showHashes());


        typeCombo = new SoloComboBox<StringType>();
        typeCombo.addItem(StringType.PLAIN);
        typeCombo.addItem(StringType.HEX);
        typeCombo.addItem(StringType.JSON);
        typeCombo.addItem(StringType.XML);



        jsonPanel = new JsonTextArea(jsonResult.getText());
        jsonPanel.setEditable(false);
        // The formatted views get highlights through text matching, while the plain view below,
        // which holds the decoded string unchanged, gets them through applyRanges.
        MessageHighlightUtils.applyTextMatches(jsonPanel, highlights);

        xmlPanel = new XmlTextArea(xmlResult.getText());
        xmlPanel.setEditable(false);
        MessageHighlightUtils.applyTextMatches(xmlPanel, highlights);

        stringPanel = new JTextArea(plainString);
        stringPanel.setEditable(false);
        MessageHighlightUtils.applyRanges(stringPanel, highlights);
        UIUtils.setMonospaceFont(stringPanel);
        // All three text views get the same find and go-to key bindings, caret-driven status
        // updates and context menu, so they behave alike whichever card is shown.
        installKeyboardActions(stringPanel);
        installKeyboardActions(jsonPanel);
        installKeyboardActions(xmlPanel);
        installCaretStatusUpdates(stringPanel);
        installCaretStatusUpdates(jsonPanel);
        installCaretStatusUpdates(xmlPanel);
        installContextMenu(stringPanel);
        installContextMenu(jsonPanel);
        installContextMenu(xmlPanel);


        // Cards are keyed by StringType.toString(); changePanel shows a card by the same key, so
        // the two must stay in step.
        card = new CardLayout(0, 0);
        contentPanel = new JPanel(card);


        hexPanel = new HexDetailPanel(partition == null ? null : partition.getTopic(), bytes, highlights, false);
        // Selection changes in the hex view refresh the toolbar, which is how the hash button
        // follows whether hex bytes are selected.
        hexPanel.setSelectionChangedListener(this::updateToolbarControls);
        // The hex view gets the same rebuilt-on-show menu as the text views; createContextMenu
        // adds the hex-only items when HEX is selected.
        hexPanel.installContextMenu(this::createContextMenu);

        contentPanel.add(new JScrollPane(stringPanel), StringType.PLAIN.toString());
        contentPanel.add(jsonPanel.createScrollPane(), StringType.JSON.toString());
        contentPanel.add(hexPanel, StringType.HEX.toString());
        contentPanel.add(xmlPanel.createScrollPane(), StringType.XML.toString());

        // Widest value the caret and selection labels should expect, used only to size them. For
        // example 1,500 bytes decoding to 1,400 characters gives 1,501; the +1 covers the 1-based
        // positions, since a caret after the last of 1,400 characters is shown as 1,401.
        int maxStatusPosition = Math.max(byteLength, plainString.length()) + 1;
        dataTypeLabel = new JLabel(I18NHelper.getUIString("textviewerpanel_length_status",
                I18NHelper.formatLong(byteLength), I18NHelper.formatLong(plainString.length()), I18NHelper.formatLong(lineCount)));
        pathStatusLabel = new JLabel();
        pathStatusLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        pathStatusLabel.setToolTipText(I18NHelper.getUIString("textviewerpanel_path_status_tooltip"));
        pathStatusLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                copyCurrentPathStatus();
            }
        });

        caretStatusLabel = new JLabel();
        selectionStatusLabel = new JLabel();
        // Each status label is sized once from a worst-case prototype text, so the status bar does
        // not jump in width as the caret moves.
        configureStatusLabel(dataTypeLabel, dataTypeLabel.getText());
        configureStatusLabel(caretStatusLabel, I18NHelper.getUIString("textviewerpanel_caret_status",
                Integer.toString(lineCount), Integer.toString(maxStatusPosition), Integer.toString(maxStatusPosition)));
        configureStatusLabel(selectionStatusLabel, I18NHelper.getUIString("textviewerpanel_selection_status",
                Integer.toString(maxStatusPosition), Integer.toString(maxStatusPosition), Integer.toString(maxStatusPosition)));
        statusPanel = createStatusPanel();


        // Running grid column for the toolbar row; each button takes the next column.
        int i = 0;

        labelPanel.add(saveBinaryButton, new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        labelPanel.add(saveCurrentViewButton, new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        labelPanel.add(findButton, new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        labelPanel.add(wrapButton, new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        labelPanel.add(sortJsonKeysButton, new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        // The larger left inset visually separates the navigation buttons from the save, find and
        // format buttons.
        labelPanel.add(goToOffsetButton, new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 8, 2, 2), 0, 0));
        labelPanel.add(hashButton, new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));


        // Spacer with the only non-trivial weightx, so it takes all spare width and pushes the
        // view-type label and combo box to the right edge.
        labelPanel.add(new JLabel("    "), new GridBagConstraints(i++, 0, 1, 1, 1, 0.3, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        labelPanel.add(new JLabel(I18NHelper.getUIString("textviewerpanel_viewdata")),
                new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        labelPanel.add(typeCombo, new GridBagConstraints(i, 0, 1, 1, 0.01, 0.3, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));


        setLayout(new BorderLayout());
        add(labelPanel, BorderLayout.NORTH);
        add(contentPanel, BorderLayout.CENTER);
        add(statusPanel, BorderLayout.SOUTH);


        // Reopens the view type last chosen for this partition, falling back to PLAIN when there
        // is no partition or nothing is stored.
        StringType stringType = partition == null ? null : partition.getStringType();
        if (null == stringType) {
            stringType = StringType.PLAIN;
        }
        // JComboBox fires action events on setSelectedItem, so the listener is added only
        // afterwards and changePanel is called once here explicitly, to avoid a second run during
        // construction.
        typeCombo.setSelectedItem(stringType);
        changePanel();

        // switch panels on type change
        typeCombo.addActionListener(evt -> changePanel());
    }

    /**
     * Returns "" for null bytes. For the listed decoder types it returns whatever the decoder
     * produces; for any other decoder, including a null one (instanceof is false for null), it
     * decodes the bytes as UTF-8.
     */
    private String decodeString(final Partition partition, final long offset, final byte[] bytes,
                                final MessageDecoder decoder, final Map<String, byte[]> headers) {
        if (null == bytes) return "";
        if (decoder instanceof AvroDecoder) {
            return decoder.decode(partition, offset, bytes, headers);
        } else if (decoder instanceof ProtobufDecoder) {
            return decoder.decode(partition, offset, bytes, headers);
        } else if (decoder instanceof JsonSchemaDecoder) {
            return decoder.decode(partition, offset, bytes, headers);
        } else if (decoder instanceof DecoderAdapter) {
            return decoder.decode(partition, offset, bytes, headers);
        } else if (decoder instanceof StringDecoder) {
            return decoder.decode(partition, offset, bytes, headers);
        } else {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    /**
     * Lays out the status bar: the path label takes all extra width on the left, and the length,
     * caret and selection labels keep their fixed sizes on the right.
     */
    private JPanel createStatusPanel() {
        JPanel statusPanel = new JPanel(new GridBagLayout());
        int i = 0;
        statusPanel.add(pathStatusLabel, new GridBagConstraints(i++, 0, 1, 1, 1, 0.3, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        statusPanel.add(dataTypeLabel, new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 8, 2, 2), 0, 0));
        statusPanel.add(caretStatusLabel, new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 8, 2, 2), 0, 0));
        statusPanel.add(selectionStatusLabel, new GridBagConstraints(i, 0, 1, 1, 0.01, 0.3, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 8, 2, 2), 0, 0));
        return statusPanel;
    }

    /**
     * Temporarily puts the prototype text on the label to measure it, fixes that size as both
     * minimum and preferred, then restores the label's own text, which is empty for all but the
     * length label.
     */
    private void configureStatusLabel(final JLabel label, final String prototypeText) {
        String text = label.getText();
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        label.setText(prototypeText);
        Dimension size = label.getPreferredSize();
        label.setMinimumSize(size);
        label.setPreferredSize(size);
        label.setText(text);
    }

    /**
     * Counts '\n' characters plus one, so "" gives 1 and "a\nb\n" gives 3, because the trailing
     * newline starts an empty last line; a lone '\r' does not count.
     */
    private int countTextLines(final String text) {
        int lines = 1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                lines++;
            }
        }
        return lines;
    }

    /**
     * Returns the XML string in pretty print format.
     *
     * @param s the XML string
     * @return the pretty print string
     */
    protected ParseResult getXML(String s) {
        // Any exception from formatting becomes an invalid result whose text is the localized
        // error with the exception message; that text is what the XML view then displays.
        try {
            return ParseResult.valid(XmlFormatter.prettyFormat(s));
        } catch (Exception ex) {
            return ParseResult.invalid(I18NHelper.getUIString("textviewerpanel_not_valid_xml_details", ex.getMessage()));
        }
    }

    /**
     * Returns a JSON string in pretty print format.
     *
     * @param s the JSON string
     * @return the pretty print string
     */
    protected ParseResult getJSON(String s, final boolean sortKeys) {
        try {
            // serializeNulls keeps members whose value is null in the output instead of dropping
            // them, and pretty printing gives the two-space indent that findJsonPathAtCaret relies
            // on.
            GsonBuilder builder = new GsonBuilder().serializeNulls().setPrettyPrinting();
            // HTML characters stay unescaped unless the topic setting asks for escaping; with no
            // partition, the setting is looked up for a null topic.
            if (false == TopicDisplaySettings.isHtmlEscapeJson(partition == null ? null : partition.getTopic())) {
                builder = builder.disableHtmlEscaping();
            }
            final Gson gson = builder.create();
            // Malformed input throws here and ends up in the catch below, so the JSON view shows
            // the parse error text instead of content.
            JsonElement je = new JsonParser().parse(s);
            if (sortKeys) {
                je = sortJsonElement(je);
            }
            return ParseResult.valid(gson.toJson(je));
        } catch (Exception ex) {
            return ParseResult.invalid(I18NHelper.getUIString("textviewerpanel_not_valid_json_details", ex.getMessage()));
        }
    }

    /**
     * Builds a sorted copy recursively. Null and primitive values are returned as they are, arrays
     * keep their element order with each element sorted inside, and object keys are ordered by
     * String natural order, which is case-sensitive, so "B" comes before "a".
     */
    private JsonElement sortJsonElement(JsonElement element) {
        if (null == element || element.isJsonNull() || element.isJsonPrimitive()) {
            return element;
        } else if (element.isJsonArray()) {
            JsonArray ret = new JsonArray();
            for (JsonElement child : element.getAsJsonArray()) {
                ret.add(sortJsonElement(child));
            }
            return ret;
        } else {
            JsonObject ret = new JsonObject();
            List<Map.Entry<String, JsonElement>> entries = new ArrayList<>(element.getAsJsonObject().entrySet());
            entries.sort(Comparator.comparing(Map.Entry::getKey));
            for (Map.Entry<String, JsonElement> entry : entries) {
                ret.add(entry.getKey(), sortJsonElement(entry.getValue()));
            }
            return ret;
        }
    }

    /**
     * Rebuilds the JSON view from plainString with the current sort setting and puts the caret
     * back at the top, since the previous offset no longer matches the new layout.
     */
    private void updateJsonPanel() {
        ParseResult result = getJSON(plainString, sortJsonKeysButton.isSelected());
        jsonPanel.setText(result.getText());
        jsonPanel.setCaretPosition(0);
    }

    /**
     * PLAIN and HEX are always valid; JSON or XML is valid only when the parse at construction
     * time succeeded.
     */
    private boolean isCurrentViewValid() {
        StringType stringType = (StringType) typeCombo.getSelectedItem();
        return (false == StringType.JSON.equals(stringType) || jsonResult.isValid())
                && (false == StringType.XML.equals(stringType) || xmlResult.isValid());
    }

    /**
     * A null file means the chooser was cancelled. Otherwise the current view's text is written as
     * UTF-8 and either a success dialog or the exception dialog is shown.
     */
    private void saveCurrentView() {
        try {
            File file = MainFrame.getSaveFile(this, new FileNameExtensionFilter(I18NHelper.getUIString("textviewerpanel_current_view_file_description"), "txt"), null, "message_detail_save_dir");
            if (file == null) return;
            FileUtils.writeTextFile(getCurrentViewText(), file, StandardCharsets.UTF_8.name());
            MessageDialog.showMessageDialog(this, "mainframe_file_successfully_saved", "mainframe_file_successfully_saved_title");
        } catch (Exception ex) {
            MessageDialog.showExceptionDialog(this, ex, "mainframe_error_saving_file");
        }
    }

    private String getCurrentViewText() {
        StringType stringType = (StringType) typeCombo.getSelectedItem();
        if (StringType.JSON.equals(stringType)) return jsonPanel.getText();
        if (StringType.XML.equals(stringType)) return xmlPanel.getText();
        // The hex view supplies its own text representation, since it has no JTextComponent here.
        if (StringType.HEX.equals(stringType)) return hexPanel.getCurrentViewText();
        return stringPanel.getText();
    }

    /**
     * Returns null for HEX, so every caller must handle null or branch on HEX first.
     */
    private JTextComponent getCurrentTextComponent() {
        StringType stringType = (StringType) typeCombo.getSelectedItem();
        if (StringType.JSON.equals(stringType)) return jsonPanel;
        if (StringType.XML.equals(stringType)) return xmlPanel;
        if (StringType.PLAIN.equals(stringType)) return stringPanel;
        return null;
    }

    /**
     * Used by the find button and the Ctrl/Cmd-F binding; the actual searching happens through the
     * dialog's callback.
     */
    private void findNext() {
        showFindDialog();
    }

    /**
     * F3 handler. If nothing has been searched yet, the current selection becomes the search text;
     * it then repeats the search with the remembered options and reports when nothing matches.
     */
    private void findNextPrevious() {
        String selectedText = getSelectedFindText();
        if ((lastFindText == null || lastFindText.length() < 1) && selectedText.length() > 0) {
            lastFindText = selectedText;
        }
        if (lastFindText == null || lastFindText.length() < 1) {
            return;
        }
        findNext(new TextFindDialog.Options(lastFindText, lastFindMatchCase, lastFindWholeWords), true);
    }

    /**
     * In the hex view the search goes to findBytes. In text views it searches forward from the
     * caret and wraps around to the start. The result tells the caller whether a match was
     * selected, and the no-match dialog is shown only when showNoMatch is set.
     */
    private boolean findNext(final TextFindDialog.Options options, final boolean showNoMatch) {
        if (StringType.HEX.equals(typeCombo.getSelectedItem())) {
            boolean found = hexPanel.findBytes(options.getText(), options.isMatchCase(), options.isWholeWords());
            if (false == found && showNoMatch) {
                MessageDialog.showMessageDialog(this, "textviewerpanel_no_match", "commonui_search");
            }
            return found;
        }

        JTextComponent textComponent = getCurrentTextComponent();
        if (textComponent == null) {
            return false;
        }

        String content = textComponent.getText();
        // Starting at the later of selection end and caret makes a repeated search continue after
        // the current match instead of finding it again.
        int start = Math.max(textComponent.getSelectionEnd(), textComponent.getCaretPosition());
        int index = indexOf(content, options.getText(), start, content.length(), options.isMatchCase(), options.isWholeWords());
        // Wraps by searching from offset 0 up to the old start. For content "abcabc" with "abc"
        // selected at 3 to 6, the first pass from 6 finds nothing and the second pass finds 0.
        if (index < 0 && start > 0) {
            index = indexOf(content, options.getText(), 0, start, options.isMatchCase(), options.isWholeWords());
        }
        if (index < 0) {
            if (showNoMatch) {
                MessageDialog.showMessageDialog(this, "textviewerpanel_no_match", "commonui_search");
            }
            return false;
        }

        // Order matters: unfold any closed fold covering the match, select it, scroll now, and
        // scroll once more after pending layout, because unfolding can move the match after the
        // first scroll.
        textComponent.requestFocusInWindow();
        final int targetIndex = index;
        revealTextPosition(textComponent, index);
        textComponent.select(index, index + options.getText().length());
        scrollTextPositionToVisible(textComponent, index);
        SwingUtilities.invokeLater(() -> scrollTextPositionToVisible(textComponent, targetIndex));
        return true;
    }

    /**
     * The dialog prefills the selection or else the last search and runs searches through its
     * callback while open. Its returned options are stored only when it is not cancelled, which it
     * signals with null.
     */
    private void showFindDialog() {
        String selectedText = getSelectedFindText();
        TextFindDialog dialog = new TextFindDialog(this, I18NHelper.getUIString("textviewerpanel_find_prompt"),
                selectedText.length() > 0 ? selectedText : lastFindText, lastFindMatchCase, lastFindWholeWords,
                findOptions -> findNext(findOptions, true));
        TextFindDialog.Options options = dialog.showDialog();
        if (options == null) {
            return;
        }
        lastFindText = options.getText();
        lastFindMatchCase = options.isMatchCase();
        lastFindWholeWords = options.isWholeWords();
    }

    /**
     * Returns "" for the hex view or when nothing is selected, so callers only need to check the
     * length.
     */
    private String getSelectedFindText() {
        JTextComponent textComponent = getCurrentTextComponent();
        if (textComponent == null) {
            return "";
        }
        String selectedText = textComponent.getSelectedText();
        return selectedText == null ? "" : selectedText;
    }

    private String getTooltip(final String key, final String shortcut) {
        return I18NHelper.getUIString(key) + " (" + shortcut + ")";
    }


    /**
     * Bindings apply only while the view itself has focus and reuse the same handlers as the
     * toolbar buttons.
     */
    private void installKeyboardActions(final JComponent component) {
        component.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_F, MENU_SHORTCUT_MASK), "findCurrentView");
        component.getActionMap().put("findCurrentView", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                findNext();
            }
        });
        component.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), "findNextPrevious");
        component.getActionMap().put("findNextPrevious", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                findNextPrevious();
            }
        });
        component.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_G, MENU_SHORTCUT_MASK), "goToOffset");
        component.getActionMap().put("goToOffset", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                showGoToDialog();
            }
        });
    }

    private void installCaretStatusUpdates(final JTextComponent textComponent) {
        textComponent.addCaretListener((CaretEvent e) -> updateCaretStatus());
    }

    /**
     * Returns early while any label is still unassigned, because the caret listeners are installed
     * in the constructor before the labels are created.
     */
    private void updateCaretStatus() {
        if (caretStatusLabel == null || selectionStatusLabel == null || pathStatusLabel == null) {
            return;
        }
        int[] location = getCurrentCaretLocation();
        // A null location comes from the text branch only when no text component is selected; all
        // three labels are then cleared together.
        if (location == null) {
            pathStatusLabel.setText("");
            caretStatusLabel.setText("");
            selectionStatusLabel.setText("");
            return;
        }
        updatePathStatus();
        caretStatusLabel.setText(I18NHelper.getUIString("textviewerpanel_caret_status",
                Integer.toString(location[0]), Integer.toString(location[1]), Integer.toString(location[2])));
        updateSelectionStatus();
    }

    /**
     * Only valid JSON and XML views have a path; every other case clears both the label and the
     * stored value so a click copies nothing.
     */
    private void updatePathStatus() {
        StringType stringType = (StringType) typeCombo.getSelectedItem();
        String path = null;
        String key = null;

        if (StringType.JSON.equals(stringType) && jsonResult.isValid()) {
            path = findJsonPathAtCaret(jsonPanel);
            key = "textviewerpanel_jsonpath_status";
        } else if (StringType.XML.equals(stringType) && xmlResult.isValid()) {
            path = findXPathAtCaret(xmlPanel);
            key = "textviewerpanel_xpath_status";
        }

        if (path == null || key == null) {
            currentPathStatusValue = "";
            pathStatusLabel.setText("");
            return;
        }

        currentPathStatusValue = path;
        pathStatusLabel.setText(I18NHelper.getUIString(key, path));
    }

    /**
     * Copies the bare path, not the localized label text, and does nothing when no path is shown.
     */
    private void copyCurrentPathStatus() {
        if (currentPathStatusValue == null || currentPathStatusValue.length() < 1) {
            return;
        }
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(currentPathStatusValue), null);
        MessageDialog.showMessageDialog(this, "textviewerpanel_copied_to_clipboard_value", "commonui_success", currentPathStatusValue);
    }

    /**
     * Shows "Cmd" when the platform menu mask includes META and "Ctrl" otherwise, for example
     * "Ctrl-F".
     */
    private static String getMenuShortcutText(final int keyCode) {
        String modifier = (MENU_SHORTCUT_MASK & ActionEvent.META_MASK) != 0 ? "Cmd" : "Ctrl";
        return modifier + "-" + KeyEvent.getKeyText(keyCode);
    }

    private void updateSelectionStatus() {
        int[] selection = getCurrentSelectionLocation();
        if (selection == null) {
            selectionStatusLabel.setText("");
            return;
        }
        selectionStatusLabel.setText(I18NHelper.getUIString("textviewerpanel_selection_status",
                Integer.toString(selection[0]), Integer.toString(selection[1]), Integer.toString(selection[2])));
    }

    /**
     * For text views the result is {line, column, position}, all 1-based.
     */
    private int[] getCurrentCaretLocation() {
        if (StringType.HEX.equals(typeCombo.getSelectedItem())) {
            return hexPanel.getCaretLocation();
        }
        JTextComponent textComponent = getCurrentTextComponent();
        if (textComponent == null) {
            return null;
        }
        return getCaretLocation(textComponent);
    }

    private int[] getCurrentSelectionLocation() {
        if (StringType.HEX.equals(typeCombo.getSelectedItem())) {
            return hexPanel.getSelectionLocation();
        }
        JTextComponent textComponent = getCurrentTextComponent();
        if (textComponent == null) {
            return null;
        }
        return getSelectionLocation(textComponent);
    }

    /**
     * Walks the text up to the caret, clamped to the text length, counting lines and columns from
     * 1. For "ab\ncd" with the caret at 4 the walk passes a, b, '\n' and c, giving {2, 2, 5}.
     */
    private int[] getCaretLocation(final JTextComponent textComponent) {
        String text = textComponent.getText();
        int position = Math.min(textComponent.getCaretPosition(), text.length());
        int line = 1;
        int column = 1;
        for (int i = 0; i < position; i++) {
            if (text.charAt(i) == '\n') {
                line++;
                column = 1;
            } else {
                column++;
            }
        }
        return new int[]{line, column, position + 1};
    }

    /**
     * Normalizes the selection so start never exceeds end and returns null when it is empty.
     * Otherwise it returns the 1-based first character, the 1-based last character and the length;
     * selecting offsets 2 to 5 gives {3, 5, 3}.
     */
    private int[] getSelectionLocation(final JTextComponent textComponent) {
        int start = Math.min(textComponent.getSelectionStart(), textComponent.getSelectionEnd());
        int end = Math.max(textComponent.getSelectionStart(), textComponent.getSelectionEnd());
        if (start == end) {
            return null;
        }
        return new int[]{start + 1, end, end - start};
    }

    /**
     * The hex view has its own offset dialog; text views use the shared line or position dialog.
     */
    private void showGoToDialog() {
        if (StringType.HEX.equals(typeCombo.getSelectedItem())) {
            hexPanel.showGoToOffsetDialog();
            return;
        }
        JTextComponent textComponent = getCurrentTextComponent();
        if (textComponent == null) {
            return;
        }
        showTextGoToDialog(textComponent);
    }

    /**
     * The label provider feeds the dialog current and maximum values for whichever mode is active,
     * and the callback navigates while the dialog is open. Inputs are remembered only when it
     * closes with a result, and only for the mode used.
     */
    private void showTextGoToDialog(final JTextComponent textComponent) {
        GoToDialog dialog = new GoToDialog(this, I18NHelper.getUIString("textviewerpanel_position"),
                lastGoToLine, lastGoToLineText, lastGoToPositionText,
                new GoToDialog.LabelProvider() {
                    @Override
                    public String getCurrentLabel(boolean line) {
                        return I18NHelper.getUIString(line ? "hexviewerpanel_current_line" : "hexviewerpanel_current_position");
                    }

                    @Override
                    public String getCurrentValue(boolean line) {
                        // The current line is 1-based but the current position is the raw 0-based
                        // caret offset, matching goToPosition, which accepts 0 through the text
                        // length.
                        return I18NHelper.formatLong(line ? getCurrentTextLine(textComponent) : textComponent.getCaretPosition());
                    }

                    @Override
                    public String getTargetLabel(boolean line) {
                        return I18NHelper.getUIString(line ? "hexviewerpanel_go_to_line" : "hexviewerpanel_go_to_position");
                    }

                    @Override
                    public String getMaxLabel(boolean line) {
                        return I18NHelper.getUIString(line ? "hexviewerpanel_max_line" : "hexviewerpanel_max_position");
                    }

                    @Override
                    public String getMaxValue(boolean line) {
                        return I18NHelper.formatLong(line ? getMaxTextLine(textComponent) : textComponent.getText().length());
                    }
                },
                options -> options.isLine() ? goToLine(textComponent, options.getValue()) : goToPosition(textComponent, options.getValue()));
        GoToDialog.Options options = dialog.showDialog();
        if (options == null) {
            return;
        }
        lastGoToLine = options.isLine();
        if (options.isLine()) {
            lastGoToLineText = options.getValue();
        } else {
            lastGoToPositionText = options.getValue();
        }
    }

    /**
     * Converts the 0-based caret line to 1-based and falls back to 1 if that lookup throws.
     */
    private int getCurrentTextLine(final JTextComponent textComponent) {
        try {
            return getLineNumberAtCaret(textComponent) + 1;
        } catch (Exception ex) {
            return 1;
        }
    }

    /**
     * Counted on the component's own text, which for JSON and XML is the formatted text and so can
     * differ from lineCount, which counts the decoded text.
     */
    private int getMaxTextLine(final JTextComponent textComponent) {
        String text = textComponent.getText();
        int lines = 1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                lines++;
            }
        }
        return lines;
    }

    /**
     * A line outside 1 to the maximum line count throws the same NumberFormatException as
     * unparsable input, so both cases end in one error message; a text of 3 lines rejects "4". The
     * boolean result tells the dialog whether the jump worked.
     */
    private boolean goToLine(final JTextComponent textComponent, final String value) {
        try {
            int line = Integer.parseInt(value.trim());
            if (line < 1 || line > getMaxTextLine(textComponent)) {
                throw new NumberFormatException();
            }
            int offset = getOffsetForLine(textComponent.getText(), line);
            textComponent.requestFocusInWindow();
            goToTextPosition(textComponent, offset);
            return true;
        } catch (Exception ex) {
            MessageDialog.showMessageDialog(this, "hexviewerpanel_invalid_line", "commonui_error");
            return false;
        }
    }

    /**
     * Accepts 0 through the text length inclusive, where the length places the caret after the
     * last character.
     */
    private boolean goToPosition(final JTextComponent textComponent, final String value) {
        try {
            int position = Integer.parseInt(value.trim());
            if (position < 0 || position > textComponent.getText().length()) {
                throw new NumberFormatException();
            }
            textComponent.requestFocusInWindow();
            goToTextPosition(textComponent, position);
            return true;
        } catch (Exception ex) {
            MessageDialog.showMessageDialog(this, "textviewerpanel_invalid_position", "commonui_error");
            return false;
        }
    }

    /**
     * Same order as in findNext: unfold, move the caret, scroll now and scroll again after pending
     * layout.
     */
    private void goToTextPosition(final JTextComponent textComponent, final int position) throws Exception {
        revealTextPosition(textComponent, position);
        textComponent.setCaretPosition(position);
        scrollTextPositionToVisible(textComponent, position);
        SwingUtilities.invokeLater(() -> scrollTextPositionToVisible(textComponent, position));
    }

    /**
     * Only syntax text areas with code folding enabled can hide text inside a fold; for the plain
     * JTextArea this does nothing.
     */
    private void revealTextPosition(final JTextComponent textComponent, final int position) {
        if (textComponent instanceof ConfigurableSyntaxTextArea) {
            FoldManager foldManager = ((ConfigurableSyntaxTextArea) textComponent).getFoldManager();
            if (foldManager != null && foldManager.isCodeFoldingSupportedAndEnabled()) {
                foldManager.ensureOffsetNotInClosedFold(position);
            }
        }
    }

    /**
     * modelToView can throw or return null, for example before the component is laid out;
     * scrolling is then skipped and the invokeLater retry gets another chance.
     */
    private void scrollTextPositionToVisible(final JTextComponent textComponent, final int position) {
        try {
            Rectangle rect = textComponent.modelToView(position);
            if (rect != null) {
                textComponent.scrollRectToVisible(rect);
            }
        } catch (Exception ex) {
            // ignore
        }
    }

    private int getOffsetForLine(final String text, final int targetLine) {
        int line = 1;
        if (targetLine <= 1) {
            return 0;
        }
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                line++;
                if (line == targetLine) {
                    return i + 1;
                }
            }
        }
        return text.length();
    }

    /**
     * Syntax text areas take the menu through their own setPopupMenu; the plain text area uses the
     * standard component popup.
     */
    private void installContextMenu(final JComponent component) {
        final JPopupMenu popup = createDynamicContextMenu(this::createContextMenu);
        if (component instanceof ConfigurableSyntaxTextArea) {
            ((ConfigurableSyntaxTextArea) component).setPopupMenu(popup);
        } else {
            component.setComponentPopupMenu(popup);
        }
    }

    /**
     * Rebuilds its items from a new menu on every show, so enabled and checked states match the
     * current view and toggles. Items are moved across, since adding a Swing component takes it
     * from its old parent, and an empty menu is not shown.
     */
    private JPopupMenu createDynamicContextMenu(final Supplier<JPopupMenu> popupSupplier) {
        return new JPopupMenu() {
            @Override
            public void show(Component invoker, int x, int y) {
                removeAll();
                JPopupMenu popup = popupSupplier.get();
                for (Component component : popup.getComponents()) {
                    add(component);
                }
                if (getComponentCount() > 0) {
                    super.show(invoker, x, y);
                }
            }
        };
    }

    /**
     * Mirrors the toolbar. Enabled states are copied from the buttons and most actions call
     * doClick, so the menu runs exactly the buttons' listeners and cannot drift from them.
     */
    private JPopupMenu createContextMenu() {
        StringType stringType = (StringType) typeCombo.getSelectedItem();
        boolean json = StringType.JSON.equals(stringType);
        boolean xml = StringType.XML.equals(stringType);
        boolean hex = StringType.HEX.equals(stringType);

        JPopupMenu popup = new JPopupMenu();

        popup.add(createMenuItem("textviewerpanel_save_undecorated_binary_tooltip", IconHelper.getToolbarSave(), null, saveBinaryButton.isEnabled(), () -> saveBinaryButton.doClick()));
        popup.add(createMenuItem("textviewerpanel_save_current_view_tooltip", IconHelper.getSaveAs(), null, saveCurrentViewButton.isEnabled(), () -> saveCurrentViewButton.doClick()));
        popup.addSeparator();

        popup.add(createMenuItem("textviewerpanel_find_prompt", IconHelper.getFind(), SHORTCUT_FIND, findButton.isEnabled(), () -> findButton.doClick()));
        // "Find next" is enabled only once a search text is remembered, because F3 does nothing
        // without one unless text is selected.
        popup.add(createMenuItem("textviewerpanel_find_next_tooltip", IconHelper.getFind(), SHORTCUT_FIND_NEXT, findButton.isEnabled() && hasLastFindText(), () -> findNextPrevious()));
        if (false == hex) {
            // Line wrap is left out for hex, just as the wrap button is hidden there.
            popup.add(createCheckBoxMenuItem("textviewerpanel_line_wrap", IconHelper.getWrap(), wrapButton.isSelected(), wrapButton.isEnabled(), () -> wrapButton.doClick()));
        }
        popup.add(createMenuItem("hexviewerpanel_go_to_offset_tooltip", IconHelper.getGoTo(), SHORTCUT_GO_TO, goToOffsetButton.isEnabled(), () -> goToOffsetButton.doClick()));

        if (json) {
            popup.addSeparator();
            popup.add(createCheckBoxMenuItem("textviewerpanel_sort_json_keys", IconHelper.getSort(), sortJsonKeysButton.isSelected(), sortJsonKeysButton.isEnabled(), () -> sortJsonKeysButton.doClick()));
            addFoldingMenuItems(popup, jsonPanel);
        }

        if (xml) {
            popup.addSeparator();
            addFoldingMenuItems(popup, xmlPanel);
        }

        if (hex) {
            popup.addSeparator();
            // These hex-only toggles call the hex panel directly, since no toolbar button exists
            // for them.
            popup.add(createCheckBoxMenuItem("hexviewerpanel_toggle_offset_column", null, hexPanel.isOffsetColumnVisible(), true,
                    () -> hexPanel.setOffsetColumnVisible(false == hexPanel.isOffsetColumnVisible())));
            popup.add(createCheckBoxMenuItem("hexviewerpanel_toggle_sync_vertical_scrolling", null, hexPanel.isSyncVerticalScrolling(), true,
                    () -> hexPanel.setSyncVerticalScrolling(false == hexPanel.isSyncVerticalScrolling())));
            popup.add(createMenuItem("hexviewerpanel_hashes_tooltip", IconHelper.getChecksum(), null, hashButton.isEnabled(), () -> hashButton.doClick()));
        }

        return popup;
    }

    private boolean hasLastFindText() {
        return lastFindText != null && lastFindText.length() > 0;
    }

    /**
     * All six folding actions are disabled when the JSON or XML parse failed, because the view
     * then holds only the error text.
     */
    private void addFoldingMenuItems(final JPopupMenu popup, final ConfigurableSyntaxTextArea textArea) {
        addSeparatorIfNeeded(popup);
        popup.add(createMenuItem("textviewerpanel_collapse_all", IconHelper.getCollapseAll(), null, isCurrentViewValid(),
                () -> setAllFoldsCollapsed(textArea, true)));
        popup.add(createMenuItem("textviewerpanel_uncollapse_all", IconHelper.getExpandAll(), null, isCurrentViewValid(),
                () -> setAllFoldsCollapsed(textArea, false)));
        popup.add(createMenuItem("textviewerpanel_collapse_current_level", IconHelper.getCollapseAll(), null, isCurrentViewValid(),
                () -> setCurrentLevelFoldsCollapsed(textArea, true)));
        popup.add(createMenuItem("textviewerpanel_uncollapse_current_level", IconHelper.getExpandAll(), null, isCurrentViewValid(),
                () -> setCurrentLevelFoldsCollapsed(textArea, false)));
        popup.add(createMenuItem("textviewerpanel_collapse_children", IconHelper.getCollapseAll(), null, isCurrentViewValid(),
                () -> setChildFoldsCollapsed(textArea, true)));
        popup.add(createMenuItem("textviewerpanel_uncollapse_children", IconHelper.getExpandAll(), null, isCurrentViewValid(),
                () -> setChildFoldsCollapsed(textArea, false)));
    }

    /**
     * Adds a separator unless the menu is empty or already ends with one. In the XML branch a
     * separator was just added, so none is added twice; in the JSON branch the sort item comes
     * last, so one is added.
     */
    private void addSeparatorIfNeeded(final JPopupMenu popup) {
        int count = popup.getComponentCount();
        if (count < 1 || false == popup.getComponent(count - 1) instanceof JSeparator) {
            popup.addSeparator();
        }
    }

    /**
     * Reparses first so the fold tree matches the text as shown, for example after sorting rebuilt
     * the JSON, then applies the state to every top-level fold and all of its descendants.
     */
    private void setAllFoldsCollapsed(final ConfigurableSyntaxTextArea textArea, final boolean collapsed) {
        FoldManager foldManager = textArea.getFoldManager();
        if (foldManager == null || false == foldManager.isCodeFoldingSupportedAndEnabled()) {
            return;
        }
        foldManager.reparse();
        for (int i = 0; i < foldManager.getFoldCount(); i++) {
            setFoldTreeCollapsed(foldManager.getFold(i), collapsed);
        }
        textArea.repaint();
    }

    /**
     * Expanding goes parent first, collapsing goes children first; either way each fold changes
     * state while its parent is still open.
     */
    private void setFoldTreeCollapsed(final Fold fold, final boolean collapsed) {
        if (fold == null) {
            return;
        }
        if (false == collapsed) {
            fold.setCollapsed(false);
        }
        for (int i = 0; i < fold.getChildCount(); i++) {
            setFoldTreeCollapsed(fold.getChild(i), collapsed);
        }
        if (collapsed) {
            fold.setCollapsed(true);
        }
    }

    /**
     * Changes only the siblings of the innermost fold at the caret, not their descendants; with no
     * fold at the caret, or a top-level one, all top-level folds are changed.
     */
    private void setCurrentLevelFoldsCollapsed(final ConfigurableSyntaxTextArea textArea, final boolean collapsed) {
        FoldManager foldManager = textArea.getFoldManager();
        if (foldManager == null || false == foldManager.isCodeFoldingSupportedAndEnabled()) {
            return;
        }
        foldManager.reparse();
        Fold currentFold = findCurrentFold(textArea);
        Fold parent = currentFold == null ? null : currentFold.getParent();
        if (parent == null) {
            for (int i = 0; i < foldManager.getFoldCount(); i++) {
                foldManager.getFold(i).setCollapsed(collapsed);
            }
        } else {
            for (int i = 0; i < parent.getChildCount(); i++) {
                parent.getChild(i).setCollapsed(collapsed);
            }
        }
        textArea.repaint();
    }

    /**
     * Applies the state to every subtree under the innermost fold at the caret and does nothing
     * when the caret is in no fold.
     */
    private void setChildFoldsCollapsed(final ConfigurableSyntaxTextArea textArea, final boolean collapsed) {
        FoldManager foldManager = textArea.getFoldManager();
        if (foldManager == null || false == foldManager.isCodeFoldingSupportedAndEnabled()) {
            return;
        }
        foldManager.reparse();
        Fold currentFold = findCurrentFold(textArea);
        if (currentFold == null) {
            return;
        }
        for (int i = 0; i < currentFold.getChildCount(); i++) {
            setFoldTreeCollapsed(currentFold.getChild(i), collapsed);
        }
        textArea.repaint();
    }

    /**
     * Maps the caret to its line and returns the innermost fold under the first top-level fold
     * that contains or starts on that line; any failure yields null.
     */
    private Fold findCurrentFold(final ConfigurableSyntaxTextArea textArea) {
        try {
            int line = textArea.getLineOfOffset(textArea.getCaretPosition());
            FoldManager foldManager = textArea.getFoldManager();
            for (int i = 0; i < foldManager.getFoldCount(); i++) {
                Fold fold = findDeepestFoldForLine(foldManager.getFold(i), line);
                if (fold != null) {
                    return fold;
                }
            }
        } catch (Exception ex) {
            // ignore
        }
        return null;
    }

    /**
     * Depth-first: a child that also covers the line wins over its parent, so the innermost fold
     * is returned.
     */
    private Fold findDeepestFoldForLine(final Fold fold, final int line) {
        if (fold == null || false == fold.containsOrStartsOnLine(line)) {
            return null;
        }
        for (int i = 0; i < fold.getChildCount(); i++) {
            Fold child = findDeepestFoldForLine(fold.getChild(i), line);
            if (child != null) {
                return child;
            }
        }
        return fold;
    }

    /**
     * Shorthand for an always-enabled item with no shortcut text.
     */
    private JMenuItem createMenuItem(final String labelKey, final ImageIcon icon, final Runnable action) {
        return createMenuItem(labelKey, icon, null, true, action);
    }

    private JMenuItem createMenuItem(final String labelKey, final ImageIcon icon, final String shortcut,
                                     final boolean enabled, final Runnable action) {
        JMenuItem item = new JMenuItem(getMenuLabel(labelKey, shortcut), icon);
        item.addActionListener(e -> action.run());
        item.setEnabled(enabled);
        return item;
    }

    /**
     * Shorthand for an always-enabled checkbox item.
     */
    private JMenuItem createCheckBoxMenuItem(final String labelKey, final ImageIcon icon, final boolean selected,
                                             final Runnable action) {
        return createCheckBoxMenuItem(labelKey, icon, selected, true, action);
    }

    private JMenuItem createCheckBoxMenuItem(final String labelKey, final ImageIcon icon, final boolean selected,
                                             final boolean enabled, final Runnable action) {
        JCheckBoxMenuItem item = new JCheckBoxMenuItem(I18NHelper.getUIString(labelKey), icon, selected);
        item.addActionListener(e -> action.run());
        item.setEnabled(enabled);
        return item;
    }

    /**
     * Appends the shortcut in parentheses, for example "Find (Ctrl-F)", or returns just the
     * localized label when there is no shortcut.
     */
    private String getMenuLabel(final String labelKey, final String shortcut) {
        String label = I18NHelper.getUIString(labelKey);
        if (shortcut == null) {
            return label;
        }
        return label + " (" + shortcut + ")";
    }

    /**
     * Returns the first match that starts at or after start and ends at or before end, or -1.
     * Matching ignores case by lowercasing both strings, and word boundaries are checked on the
     * original content. For "cat catalog cat" with "cat" as a whole word from 1, it finds 4,
     * rejects it because 'a' follows, and returns 12.
     */
    private int indexOf(final String content, final String text, final int start, final int end,
                        final boolean matchCase, final boolean wholeWords) {
        String searchableContent = matchCase ? content : content.toLowerCase();
        String searchableText = matchCase ? text : text.toLowerCase();
        int maxEnd = Math.min(content.length(), Math.max(0, end));
        int index = searchableContent.indexOf(searchableText, Math.max(0, start));
        while (index >= 0 && index + text.length() <= maxEnd) {
            if (false == wholeWords || isWholeWord(content, index, index + text.length())) {
                return index;
            }
            // After a match is rejected, the search skips its whole length. The Math.max keeps an
            // empty search text from looping forever at the same index.
            index = searchableContent.indexOf(searchableText, index + Math.max(1, text.length()));
        }
        return -1;
    }

    /**
     * Both ends must border a non-word character or the edge of the text.
     */
    private boolean isWholeWord(final String content, final int start, final int end) {
        return (start <= 0 || false == isWordChar(content.charAt(start - 1)))
                && (end >= content.length() || false == isWordChar(content.charAt(end)));
    }

    /**
     * Letters, digits and underscore count as word characters; anything else is a boundary.
     */
    private boolean isWordChar(final char value) {
        return Character.isLetterOrDigit(value) || value == '_';
    }

    /**
     * Applied to all three text views at once, so switching views keeps the wrap state the toggle
     * shows.
     */
    private void setLineWrap(final boolean lineWrap) {
        stringPanel.setLineWrap(lineWrap);
        stringPanel.setWrapStyleWord(lineWrap);
        jsonPanel.setLineWrap(lineWrap);
        jsonPanel.setWrapStyleWord(lineWrap);
        xmlPanel.setLineWrap(lineWrap);
        xmlPanel.setWrapStyleWord(lineWrap);
    }

    /**
     * Guesses the JSON path from the pretty-printed lines and relies on Gson's two-space indent.
     * For each indent level up to the caret line's, it takes the nearest "key": line at that exact
     * indent, searching upward. With the caret on "    \"b\": 1" under "  \"a\": {", levels 2 and
     * 4 give $.a.b. Array indices never appear, because only property lines match.
     */
    private String findJsonPathAtCaret(final JTextComponent textComponent) {
        try {
            int caretLine = getLineNumberAtCaret(textComponent);
            String[] lines = textComponent.getText().split("\\R", -1);
            List<String> properties = new ArrayList<String>();
            Pattern propertyPattern = Pattern.compile("^(\\s*)\"((?:\\\\.|[^\"])*)\"\\s*:");
            Matcher targetMatcher = caretLine < lines.length ? propertyPattern.matcher(lines[caretLine]) : null;
            // When the caret line holds no key, for example a closing brace, its leading spaces
            // set the depth, so the path lists the enclosing properties.
            int targetIndent = targetMatcher != null && targetMatcher.find() ? targetMatcher.group(1).length() : leadingSpaces(lines[caretLine]);
            for (int level = 0; level <= targetIndent; level += 2) {
                for (int i = caretLine; i >= 0; i--) {
                    Matcher matcher = propertyPattern.matcher(lines[i]);
                    if (matcher.find() && matcher.group(1).length() == level) {
                        properties.add(unescapeJsonString(matcher.group(2)));
                        break;
                    }
                }
            }
            if (properties.isEmpty()) {
                return "$";
            }
            StringBuilder ret = new StringBuilder("$");
            for (String property : properties) {
                ret.append(".").append(escapeJsonPathProperty(property));
            }
            return ret.toString();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Plain identifiers stay in dot form. Other keys get bracket-quoted form with backslashes and
     * single quotes escaped, so "first name" becomes ['first name'] after the dot.
     */
    private String escapeJsonPathProperty(final String property) {
        if (property.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            return property;
        }
        return "['" + property.replace("\\", "\\\\").replace("'", "\\'") + "']";
    }

    /**
     * Resolves JSON escapes by parsing the key as a JSON string literal, so a\"b becomes a"b; if
     * parsing fails, the raw text is kept.
     */
    private String unescapeJsonString(final String value) {
        try {
            return new Gson().fromJson("\"" + value + "\"", String.class);
        } catch (Exception ex) {
            return value;
        }
    }

    /**
     * Rebuilds the element stack by scanning lines from the top down to the caret line, reading
     * one tag per line. A closing tag pops, declarations and comments are skipped, and a line
     * ending in "/>" pushes and pops at once. For "<root>", "<item>", "<name>x</name>" with the
     * caret on the third line, the close pops no open tag, giving /root/item.
     */
    private String findXPathAtCaret(final JTextComponent textComponent) {
        try {
            int caretLine = getLineNumberAtCaret(textComponent);
            String[] lines = textComponent.getText().split("\\R", -1);
            List<String> stack = new ArrayList<String>();
            Pattern tagPattern = Pattern.compile("<\\s*([A-Za-z_][A-Za-z0-9_.:-]*)\\b");
            Pattern closePattern = Pattern.compile("</\\s*([A-Za-z_][A-Za-z0-9_.:-]*)\\s*>");
            for (int i = 0; i <= caretLine && i < lines.length; i++) {
                String line = lines[i].trim();
                Matcher closeMatcher = closePattern.matcher(line);
                if (closeMatcher.find()) {
                    popXmlTag(stack, closeMatcher.group(1));
                } else if (false == line.startsWith("<?") && false == line.startsWith("<!--") && false == line.startsWith("<!")) {
                    Matcher tagMatcher = tagPattern.matcher(line);
                    if (tagMatcher.find()) {
                        String tag = tagMatcher.group(1);
                        stack.add(tag);
                        if (line.endsWith("/>")) {
                            stack.remove(stack.size() - 1);
                        }
                    }
                }
            }
            if (stack.isEmpty()) {
                return null;
            }
            StringBuilder ret = new StringBuilder();
            for (String tag : stack) {
                ret.append("/").append(tag);
            }
            return ret.toString();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Removes the innermost open tag with this name together with everything opened after it; an
     * unknown closing tag leaves the stack as it is.
     */
    private void popXmlTag(final List<String> stack, final String tag) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).equals(tag)) {
                stack.subList(i, stack.size()).clear();
                return;
            }
        }
    }

    /**
     * 0-based line of the caret, found by counting '\n' before the caret offset, which is clamped
     * to the text length.
     */
    private int getLineNumberAtCaret(final JTextComponent textComponent) throws Exception {
        String text = textComponent.getText();
        int caret = Math.min(textComponent.getCaretPosition(), text.length());
        int line = 0;
        for (int i = 0; i < caret; i++) {
            if (text.charAt(i) == '\n') {
                line++;
            }
        }
        return line;
    }

    /**
     * Counts only space characters; tabs end the count.
     */
    private int leadingSpaces(final String value) {
        int ret = 0;
        while (ret < value.length() && value.charAt(ret) == ' ') {
            ret++;
        }
        return ret;
    }

    /**
     * Shows each button for the views it applies to, enables them only when the view parsed, and
     * hides the status bar for an invalid view. The hash button also needs a hex selection. It
     * then refreshes the length and caret status and relays out the panel.
     */
    private void updateToolbarControls() {
        StringType stringType = (StringType) typeCombo.getSelectedItem();
        boolean json = StringType.JSON.equals(stringType);
        boolean hex = StringType.HEX.equals(stringType);
        boolean valid = isCurrentViewValid();
        saveBinaryButton.setVisible(true);
        wrapButton.setVisible(!hex);
        sortJsonKeysButton.setVisible(json);
        goToOffsetButton.setVisible(true);
        hashButton.setVisible(hex);
        saveBinaryButton.setEnabled(valid);
        saveCurrentViewButton.setEnabled(valid);
        findButton.setEnabled(valid);
        wrapButton.setEnabled(valid);
        sortJsonKeysButton.setEnabled(valid);
        goToOffsetButton.setEnabled(valid);
        hashButton.setEnabled(valid && hexPanel.hasSelection());
        updateLengthStatus(hex);
        statusPanel.setVisible(valid);
        updateCaretStatus();
        revalidate();
        repaint();
    }

    /**
     * The hex view shows only the byte count; the text views show bytes, decoded characters and
     * lines.
     */
    private void updateLengthStatus(final boolean hex) {
        if (hex) {
            dataTypeLabel.setText(I18NHelper.getUIString("textviewerpanel_length_bytes_status", I18NHelper.formatLong(byteLength)));
        } else {
            dataTypeLabel.setText(I18NHelper.getUIString("textviewerpanel_length_status",
                    I18NHelper.formatLong(byteLength), I18NHelper.formatLong(plainString.length()), I18NHelper.formatLong(lineCount)));
        }
    }

    /**
     * Handle a type change.
     */
    private void changePanel() {
        // Stores the new type on the partition, which is where the constructor reads the initial
        // view for the next panel opened for that partition.
        StringType stringType = (StringType) typeCombo.getSelectedItem();
        if (partition != null) partition.setStringType(stringType);
        card.show(contentPanel, stringType.toString());
        updateToolbarControls();
    }

    /**
     * Immutable pair of display text and validity. The text is either the formatted document or a
     * localized error message, and both end up shown in the view.
     */
    protected static class ParseResult {
        private final String text;
        private final boolean valid;

        private ParseResult(String text, final boolean valid) {
            this.text = text;
            this.valid = valid;
        }

        static ParseResult valid(String text) {
            return new ParseResult(text, true);
        }

        static ParseResult invalid(String text) {
            return new ParseResult(text, false);
        }

        String getText() {
            return text;
        }

        boolean isValid() {
            return valid;
        }
    }
}
