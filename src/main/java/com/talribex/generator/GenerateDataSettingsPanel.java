/*
 * Builds the Generate Data settings form and moves values between its widgets and one shared
 * GenerateDataSettings object: headers, key and value templates with their types, run options, and
 * partition selection. load and applySettings push settings into the widgets while the loading
 * flag is set, and save and saveDraft validate the widgets before writing them back. Changing a
 * key or value type can swap in a default template, and setButtons then updates visibility, help
 * keys and partition editing. Per-area flags, set by document listeners, record manual template
 * edits so that such edits are not overwritten. The panel can also build preview text and create
 * templates from the topic's schema.
 */
package com.talribex.generator;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talribex.common.DateUtils;
import com.talribex.common.HexString;
import com.talribex.common.I18NHelper;
import com.talribex.common.MessageLimitValidator;
import com.talribex.common.StringUtils;
import com.talribex.export.PartitionWrapper;
import com.talribex.ui.IconHelper;
import com.talribex.ui.MessageDialog;
import com.talribex.ui.common.LongValidator;
import com.talribex.ui.common.QuickHelpButton;
import com.talribex.ui.common.TimestampPickerPanel;
import com.talribex.ui.common.UIUtils;
import com.talribex.ui.common.ValidatingField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows all Generate Data settings in one scrollable panel.
 */
public class GenerateDataSettingsPanel extends JPanel {

    /** Separator shown between generated records in the preview dialog. */
    private static final String PREVIEW_RECORD_SEPARATOR = "============================================================";

    /** JSON example used as the default template for generating non-binary types. */
    private static final String DEFAULT_VALUE_TEMPLATE = """
                                                        {
                                                          "id": "${seq}",
                                                          "eventId": "${uuid}",
                                                          "customerId": "cust-${customerId=random.int(1000,9999)}",
                                                          "createdAt": "${timestamp.iso}",
                                                          "amount": "${random.double(1.00,500.00)}",
                                                          "status": "${enum(PENDING,APPROVED,DECLINED)}"
                                                        }""";

    /** Binary example used as the default template for BINARY. */
    private static final String DEFAULT_BINARY_TEMPLATE = "DE AD BE EF ${seq.hex(8)}";

    /** Shared Jackson mapper for JSON-template validation. */
    private static final ObjectMapper JSON_MAPPER = new ObjectMapper();

    /** Logger used only by this settings panel. */
    private static final Logger LOG = LoggerFactory.getLogger(GenerateDataSettingsPanel.class);

    /** Parent dialog. */
    private final JDialog parentDialog;

    /** Mutable Generate Data settings shown by this panel. */
    private final GenerateDataSettings settings;

    /** Partition selection panel. */
    private final GenerateDataPartitionsPanel partitionsPanel;

    /** Key type combo. */
    private final JComboBox<GenerateDataType> keyTypeCombo;

    /** Value type combo. */
    private final JComboBox<GenerateDataType> valueTypeCombo;

    /** Key template editor. */
    private final JTextArea keyTemplateArea;

    /** Value template editor. */
    private final JTextArea valueTemplateArea;

    /** Scroll pane for the key template editor. */
    private JScrollPane keyTemplateScroll;

    /** Scroll pane for the value template editor. */
    private JScrollPane valueTemplateScroll;

    /** Panel containing the key template editor and action buttons. */
    private JPanel keyTemplatePanel;

    /** Panel containing the value template editor and action buttons. */
    private JPanel valueTemplatePanel;

    /** Context-sensitive help button for key templates. */
    private final QuickHelpButton keyTemplateHelpButton;

    /** Context-sensitive help button for value templates. */
    private final QuickHelpButton valueTemplateHelpButton;

    /** Context-sensitive help button for header templates. */
    private final QuickHelpButton headerTemplateHelpButton;

    /** Button used to insert key expressions. */
    private final JButton keyExpressionButton;

    /** Button used to insert value expressions. */
    private final JButton valueExpressionButton;

    /** Header template editor. */
    private final JTextArea headerTemplateArea;

    /** Message count field. */
    private final ValidatingField messageCountField;

    /** Millisecond delay field. */
    private final ValidatingField delayMillisField;

    /** Maximum messages-per-second field. */
    private final ValidatingField maxMessagesPerSecondField;

    /** Starting timestamp text field. */
    private final JTextField startingTimestampField;

    /** Button that opens the date/time picker for the starting timestamp. */
    private final JButton startingTimestampPickerButton;

    /** Stop-on-first-error checkbox. */
    private final JCheckBox stopOnFirstErrorCheck;

    /** Partition strategy selector. */
    private final JComboBox<PartitionStrategy> partitionStrategyCombo;

    /** Button that generates a key template from the topic schema metadata. */
    private final JButton keySchemaTemplateButton;

    /** Button that generates a value template from the topic schema metadata. */
    private final JButton valueSchemaTemplateButton;

    /** True after the user manually edits the key template. */
    private boolean keyTemplateChangedByUser;

    /** True after the user manually edits the value template. */
    private boolean valueTemplateChangedByUser;

    /** True while this panel is programmatically changing template text. */
    private boolean suppressTemplateChangeTracking;

    /** True while settings are being loaded into the panel. */
    private boolean loading;

    /**
     * Construction order matters. The template areas must exist before createKeyValuePanel runs,
     * and the option fields before createOptionsPanel, because both read those fields. The combo
     * and button listeners are attached only at the end, so the selections made during setup
     * trigger no typeChanged or setButtons calls. Visibility is first synchronized when
     * applySettings calls setButtons.
     */
    public GenerateDataSettingsPanel(JDialog parentDialog, GenerateDataSettings settings) {
        this.parentDialog = parentDialog;
        this.settings = settings;

        GridBagConstraints constraints = new GridBagConstraints();
        JPanel formPanel = new JPanel(new GridBagLayout());
        constraints.insets = new Insets(2,2,2,2);
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        constraints.weighty = 0.01;
        constraints.gridwidth = GridBagConstraints.REMAINDER;

        headerTemplateArea = createTextArea(4, 50);
        keyTemplateArea = createTextArea(8, 50);
        valueTemplateArea = createTextArea(11, 50);
        // Each area gets its own document listener, and the boolean picks which user-edit flag it
        // sets. A key flag and a value flag are kept separately so that a type change on one side
        // never discards edits on the other.
        trackTemplateChanges(keyTemplateArea, true);
        trackTemplateChanges(valueTemplateArea, false);
        keyTypeCombo = createTypeCombo();
        valueTypeCombo = createTypeCombo();
        // No listener is attached yet, so this selection does not insert the default template. The
        // key combo stays on its first item, DONT_GENERATE, which it selects automatically when
        // that item is added.
        valueTypeCombo.setSelectedItem(GenerateDataType.STRING);
        keySchemaTemplateButton = createSchemaTemplateButton();
        valueSchemaTemplateButton = createSchemaTemplateButton();
        // The initial help keys match the initial combo selections. For DONT_GENERATE,
        // getTemplateHelpKey falls through to the string-template key, the same key STRING gets.
        // setButtons later replaces both keys whenever a type or the strategy changes.
        keyTemplateHelpButton = new QuickHelpButton(this, getTemplateHelpKey(GenerateDataType.DONT_GENERATE));
        valueTemplateHelpButton = new QuickHelpButton(this, getTemplateHelpKey(GenerateDataType.STRING));
        headerTemplateHelpButton = new QuickHelpButton(this, "quickhelp_generatedata_header_template");
        keyExpressionButton = createExpressionButton(true);
        valueExpressionButton = createExpressionButton(false);

        formPanel.add(createHeadersPanel(), constraints);
        // createKeyValuePanel recognises which side it is building by comparing the passed area
        // with keyTemplateArea and valueTemplateArea. Those fields must already be assigned at
        // this point, otherwise the scroll and panel fields used by setButtons would stay null.
        formPanel.add(createKeyValuePanel(I18NHelper.getUIString("commonui_key"), keyTypeCombo, keyTemplateArea, keySchemaTemplateButton, keyTemplateHelpButton, keyExpressionButton), constraints);
        formPanel.add(createKeyValuePanel(I18NHelper.getUIString("commonui_value"), valueTypeCombo, valueTemplateArea, valueSchemaTemplateButton, valueTemplateHelpButton, valueExpressionButton), constraints);

        messageCountField = new ValidatingField(new LongValidator(1L, Long.MAX_VALUE, false));
        delayMillisField = new ValidatingField(new LongValidator(0L, Long.MAX_VALUE, false));
        maxMessagesPerSecondField = new ValidatingField(new LongValidator(1L, Long.MAX_VALUE, false));
        startingTimestampField = new JTextField();
        startingTimestampPickerButton = createStartTimestampPickerButton();
        stopOnFirstErrorCheck = new JCheckBox();
        partitionStrategyCombo = new JComboBox<>();
        partitionStrategyCombo.addItem(PartitionStrategy.ROUND_ROBIN_SELECTED_PARTITIONS);
        partitionStrategyCombo.addItem(PartitionStrategy.RANDOM_SELECTED_PARTITIONS);
        partitionStrategyCombo.addItem(PartitionStrategy.KAFKA_DEFAULT_PARTITIONER);

        formPanel.add(createOptionsPanel(), constraints);

        partitionsPanel = new GenerateDataPartitionsPanel();
        partitionsPanel.setPreferredSize(new Dimension(500, 140));
        // The constraints are widened only after the options panel has been added, so the earlier
        // sections keep horizontal fill. The partitions list alone absorbs extra vertical space.
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weighty = 1.0;
        formPanel.add(partitionsPanel, constraints);

        setLayout(new BorderLayout());
        add(new JScrollPane(formPanel), BorderLayout.CENTER);

        keyTypeCombo.addActionListener(evt -> typeChanged(true));
        valueTypeCombo.addActionListener(evt -> typeChanged(false));
        keySchemaTemplateButton.addActionListener(evt -> generateSchemaTemplate(true));
        valueSchemaTemplateButton.addActionListener(evt -> generateSchemaTemplate(false));
        partitionStrategyCombo.addActionListener(evt -> partitionStrategyChanged());
    }

    /**
     * Items are added in a fixed order. The first one, DONT_GENERATE, becomes the default
     * selection of a new combo.
     */
    private JComboBox<GenerateDataType> createTypeCombo() {
        JComboBox<GenerateDataType> ret = new JComboBox<>();
        ret.addItem(GenerateDataType.DONT_GENERATE);
        ret.addItem(GenerateDataType.BINARY);
        ret.addItem(GenerateDataType.STRING);
        ret.addItem(GenerateDataType.AVRO);
        ret.addItem(GenerateDataType.PROTOBUF);
        ret.addItem(GenerateDataType.JSON_SCHEMA);
        return ret;
    }

    private JButton createSchemaTemplateButton() {
        JButton ret = new JButton(IconHelper.getSubject());
        ret.setToolTipText(I18NHelper.getUIString("generatedatadialog_generate_template_from_schema"));
        ret.setBorderPainted(false);
        return ret;
    }

    private JButton createExpressionButton(boolean key) {
        JButton ret = new JButton(IconHelper.getAdd());
        ret.setToolTipText(I18NHelper.getUIString("generatedatadialog_insert_expression_tooltip"));
        ret.setBorderPainted(false);
        ret.addActionListener(evt -> showExpressionPopup(ret, key));
        return ret;
    }

    /**
     * Builds a fresh popup on every click from the groups for the currently selected type. Each
     * menu item captures the target area and its expression text in its listener.
     */
    private void showExpressionPopup(JButton clickedButton, boolean key) {
        GenerateDataType type = key ? (GenerateDataType)keyTypeCombo.getSelectedItem() : (GenerateDataType)valueTypeCombo.getSelectedItem();
        JTextArea templateArea = key ? keyTemplateArea : valueTemplateArea;
        List<ExpressionGroup> expressionGroups = getExpressionGroups(type);
        JPopupMenu popMenu = new JPopupMenu();
        for (ExpressionGroup expressionGroup : expressionGroups) {
            JMenu menu = new JMenu(I18NHelper.getUIString(expressionGroup.labelKey));
            for (String expression : expressionGroup.expressions) {
                JMenuItem item = new JMenuItem(expression);
                item.addActionListener(evt -> insertExpression(templateArea, expression));
                menu.add(item);
            }
            // Groups with no expressions are left out, so the popup never shows an empty submenu.
            if (expressionGroup.expressions.size() > 0) {
                popMenu.add(menu);
            }
        }
        // A type that does not generate yields no groups, so nothing appears. The popup is
        // positioned in the button's parent coordinates, directly below the button.
        if (popMenu.getComponentCount() > 0) {
            popMenu.show(clickedButton.getParent(), clickedButton.getX(), clickedButton.getY() + clickedButton.getHeight());
        }
    }

    /**
     * Returns the menu groups in a fixed order, with the entries in each group sorted by
     * sortedExpressions. A null or non-generating type gets an empty list. BINARY gets a smaller
     * set and returns early; every other generating type shares the full set below.
     */
    private List<ExpressionGroup> getExpressionGroups(GenerateDataType type) {
        List<ExpressionGroup> ret = new ArrayList<>();
        if (type == null || !type.generates()) {
            return ret;
        }
        if (GenerateDataType.BINARY.equals(type)) {
            ret.add(new ExpressionGroup("generatedatadialog_expression_menu_string_functions", sortedExpressions(
                    "${name}",
                    "${random.hexString(16)}",
                    "${seq.hex(8)}",
                    "${timestamp.format(yyyyMMddHHmmss)}")));
            ret.add(new ExpressionGroup("generatedatadialog_expression_menu_numeric_functions", sortedExpressions(
                    "${partition}",
                    "${random.int(0,9)}",
                    "${seq}",
                    "${timestamp.seconds}")));
            ret.add(new ExpressionGroup("generatedatadialog_expression_menu_other", sortedExpressions(
                    "${name=seq.hex(8)}")));
            return ret;
        }
        ret.add(new ExpressionGroup("generatedatadialog_expression_menu_string_functions", sortedExpressions(
                "${enum(PENDING,APPROVED,DECLINED)}",
                "${lower(\"SAMPLE\")}",
                "${name}",
                "${random.hexString(16)}",
                "${random.string(8,12)}",
                "${seq.hex(8)}",
                "${timestamp.format(yyyy-MM-dd HH:mm:ss)}",
                "${timestamp.iso}",
                "${timestamp.iso(2026-01-01T00:00:00Z,1000)}",
                "${topic}",
                "${upper(\"sample\")}",
                "${uuid}")));
        ret.add(new ExpressionGroup("generatedatadialog_expression_menu_boolean_functions", sortedExpressions(
                "${random.boolean}")));
        ret.add(new ExpressionGroup("generatedatadialog_expression_menu_numeric_functions", sortedExpressions(
                "${len(\"sample\")}",
                "${math.abs(-42)}",
                "${math.acos(1)}",
                "${math.asin(1)}",
                "${math.atan(1)}",
                "${math.atan2(1,1)}",
                "${math.ceil(3.2)}",
                "${math.cos(1)}",
                "${math.e}",
                "${math.exp(1)}",
                "${math.floor(3.8)}",
                "${math.log(10)}",
                "${math.log10(100)}",
                "${math.max(2,3)}",
                "${math.min(2,3)}",
                "${math.pi}",
                "${math.pow(2,3)}",
                "${math.round(3.5)}",
                "${math.sin(1)}",
                "${math.sqrt(144)}",
                "${math.tan(1)}",
                "${math.toDegrees(1.5707963267948966)}",
                "${math.toRadians(90)}",
                "${partition}",
                "${random.double(1.00,500.00)}",
                "${random.int(1000,9999)}",
                "${random.long(1,1000000)}",
                "${seq}",
                "${timestamp.millis}",
                "${timestamp.seconds}")));
        ret.add(new ExpressionGroup("generatedatadialog_expression_menu_other", sortedExpressions(
                "${if(seq % 2 == 0, \"EVEN\", \"ODD\")}",
                "${name=random.int(1000,9999)}")));
        return ret;
    }

    /**
     * Copies the varargs into a new mutable list so it can be sorted in place, then returns it.
     */
    private List<String> sortedExpressions(String... expressions) {
        List<String> ret = new ArrayList<>();
        Collections.addAll(ret, expressions);
        sortExpressions(ret);
        return ret;
    }

    private void sortExpressions(List<String> expressions) {
        // The comparison is case-sensitive String.compareTo on the stripped keys, so uppercase
        // letters sort before lowercase ones.
        Collections.sort(expressions, (left, right) -> expressionSortKey(left).compareTo(expressionSortKey(right)));
    }

    /**
     * Strips the surrounding "${" and "}" before comparing. Example: "${seq}" and "${seq.hex(8)}"
     * give "seq" and "seq.hex(8)", so seq sorts first because it is a prefix. Compared raw, '}'
     * (125) against '.' (46) would place seq.hex(8) first instead.
     */
    private String expressionSortKey(String expression) {
        if (expression.startsWith("${") && expression.endsWith("}")) {
            return expression.substring(2, expression.length() - 1);
        }
        return expression;
    }

    /**
     * Pairs an I18N label key with the expressions listed beneath it in one submenu of the
     * expression popup.
     */
    private static class ExpressionGroup {

        /** I18N key for the group label. */
        private final String labelKey;

        /** Expressions shown beneath the group label. */
        private final List<String> expressions;

        private ExpressionGroup(String labelKey, List<String> expressions) {
            this.labelKey = labelKey;
            this.expressions = expressions;
        }
    }

    /**
     * A caret outside 0 to the text length is clamped to the end of the text. After the insert,
     * the caret moves just past the inserted text and focus returns to the area so typing can
     * continue.
     */
    private void insertExpression(JTextArea templateArea, String expression) {
        int position = templateArea.getCaretPosition();
        if (position < 0 || position > templateArea.getText().length()) {
            position = templateArea.getText().length();
        }
        // The insert goes through the document, so the tracking listener fires. Because neither
        // loading nor suppressTemplateChangeTracking is set here, an inserted expression counts as
        // a user edit and stops later type changes from replacing the template.
        templateArea.insert(expression, position);
        templateArea.setCaretPosition(position + expression.length());
        templateArea.requestFocusInWindow();
    }

    private JTextArea createTextArea(int rows, int columns) {
        JTextArea ret = new JTextArea(rows, columns);
        UIUtils.setMonospaceFont(ret);
        return ret;
    }

    /**
     * Places the header description above the header area, with the help button to the right of
     * its scroll pane.
     */
    private JPanel createHeadersPanel() {
        JPanel ret = new JPanel(new BorderLayout());
        JPanel templatePanel = new JPanel(new BorderLayout());
        ret.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_headers")));
        ret.add(new JLabel(I18NHelper.getUIString("generatedatadialog_header_template_description")), BorderLayout.NORTH);
        templatePanel.add(new JScrollPane(headerTemplateArea), BorderLayout.CENTER);
        templatePanel.add(headerTemplateHelpButton, BorderLayout.EAST);
        ret.add(templatePanel, BorderLayout.CENTER);
        return ret;
    }

    /**
     * The type row holds a label, the combo (the only part that takes extra width) and the schema
     * button, which ends the row. The help and expression buttons are stacked at rows 0 and 1 to
     * the right of the template. The scroll pane and template panel are stored so setButtons can
     * hide them.
     */
    private JPanel createKeyValuePanel(String title, JComboBox<GenerateDataType> typeCombo, JTextArea templateArea, JButton schemaTemplateButton, QuickHelpButton helpButton, JButton expressionButton) {
        JPanel ret = new JPanel(new BorderLayout());
        JPanel typePanel = new JPanel(new GridBagLayout());
        JPanel templatePanel = new JPanel(new BorderLayout());
        JPanel templateButtonPanel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        JScrollPane templateScroll = new JScrollPane(templateArea);
        ret.setBorder(BorderFactory.createTitledBorder(title));
        constraints.insets = new Insets(2,2,2,2);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.01;
        constraints.gridwidth = 1;
        typePanel.add(new JLabel(I18NHelper.getUIString("commonui_type")), constraints);
        constraints.weightx = 1.0;
        typePanel.add(typeCombo, constraints);
        constraints.weightx = 0.01;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        typePanel.add(schemaTemplateButton, constraints);
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.insets = new Insets(0,2,2,0);
        constraints.anchor = GridBagConstraints.NORTH;
        templateButtonPanel.add(helpButton, constraints);
        constraints.gridy = 1;
        templateButtonPanel.add(expressionButton, constraints);
        templatePanel.add(templateScroll, BorderLayout.CENTER);
        templatePanel.add(templateButtonPanel, BorderLayout.EAST);
        // Reference identity tells the key side from the value side. A call with any other area
        // leaves all four fields untouched.
        if (templateArea == keyTemplateArea) {
            keyTemplateScroll = templateScroll;
            keyTemplatePanel = templatePanel;
        } else if (templateArea == valueTemplateArea) {
            valueTemplateScroll = templateScroll;
            valueTemplatePanel = templatePanel;
        }
        ret.add(typePanel, BorderLayout.NORTH);
        ret.add(templatePanel, BorderLayout.CENTER);
        return ret;
    }

    /**
     * Each addOption call fills one row, a label followed by its component, in the order shown.
     */
    private JPanel createOptionsPanel() {
        JPanel ret = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        ret.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_options")));
        constraints.insets = new Insets(2,2,2,2);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        addOption(ret, constraints, "generatedatadialog_message_count", messageCountField);
        addOption(ret, constraints, "generatedatadialog_delay_between_messages", delayMillisField);
        addOption(ret, constraints, "generatedatadialog_max_messages_per_second", maxMessagesPerSecondField);
        addOption(ret, constraints, "finddialog_start_timestamp", createStartingTimestampPanel());
        addOption(ret, constraints, "generatedatadialog_stop_on_first_error", stopOnFirstErrorCheck);
        addOption(ret, constraints, "generatedatadialog_partition_strategy", partitionStrategyCombo);
        return ret;
    }

    private JPanel createStartingTimestampPanel() {
        JPanel ret = new JPanel(new BorderLayout());
        ret.add(startingTimestampField, BorderLayout.CENTER);
        ret.add(startingTimestampPickerButton, BorderLayout.EAST);
        return ret;
    }

    /**
     * Mutates the shared constraints. The label takes one cell, and then REMAINDER makes the
     * component end the row. The constraints are left with gridwidth REMAINDER afterwards.
     */
    private void addOption(JPanel panel, GridBagConstraints constraints, String labelKey, Component component) {
        constraints.gridwidth = 1;
        panel.add(new JLabel(I18NHelper.getUIString(labelKey)), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(component, constraints);
    }

    /**
     * Copies only the fields listed below from the persisted user settings into the shared
     * settings object. The settings' wrappers and topic stay as the caller set them, and then the
     * result is pushed into the widgets.
     */
    public void load() {
        loading = true;
        GenerateDataSettings userSettings = GenerateDataSettings.fromUserSettings();
        settings.setKeyType(userSettings.getKeyType());
        settings.setKeyTemplate(userSettings.getKeyTemplate());
        settings.setValueType(userSettings.getValueType());
        settings.setValueTemplate(userSettings.getValueTemplate());
        settings.setHeaderTemplate(userSettings.getHeaderTemplate());
        settings.setMessageCount(userSettings.getMessageCount());
        settings.setDelayMillis(userSettings.getDelayMillis());
        settings.setMaxMessagesPerSecond(userSettings.getMaxMessagesPerSecond());
        settings.setStartingTimestampText(userSettings.getStartingTimestampText());
        settings.setStartingTimestamp(userSettings.getStartingTimestamp());
        settings.setStopOnFirstError(userSettings.isStopOnFirstError());
        settings.setPartitionStrategy(userSettings.getPartitionStrategy());
        applySettings();
    }

    /**
     * Pushes the shared settings into the widgets. loading stays true throughout, so the combo
     * action listeners do not replace templates and the document listeners do not mark edits.
     */
    public void applySettings() {
        loading = true;
        // Wrappers are set first so that a later selectAllPartitions, triggered through setButtons
        // for the default partitioner, acts on the new partition list.
        partitionsPanel.setWrappers(settings.getWrappers());
        // Each type is selected before its template text is set, so the stored template, not a
        // default, is what remains in the area.
        keyTypeCombo.setSelectedItem(settings.getKeyType());
        setTemplateText(keyTemplateArea, settings.getKeyTemplate());
        valueTypeCombo.setSelectedItem(settings.getValueType());
        setTemplateText(valueTemplateArea, settings.getValueTemplate());
        headerTemplateArea.setText(settings.getHeaderTemplate());
        messageCountField.setText("" + settings.getMessageCount());
        delayMillisField.setText("" + settings.getDelayMillis());
        maxMessagesPerSecondField.setText("" + settings.getMaxMessagesPerSecond());
        startingTimestampField.setText(settings.getStartingTimestampText());
        stopOnFirstErrorCheck.setSelected(settings.isStopOnFirstError());
        partitionStrategyCombo.setSelectedItem(settings.getPartitionStrategy());
        // Loaded text counts as unedited, so the next type change may replace it with a default
        // template.
        keyTemplateChangedByUser = false;
        valueTemplateChangedByUser = false;
        loading = false;
        // Runs after loading is cleared to bring visibility, help keys and partition editing in
        // line with the loaded selections.
        setButtons();
    }

    /**
     * The full path: generation checks, strict timestamp parsing, and persistence to user
     * settings.
     */
    public void save() throws Exception {
        save(true, true);
    }

    /**
     * Skips the generation checks and persistence, and treats an unparsable timestamp as none. The
     * numeric fields are still checked, so this can still throw.
     */
    public void saveDraft() throws Exception {
        save(false, false);
    }

    /**
     * Every check runs before any setter, so a thrown exception leaves the shared settings exactly
     * as they were. The selected partitions are written even for drafts.
     */
    private void save(boolean validateForGenerate, boolean saveToUserSettings) throws Exception {
        GenerateDataType keyType = (GenerateDataType)keyTypeCombo.getSelectedItem();
        GenerateDataType valueType = (GenerateDataType)valueTypeCombo.getSelectedItem();
        PartitionStrategy partitionStrategy = (PartitionStrategy)partitionStrategyCombo.getSelectedItem();
        List<PartitionWrapper> selectedPartitions = getSelectedPartitions();
        if (validateForGenerate) {
            validate(keyType, keyTemplateArea.getText(), I18NHelper.getUIString("commonui_key"), partitionStrategy, selectedPartitions);
            validate(valueType, valueTemplateArea.getText(), I18NHelper.getUIString("commonui_value"), partitionStrategy, selectedPartitions);
            validateHeaders();
            // Rejects a run that would produce nothing, meaning neither key nor value generates
            // and the header template is blank.
            if (!keyType.generates() && !valueType.generates() && StringUtils.allWhitespace(headerTemplateArea.getText())) {
                throw validationException(I18NHelper.getUIString("generatedatadialog_generate_something"));
            }
            // Only the Kafka default partitioner may run with no selected partitions.
            if (!PartitionStrategy.KAFKA_DEFAULT_PARTITIONER.equals(partitionStrategy) && selectedPartitions.size() < 1) {
                throw validationException(I18NHelper.getUIString("generatedatadialog_no_partition_selected"));
            }
        }
        // Validity is checked before the free-limit check, which casts getNativeValue to Long.
        if (!messageCountField.isValid()) {
            throw validationException(I18NHelper.getUIString("generatedatadialog_invalid_message_count"));
        }
        if (!MessageLimitValidator.paidFeaturesAvailable()) {
            MessageLimitValidator.validateFreeMessageLimit((Long)messageCountField.getNativeValue());
        }
        if (!delayMillisField.isValid()) {
            throw validationException(I18NHelper.getUIString("generatedatadialog_invalid_delay"));
        }
        if (!maxMessagesPerSecondField.isValid()) {
            throw validationException(I18NHelper.getUIString("generatedatadialog_invalid_max_messages_per_second"));
        }
        // Strict parsing throws on bad text, while draft parsing logs it and yields null. Blank
        // text gives null either way.
        Date startingTimestamp = validateForGenerate ? parseStartingTimestamp() : parseStartingTimestampDraft();
        settings.setKeyType(keyType);
        settings.setKeyTemplate(keyTemplateArea.getText());
        settings.setValueType(valueType);
        settings.setValueTemplate(valueTemplateArea.getText());
        settings.setHeaderTemplate(headerTemplateArea.getText());
        settings.setMessageCount((Long)messageCountField.getNativeValue());
        settings.setDelayMillis((Long)delayMillisField.getNativeValue());
        settings.setMaxMessagesPerSecond((Long)maxMessagesPerSecondField.getNativeValue());
        settings.setStartingTimestampText(startingTimestampField.getText());
        // The timestamp is stored as epoch milliseconds, or null when the field is blank or, for a
        // draft, unparsable.
        settings.setStartingTimestamp(startingTimestamp == null ? null : startingTimestamp.getTime());
        settings.setStopOnFirstError(stopOnFirstErrorCheck.isSelected());
        settings.setPartitionStrategy(partitionStrategy);
        settings.setSelectedPartitions(selectedPartitions);
        // Only save() persists. saveDraft and createPreviewText rely on save() for the shared
        // object; createPreviewText calls save(), which persists as well.
        if (saveToUserSettings) {
            settings.saveToUserSettings();
        }
    }

    public List<PartitionWrapper> getSelectedPartitions() {
        return partitionsPanel.getSelectedPartitions();
    }

    /**
     * Logs the message at warn level with the new exception attached, so the stack is recorded. It
     * returns rather than throws, so callers write "throw validationException(...)".
     */
    private Exception validationException(String message) {
        Exception ret = new Exception(message);
        LOG.warn(message, ret);
        return ret;
    }

    private Exception validationException(String message, Throwable cause) {
        Exception ret = new Exception(message, cause);
        LOG.warn(message, ret);
        return ret;
    }

    public void selectAllPartitions() {
        partitionsPanel.selectAllPartitions();
    }

    public void selectOnlyPartition(Long partitionId) {
        partitionsPanel.selectOnlyPartition(partitionId);
    }

    /**
     * Skips null and non-generating types. Otherwise it rejects a blank template, then applies the
     * hex rule for hex types and the JSON parse for JSON types. The label names the side in each
     * message.
     */
    private void validate(GenerateDataType type, String template, String label, PartitionStrategy partitionStrategy, List<PartitionWrapper> selectedPartitions) throws Exception {
        if (type == null || !type.generates()) {
            return;
        }
        if (StringUtils.allWhitespace(template)) {
            throw validationException(I18NHelper.getUIString("generatedatadialog_no_template", label));
        }
        // A binary template that holds no expression must be plain hex; once it contains "${" the
        // hex check is skipped, because the expressions only expand during generation. Whitespace
        // is ignored, as in TemplateEvaluator.
        if (type.requiresHexTemplate() && !template.contains("${") && !HexString.validHex(template.replaceAll("\\s", ""))) {
            throw validationException(I18NHelper.getUIString("generatedatadialog_invalid_hex_template", label));
        }
        if (type.requiresJsonTemplate()) {
            validateJsonTemplate(template, label, partitionStrategy, selectedPartitions);
        }
    }

    /**
     * A blank header template is allowed. Each line, split on \n or \r\n, is trimmed, and blank
     * lines are skipped.
     */
    private void validateHeaders() throws Exception {
        if (StringUtils.allWhitespace(headerTemplateArea.getText())) {
            return;
        }
        String[] lines = headerTemplateArea.getText().split("\\r?\\n");
        for (String line : lines) {
            String trimmed = line.trim();
            // Requires '=' at index 1 or later, so there is a non-empty name before it.
            // "source=app" passes (index 6), "=x" fails (index 0), and "flag" fails (index -1).
            if (trimmed.length() > 0 && trimmed.indexOf('=') < 1) {
                throw validationException(I18NHelper.getUIString("generatedatadialog_invalid_header_template"));
            }
        }
    }

    /**
     * Passes the topic name (null when there is no topic) and a sample partition, and wraps any
     * failure in a message naming the side, keeping the original as the cause.
     */
    private void validateJsonTemplate(String template, String label, PartitionStrategy partitionStrategy, List<PartitionWrapper> selectedPartitions) throws Exception {
        try {
            validateJsonTemplateSyntax(template, settings.getTopic() == null ? null : settings.getTopic().getName(), samplePartitionId(partitionStrategy, selectedPartitions));
        } catch (Exception ex) {
            throw validationException(I18NHelper.getUIString("generatedatadialog_invalid_json_template", label), ex);
        }
    }

    /**
     * Convenience form with no topic name and no partition.
     */
    static void validateJsonTemplateSyntax(String template) throws Exception {
        validateJsonTemplateSyntax(template, null, null);
    }

    /**
     * Templates containing "${" are first expanded once with sequence 1 and an empty variable map.
     * The result must then parse as JSON in Jackson, where malformed text throws.
     */
    static void validateJsonTemplateSyntax(String template, String topicName, Integer partitionId) throws Exception {
        String json = template;
        if (template != null && template.contains("${")) {
            json = new TemplateEvaluator().evaluate(template, 1L, topicName, partitionId, new HashMap<>());
        }
        JSON_MAPPER.readTree(json);
    }

    /**
     * Returns the first selected partition's id as an int. It returns null for the default
     * partitioner or when nothing is selected, since then no specific partition applies.
     */
    private Integer samplePartitionId(PartitionStrategy partitionStrategy, List<PartitionWrapper> selectedPartitions) {
        if (PartitionStrategy.KAFKA_DEFAULT_PARTITIONER.equals(partitionStrategy) || selectedPartitions.size() < 1) {
            return null;
        }
        return selectedPartitions.get(0).getId().intValue();
    }

    /**
     * Throws a localized validation exception on unparsable text, keeping the parse error as its
     * cause.
     */
    private Date parseStartingTimestamp() throws Exception {
        if (StringUtils.allWhitespace(startingTimestampField.getText())) {
            return null;
        }
        try {
            return DateUtils.parseDateString(startingTimestampField.getText());
        } catch (Exception ex) {
            throw validationException(I18NHelper.getUIString("finddialog_invalid_start_timestamp"), ex);
        }
    }

    /**
     * Used by drafts, so a half-typed timestamp can be kept as text without blocking the save.
     */
    private Date parseStartingTimestampDraft() {
        if (StringUtils.allWhitespace(startingTimestampField.getText())) {
            return null;
        }
        try {
            return DateUtils.parseDateString(startingTimestampField.getText());
        } catch (Exception ex) {
            LOG.debug("Invalid draft generate data starting timestamp", ex);
            return null;
        }
    }

    /**
     * When an icon is present, the button's preferred size is the icon plus one pixel in each
     * direction, which keeps it tight beside the text field.
     */
    private JButton createStartTimestampPickerButton() {
        Icon icon = IconHelper.getCalendar();
        JButton ret = new JButton(icon);
        ret.setBorderPainted(false);
        ret.setToolTipText(I18NHelper.getUIString("finddialog_start_timestamp_picker_tooltip"));
        ret.addActionListener(evt -> showStartTimestampPicker());
        if (icon != null) {
            ret.setPreferredSize(new Dimension(icon.getIconWidth() + 1, icon.getIconHeight() + 1));
        }
        return ret;
    }

    /**
     * Opens a modal OK/Cancel dialog seeded from the field. Only OK writes the picker's timestamp
     * text back; cancelling or closing leaves the field unchanged.
     */
    private void showStartTimestampPicker() {
        TimestampPickerPanel pickerPanel = new TimestampPickerPanel(getStartTimestampDateTime());
        int ret = JOptionPane.showConfirmDialog(parentDialog, pickerPanel, I18NHelper.getUIString("finddialog_start_timestamp"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (ret != JOptionPane.OK_OPTION) {
            return;
        }
        startingTimestampField.setText(pickerPanel.getSelectedTimestamp());
    }

    /**
     * Converts the parsed date to local time in the system default zone. Empty or unparsable text
     * falls back to the current time.
     */
    private LocalDateTime getStartTimestampDateTime() {
        try {
            java.util.Date date = DateUtils.parseDateString(startingTimestampField.getText());
            return LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
        } catch (Exception ex) {
            LOG.debug("Unable to parse generate data starting timestamp, using current time", ex);
            return LocalDateTime.now();
        }
    }

    /**
     * Calls save(), which validates fully and also persists user settings, so a preview with
     * invalid input throws before any record is generated. The generator is built from the
     * just-saved shared settings.
     */
    public String createPreviewText() throws Exception {
        save();
        DataGenerator generator = new DataGenerator(settings, null);
        List<GeneratedRecord> records = generator.preview();
        StringBuilder text = new StringBuilder();
        // A separator line goes between records, not before the first. For three records the
        // output is rec1, SEP, rec2, SEP, rec3, each ending with a newline.
        for (int i = 0; i < records.size(); i++) {
            if (i > 0) {
                text.append(PREVIEW_RECORD_SEPARATOR).append("\n");
            }
            GeneratedRecord record = records.get(i);
            text.append(record.toPreviewString()).append("\n");
        }
        return text.toString();
    }

    /**
     * Central sync point called after loads, type changes and strategy changes. Non-generating
     * sides have their area disabled and their scroll and template panels hidden. Schema buttons
     * appear only for types that require a JSON template.
     */
    private void setButtons() {
        GenerateDataType keyType = (GenerateDataType)keyTypeCombo.getSelectedItem();
        GenerateDataType valueType = (GenerateDataType)valueTypeCombo.getSelectedItem();
        boolean generateKey = keyType != null && keyType.generates();
        boolean generateValue = valueType != null && valueType.generates();
        boolean kafkaDefaultPartitioner = PartitionStrategy.KAFKA_DEFAULT_PARTITIONER.equals(partitionStrategyCombo.getSelectedItem());
        keyTemplateArea.setEnabled(generateKey);
        valueTemplateArea.setEnabled(generateValue);
        keyTemplateScroll.setVisible(generateKey);
        valueTemplateScroll.setVisible(generateValue);
        keyTemplatePanel.setVisible(generateKey);
        valueTemplatePanel.setVisible(generateValue);
        keyTemplateHelpButton.setHelpKey(getTemplateHelpKey(keyType));
        valueTemplateHelpButton.setHelpKey(getTemplateHelpKey(valueType));
        keyExpressionButton.setEnabled(generateKey);
        valueExpressionButton.setEnabled(generateValue);
        keySchemaTemplateButton.setVisible(keyType != null && keyType.requiresJsonTemplate());
        valueSchemaTemplateButton.setVisible(valueType != null && valueType.requiresJsonTemplate());
        // With the Kafka default partitioner, all partitions are selected and the list becomes
        // read-only. With other strategies, the list becomes editable again but keeps whatever is
        // selected.
        if (kafkaDefaultPartitioner) {
            partitionsPanel.selectAllPartitions();
        }
        partitionsPanel.setReadOnly(kafkaDefaultPartitioner);
        // Visibility changes alter the layout, so the panel is laid out and painted again.
        revalidate();
        repaint();
    }

    /**
     * BINARY maps to the binary help and JSON-template types to the JSON help. Every other case,
     * including null and DONT_GENERATE, maps to the string help.
     */
    private String getTemplateHelpKey(GenerateDataType type) {
        if (GenerateDataType.BINARY.equals(type)) {
            return "quickhelp_generatedata_binary_template";
        }
        if (type != null && type.requiresJsonTemplate()) {
            return "quickhelp_generatedata_json_template";
        }
        return "quickhelp_generatedata_string_template";
    }

    /**
     * Replaces the template with the type's default only outside loading and only while that side
     * is unedited. Since setTemplateText suppresses tracking, a default never counts as an edit.
     * For example, STRING to BINARY gives "DE AD BE EF ${seq.hex(8)}", and switching to
     * DONT_GENERATE empties the area.
     */
    private void typeChanged(boolean key) {
        GenerateDataType selectedType = key ? (GenerateDataType)keyTypeCombo.getSelectedItem()
                                            : (GenerateDataType)valueTypeCombo.getSelectedItem();
        JTextArea templateArea = key ? keyTemplateArea : valueTemplateArea;
        boolean templateChangedByUser = key ? keyTemplateChangedByUser : valueTemplateChangedByUser;
        if (!loading && !templateChangedByUser) {
            setTemplateText(templateArea, getDefaultTemplate(key, selectedType));
        }
        setButtons();
    }

    private void partitionStrategyChanged() {
        setButtons();
    }

    /**
     * Key and value share the same defaults: empty for null or non-generating types, the hex
     * template for BINARY, and the JSON example for everything else.
     */
    private String getDefaultTemplate(boolean key, GenerateDataType type) {
        if (type == null || !type.generates()) {
            return "";
        }
        if (GenerateDataType.BINARY.equals(type)) {
            return DEFAULT_BINARY_TEMPLATE;
        }
        return DEFAULT_VALUE_TEMPLATE;
    }

    /**
     * The finally block clears the suppression flag even if setText throws, so later typing is
     * still tracked.
     */
    private void setTemplateText(JTextArea templateArea, String value) {
        suppressTemplateChangeTracking = true;
        try {
            templateArea.setText(value);
        } finally {
            suppressTemplateChangeTracking = false;
        }
    }

    /**
     * Any insert, remove or attribute change outside loading and suppression sets that side's edit
     * flag. The flag stays set until applySettings resets it.
     */
    private void trackTemplateChanges(JTextArea templateArea, boolean key) {
        templateArea.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { templateChanged(); }

            public void removeUpdate(DocumentEvent e) { templateChanged(); }

            public void changedUpdate(DocumentEvent e) { templateChanged(); }

            private void templateChanged() {
                if (loading || suppressTemplateChangeTracking) {
                    return;
                }
                if (key) {
                    keyTemplateChangedByUser = true;
                } else {
                    valueTemplateChangedByUser = true;
                }
            }
        });
    }

    /**
     * A null message name from the protobuf picker means the user cancelled, so nothing changes. A
     * null template also leaves the area untouched. Errors are logged and shown in a dialog rather
     * than thrown.
     */
    private void generateSchemaTemplate(boolean key) {
        GenerateDataType type = key ? (GenerateDataType)keyTypeCombo.getSelectedItem()
                : (GenerateDataType)valueTypeCombo.getSelectedItem();
        try {
            String protobufMessageName = selectProtobufMessage(type, key);
            if (GenerateDataType.PROTOBUF.equals(type) && protobufMessageName == null) {
                return;
            }
            String template = SchemaSampleGenerator.generateTemplate(settings.getTopic(), key, type, protobufMessageName);
            if (template == null) {
                return;
            }
            if (key) {
                // Plain setText, not setTemplateText, so the tracking listener marks the schema
                // template as a user edit and a later type change will not overwrite it.
                keyTemplateArea.setText(template);
            } else {
                valueTemplateArea.setText(template);
            }
        } catch (Exception ex) {
            LOG.error("Error generating schema template", ex);
            MessageDialog.showErrorDialog(this, ex.getMessage(), "commonui_error");
        }
    }

    /**
     * Non-protobuf types get null, which the caller ignores for them. Zero or one top-level
     * message gives "" because no choice is needed, while null from the dialog means it was
     * cancelled.
     */
    private String selectProtobufMessage(GenerateDataType type, boolean key) throws Exception {
        if (!GenerateDataType.PROTOBUF.equals(type)) {
            return null;
        }
        List<String> messageNames = SchemaSampleGenerator.getProtobufTopLevelMessageNames(settings.getTopic(), key);
        if (messageNames.size() <= 1) {
            return "";
        }
        // The dialog preselects the first message name, and the chosen value is returned as its
        // string form.
        Object selected = JOptionPane.showInputDialog(parentDialog,
                I18NHelper.getUIString("generatedatadialog_select_protobuf_message_prompt"),
                I18NHelper.getUIString("generatedatadialog_select_protobuf_message_title"),
                JOptionPane.QUESTION_MESSAGE,
                null,
                messageNames.toArray(),
                messageNames.get(0));
        return selected == null ? null : selected.toString();
    }
}
