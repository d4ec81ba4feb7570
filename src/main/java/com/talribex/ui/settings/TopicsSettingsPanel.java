/*
 * Builds the settings form for how messages are shown: default key and value decoders, timestamp
 * time zone and milliseconds, header display and separators, and hex case and spacing for the grid
 * and detail views. The constructor lays out titled sub-panels and then calls load. load fills the
 * decoder combos and copies current values from the environment and the inherited settings into
 * the widgets. check validates the two separator fields, and save writes each widget's value back
 * through settings.getSetting(...).setNewValue. The nested option classes pair a stored value with
 * a display label and compare by value only, so load can select combo entries using objects built
 * elsewhere.
 */
package com.talribex.ui.settings;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.ui.MessageDecoder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TopicsSettingsPanel extends SettingsPanel {
    private final static Logger LOG = LoggerFactory.getLogger(TopicsSettingsPanel.class);

    // preferences fields
    protected JComboBox<MessageDecoder> keyDecoderCombo;
    protected JComboBox<MessageDecoder> valueDecoderCombo;
    protected JComboBox<HexCaseOption> hexGridCaseCombo;
    protected JComboBox<HexCaseOption> hexDetailsCaseCombo;
    protected JCheckBox hexGridShowSpacesCheck;
    protected JCheckBox hexDetailsShowSpacesCheck;
    protected JComboBox<TimezoneOption> timestampTimezoneCombo;
    protected JCheckBox timestampMillisCheck;
    protected JCheckBox showHeadersInGridCheck;
    protected JTextField headerNameValueSeparatorField;
    protected JTextField headerSeparatorField;

    /**
     * Captured in the constructor; load reads the default decoders from it, while initCombos calls
     * Environment.getEnv() again.
     */
    protected Environment env;

    /**
     * Any exception from Environment.getEnv or from building and loading the form is logged rather
     * than rethrown, so construction itself does not fail.
     */
    public TopicsSettingsPanel() {
        try {
            env = Environment.getEnv();
            init();
        } catch (Exception ex) {
            LOG.error("Error initializing topic settings panel", ex);
        }
    }

    private void init() {
        // Each label cell takes gridwidth 1 and the control after it takes REMAINDER, which ends
        // the grid row, so every label-control pair sits on its own line.
        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 1.0;
        c.weighty = 0.01;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(2,2,2,2);

        JPanel contentTypes = new JPanel(new GridBagLayout());
        contentTypes.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_default_content_types")));
        // //////////////// Key deserializer
        keyDecoderCombo = new JComboBox<MessageDecoder>();
        c.gridwidth = 1;
        contentTypes.add(new JLabel(I18NHelper.getUIString("commonui_key")), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        contentTypes.add(keyDecoderCombo, c);
        // //////////////// Value deserializer
        valueDecoderCombo = new JComboBox<MessageDecoder>();
        c.gridwidth = 1;
        contentTypes.add(new JLabel(I18NHelper.getUIString("commonui_value")), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        contentTypes.add(valueDecoderCombo, c);

        this.setLayout(new GridBagLayout());
        // Every section gets REMAINDER width, which stacks the sub-panels in one column.
        c.gridwidth = GridBagConstraints.REMAINDER;
        add(contentTypes, c);
        add(createTimestampPanel(), c);
        add(createHeadersPanel(), c);
        add(createHexGridPanel(), c);
        add(createHexDetailsPanel(), c);
        // The trailing blank label gets weighty 1 against 0.01 for the sections, so it takes
        // nearly all spare height and keeps the sections packed at the top.
        c.weighty = 1;
        add(new JLabel("  "), c);

        // Runs last because it uses every widget field created above.
        load();
    }

    private JPanel createHeadersPanel() {
        JPanel headers = new JPanel(new GridBagLayout());
        GridBagConstraints c = fieldConstraints();
        headers.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_headers")));

        this.showHeadersInGridCheck = new JCheckBox();
        c.gridwidth = 1;
        headers.add(new JLabel(I18NHelper.getUIString("topicssettingspanel_show_headers_grid")), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        headers.add(this.showHeadersInGridCheck, c);

        // The name/value separator and the header separator share the same length-limited field
        // setup.
        this.headerNameValueSeparatorField = createSeparatorField();
        c.gridwidth = 1;
        headers.add(new JLabel(I18NHelper.getUIString("topicssettingspanel_header_name_value_separator")), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        headers.add(this.headerNameValueSeparatorField, c);

        this.headerSeparatorField = createSeparatorField();
        c.gridwidth = 1;
        headers.add(new JLabel(I18NHelper.getUIString("topicssettingspanel_header_separator")), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        headers.add(this.headerSeparatorField, c);

        return headers;
    }

    /**
     * The field is capped at three characters for typing and also for setText, because both go
     * through the document filter; this matches the upper bound in checkSeparator.
     */
    public static JTextField createSeparatorField() {
        JTextField jTextField = new JTextField(3);
        ((AbstractDocument) jTextField.getDocument()).setDocumentFilter(new MaxLengthDocumentFilter(3));
        return jTextField;
    }

    /**
     * Null or empty text falls back to defaultValue, e.g. an empty header separator field is saved
     * as ";".
     */
    public static String getSeparator(JTextField separatorField, String defaultValue) {
        String separator = separatorField.getText();
        return separator == null || separator.length() == 0 ? defaultValue : separator;
    }

    /**
     * Accepts 1 to 3 characters; an empty field fails here, although getSeparator would otherwise
     * map it to a default.
     */
    public static void checkSeparator(JTextField separatorField) throws Exception {
        String separator = separatorField.getText();
        if(separator == null || separator.length() < 1 || separator.length() > 3) {
            throw I18NHelper.createException("topicssettingspanel_header_separator_invalid");
        }
    }

    private JPanel createTimestampPanel() {
        JPanel timestamps = new JPanel(new GridBagLayout());
        GridBagConstraints c = fieldConstraints();
        timestamps.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_timestamps")));

        // //////////////// timezone
        this.timestampTimezoneCombo = createTimezoneCombo();
        c.gridwidth = 1;
        timestamps.add(new JLabel(I18NHelper.getUIString("topicssettingspanel_timezone")), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        timestamps.add(this.timestampTimezoneCombo, c);

        // //////////////// Timestamp millis
        this.timestampMillisCheck = new JCheckBox();
        c.gridwidth = 1;
        timestamps.add(new JLabel(I18NHelper.getUIString("settingspanel_general_message_timestamp_millis")), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        timestamps.add(this.timestampMillisCheck, c);

        return timestamps;
    }

    /**
     * Mirrors createHexDetailsPanel but fills the grid fields; each panel needs its own combo and
     * checkbox because a Swing component can have only one parent.
     */
    private JPanel createHexGridPanel() {
        JPanel hexGrid = new JPanel(new GridBagLayout());
        GridBagConstraints c = fieldConstraints();
        hexGrid.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("topicssettingspanel_hex_format_grid")));

        // //////////////// Case
        this.hexGridCaseCombo = createHexCaseCombo();
        c.gridwidth = 1;
        hexGrid.add(new JLabel(I18NHelper.getUIString("topicssettingspanel_hex_case")), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        hexGrid.add(this.hexGridCaseCombo, c);

        // //////////////// Spaces
        this.hexGridShowSpacesCheck = new JCheckBox();
        c.gridwidth = 1;
        hexGrid.add(new JLabel(I18NHelper.getUIString("topicssettingspanel_hex_show_space")), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        hexGrid.add(this.hexGridShowSpacesCheck, c);

        return hexGrid;
    }

    private JPanel createHexDetailsPanel() {
        JPanel hexDetails = new JPanel(new GridBagLayout());
        GridBagConstraints c = fieldConstraints();
        hexDetails.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("topicssettingspanel_hex_format_detail")));

        // //////////////// Case
        this.hexDetailsCaseCombo = createHexCaseCombo();
        c.gridwidth = 1;
        hexDetails.add(new JLabel(I18NHelper.getUIString("topicssettingspanel_hex_case")), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        hexDetails.add(this.hexDetailsCaseCombo, c);

        // //////////////// Spaces
        this.hexDetailsShowSpacesCheck = new JCheckBox();
        c.gridwidth = 1;
        hexDetails.add(new JLabel(I18NHelper.getUIString("topicssettingspanel_hex_show_space")), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        hexDetails.add(this.hexDetailsShowSpacesCheck, c);

        return hexDetails;
    }

    /**
     * Returns a fresh constraints object per sub-panel with the same defaults init uses, so
     * gridwidth changes in one panel do not carry into another.
     */
    private GridBagConstraints fieldConstraints() {
        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 1.0;
        c.weighty = 0.01;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(2,2,2,2);
        return c;
    }

    /**
     * Fills the decoder combos with the available decoders.
     */
    protected void initCombos() {
        // decoders
        for (MessageDecoder decoder : Environment.getEnv().getAvailableDecoders()) {
            valueDecoderCombo.addItem(decoder);
        }
        // Keys and values draw from separate decoder lists; items are only appended, never
        // cleared, so the combos must be empty when load calls this.
        for (MessageDecoder decoder : Environment.getEnv().getAvailableKeyDecoders()) {
            keyDecoderCombo.addItem(decoder);
        }
    }

    /** Load settings into GUI view */
    private void load() {
        // Must fill the combos before the setSelectedItem calls below, since JComboBox selects
        // only items already in its model.
        initCombos();

        // default content types
        keyDecoderCombo.setSelectedItem(env.getDefaultKeyDecoder());
        // Defaults are read from the environment here, while save writes the choices to the
        // key_type and message_type settings.
        valueDecoderCombo.setSelectedItem(env.getDefaultMessageDecoder());
        // timestamps
        this.timestampTimezoneCombo.setSelectedItem(getTimezoneOption(settings.getStringSetting("message_timestamp_timezone")));
        this.timestampMillisCheck.setSelected(settings.getBooleanSetting("show_timestamp_millis"));
        // headers
        this.showHeadersInGridCheck.setSelected(settings.getBooleanSetting("show_headers_in_grid"));
        // setText passes through the three-character filter, so a stored separator longer than
        // three characters is rejected and the field stays empty.
        this.headerNameValueSeparatorField.setText(settings.getStringSetting("header_name_value_separator"));
        this.headerSeparatorField.setText(settings.getStringSetting("header_separator"));
        // hex fields
        this.hexGridCaseCombo.setSelectedItem(getHexCaseOption(settings.getStringSetting("hex_grid_case")));
        this.hexGridShowSpacesCheck.setSelected(settings.getBooleanSetting("hex_grid_show_spaces"));
        this.hexDetailsCaseCombo.setSelectedItem(getHexCaseOption(settings.getStringSetting("hex_details_case")));
        this.hexDetailsShowSpacesCheck.setSelected(settings.getBooleanSetting("hex_details_show_spaces"));
    }

    @Override
    public void check() throws Exception {
        // The first invalid separator throws, so the second is then not checked.
        checkSeparator(this.headerNameValueSeparatorField);
        checkSeparator(this.headerSeparatorField);
    }

    /** Saves the settings from the view to the global model. */
    @Override
    public void save() throws Exception {
        // Content types
        MessageDecoder keyDecoder = (MessageDecoder) keyDecoderCombo.getSelectedItem();
        // Both casts assume each combo has a selection; key() is called on the result with no null
        // check.
        MessageDecoder messageDecoder = (MessageDecoder) valueDecoderCombo.getSelectedItem();

        settings.getSetting("key_type").setNewValue(keyDecoder.key());
        settings.getSetting("message_type").setNewValue(messageDecoder.key());
        // timestamps
        settings.getSetting("message_timestamp_timezone").setNewValue(((TimezoneOption) this.timestampTimezoneCombo.getSelectedItem()).getValue());
        settings.getSetting("show_timestamp_millis").setNewValue(this.timestampMillisCheck.isSelected());
        // headers
        settings.getSetting("show_headers_in_grid").setNewValue(this.showHeadersInGridCheck.isSelected());
        // Empty separator fields are saved as "=" and ";" rather than as empty strings.
        settings.getSetting("header_name_value_separator").setNewValue(getSeparator(this.headerNameValueSeparatorField, "="));
        settings.getSetting("header_separator").setNewValue(getSeparator(this.headerSeparatorField, ";"));
        // hex fields
        settings.getSetting("hex_grid_case").setNewValue(((HexCaseOption) this.hexGridCaseCombo.getSelectedItem()).getValue());
        settings.getSetting("hex_grid_show_spaces").setNewValue(this.hexGridShowSpacesCheck.isSelected());
        settings.getSetting("hex_details_case").setNewValue(((HexCaseOption) this.hexDetailsCaseCombo.getSelectedItem()).getValue());
        settings.getSetting("hex_details_show_spaces").setNewValue(this.hexDetailsShowSpacesCheck.isSelected());
    }

    private JComboBox<HexCaseOption> createHexCaseCombo() {
        JComboBox<HexCaseOption> combo = new JComboBox<HexCaseOption>();
        combo.addItem(new HexCaseOption("UPPERCASE", I18NHelper.getUIString("commonui_uppercase")));
        combo.addItem(new HexCaseOption("LOWERCASE", I18NHelper.getUIString("commonui_lowercase")));
        return combo;
    }

    private JComboBox<TimezoneOption> createTimezoneCombo() {
        JComboBox<TimezoneOption> combo = new JComboBox<TimezoneOption>();
        // getAvailableZoneIds returns an unordered set, so the ids are copied into a list and
        // sorted alphabetically before they are added.
        final List<String> availableTimeZones = new ArrayList<String>(ZoneId.getAvailableZoneIds());
        Collections.sort(availableTimeZones);
        // SYSTEM_DEFAULT is added first, so a freshly built combo starts with it selected.
        combo.addItem(new TimezoneOption("SYSTEM_DEFAULT", I18NHelper.getUIString("topicssettingspanel_system_default")));
        for (String timezoneName : availableTimeZones) {
            combo.addItem(new TimezoneOption(timezoneName, timezoneName));
        }
        return combo;
    }

    /**
     * Any value other than exactly "LOWERCASE", including null or "lowercase", maps to UPPERCASE.
     */
    private HexCaseOption getHexCaseOption(String value) {
        HexCaseOption lc = new HexCaseOption("LOWERCASE", I18NHelper.getUIString("commonui_lowercase"));
        if("LOWERCASE".equals(value)) return lc;
        else return new HexCaseOption("UPPERCASE", I18NHelper.getUIString("commonui_uppercase"));
    }

    /**
     * Null or blank maps to SYSTEM_DEFAULT with its translated label; any other value is wrapped
     * with the id as both value and label. If that id is not in the combo, setSelectedItem finds
     * no equal entry and the earlier selection stays.
     */
    private TimezoneOption getTimezoneOption(String value) {
        if(value == null || value.trim().length() < 1) value = "SYSTEM_DEFAULT";
        if("SYSTEM_DEFAULT".equals(value)) return new TimezoneOption("SYSTEM_DEFAULT", I18NHelper.getUIString("topicssettingspanel_system_default"));
        return new TimezoneOption(value, value);
    }

    /**
     * Combo entry whose toString gives the shown label while getValue gives the stored setting;
     * equals and hashCode use only value, so options with the same value but different labels are
     * equal.
     */
    public static class HexCaseOption {

        private final String value;
        private final String label;

        public HexCaseOption(String value, String label) {
            this.value = value;
            this.label = label;
        }

        @Override
        public String toString() {
            return this.label;
        }

        public String getValue() {
            return this.value;
        }

        @Override
        public boolean equals(Object obj) {
            if(!(obj instanceof HexCaseOption)) return false;
            return this.value.equals(((HexCaseOption) obj).value);
        }

        @Override
        public int hashCode() {
            return this.value.hashCode();
        }
    }

    /**
     * Same value and label pairing as HexCaseOption, used for time zone ids plus the
     * SYSTEM_DEFAULT marker.
     */
    public static class TimezoneOption {

        private final String value;
        private final String label;

        public TimezoneOption(String value, String label) {
            this.value = value;
            this.label = label;
        }

        @Override
        public String toString() {
            return this.label;
        }

        public String getValue() {
            return this.value;
        }

        @Override
        public boolean equals(Object obj) {
            if(!(obj instanceof TimezoneOption)) return false;
            return this.value.equals(((TimezoneOption) obj).value);
        }

        @Override
        public int hashCode() {
            return this.value.hashCode();
        }
    }

    // Rejects edits that would make the document longer than maxLength characters.
    private static class MaxLengthDocumentFilter extends DocumentFilter {
        private final int maxLength;

        private MaxLengthDocumentFilter(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
            if (string == null) {
                return;
            } else {
                // An insert that would overflow is dropped whole rather than truncated: with "ab"
                // present and maxLength 3, inserting "cd" gives 4, so nothing is inserted.
                if ((fb.getDocument().getLength() + string.length()) <= this.maxLength) {
                    super.insertString(fb, offset, string, attr);
                }
            }
        }

        @Override
        public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
            // A null replacement is treated as a pure deletion.
            if (text == null) {
                text = "";
            }
            // The replaced span is subtracted first: with "abc" present and one character
            // selected, typing "x" gives 3 - 1 + 1 = 3, which is allowed.
            if ((fb.getDocument().getLength() - length + text.length()) <= this.maxLength) {
                super.replace(fb, offset, length, text, attrs);
            }
        }
    }
}
