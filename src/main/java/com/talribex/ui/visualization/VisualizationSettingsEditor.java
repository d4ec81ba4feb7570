/*
 * Builds a tabbed Swing form for editing chart visualization settings: axis sources, series split,
 * aggregation, timestamp formats, colors and error thresholds. The constructor takes a copy of the
 * given settings. init then fills the combo boxes, builds the tabs, loads the copy into the
 * controls and sets which rows show. Combo listeners call updateVisibility, so dependent rows
 * appear, hide or become disabled as choices change. Color buttons open a chooser and keep each
 * pick in editor fields. save writes the controls' values back into the copy and runs its validate
 * check, and getSettings returns that copy.
 */
package com.talribex.ui.visualization;

import com.talribex.common.I18NHelper;
import com.talribex.ui.common.IntegerValidator;
import com.talribex.ui.common.QuickHelpButton;
import com.talribex.ui.common.SoloTabbedPane;
import com.talribex.ui.common.ValidatingField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Editable state lives in two places: the copied settings object, which only save writes, and the
 * backgroundColor and seriesColors fields, which the color choosers change at once and save copies
 * over.
 */
public class VisualizationSettingsEditor extends JPanel {

    /**
     * Working copy made in the constructor; loadValues reads it, save writes it and getSettings
     * hands it out.
     */
    private final VisualizationSettings settings;

    private final JComboBox<ComboItem<VisualizationDataSource>> xSourceCombo;
    private final JComboBox<ComboItem<VisualizationDataSourceFormat>> xFormatCombo;
    private final JComboBox<ComboItem<VisualizationDataType>> xDataTypeCombo;
    /**
     * These labels and help buttons are fields so updateVisibility can hide them together with
     * their control; rows built from a plain string inside addRow stay visible at all times.
     */
    private final JLabel xHeaderLabel;
    private final JLabel xFormatLabel;
    private final JLabel xFieldLabel;
    private final JLabel xDataTypeLabel;
    private final JLabel xDateFormatLabel;
    private final QuickHelpButton xHeaderHelpButton;
    private final QuickHelpButton xFormatHelpButton;
    private final QuickHelpButton xFieldHelpButton;
    private final QuickHelpButton xDataTypeHelpButton;
    private final QuickHelpButton xDateFormatHelpButton;
    /**
     * xFormat holds the date pattern used for DATE_STRING values, and its row is labelled by
     * xDateFormatLabel; the source format is chosen in xFormatCombo instead.
     */
    private final JTextField xField;
    private final JTextField xFormat;
    private final JTextField xHeader;

    private final JComboBox<ComboItem<VisualizationDataSource>> ySourceCombo;
    private final JComboBox<ComboItem<VisualizationDataSourceFormat>> yFormatCombo;
    private final JLabel yHeaderLabel;
    private final JLabel yFieldLabel;
    private final QuickHelpButton yHeaderHelpButton;
    private final QuickHelpButton yFieldHelpButton;
    private final JTextField yField;
    private final JTextField yHeader;

    private final JComboBox<ComboItem<VisualizationSeriesType>> seriesTypeCombo;
    private final JComboBox<ComboItem<VisualizationDataSourceFormat>> seriesFormatCombo;
    private final JLabel seriesHeaderLabel;
    private final JLabel seriesFormatLabel;
    private final JLabel seriesFieldLabel;
    private final QuickHelpButton seriesHeaderHelpButton;
    private final QuickHelpButton seriesFormatHelpButton;
    private final QuickHelpButton seriesFieldHelpButton;
    private final JTextField seriesField;
    private final JTextField seriesHeader;

    private final ValidatingField sampleInterval;
    private final JComboBox<ComboItem<VisualizationAggregationMode>> aggregationModeCombo;
    private final ValidatingField aggregationBucketSeconds;
    private final JCheckBox showVerticalLines;
    private final JCheckBox showHorizontalLines;
    private final JButton backgroundColorButton;
    private final JPanel backgroundColorSwatch;
    private final JTextField timestampFormat;
    private final JTextField todayTimestampFormat;
    private final ValidatingField stopLoadingAfterErrors;
    private final ValidatingField showErrorDialogAfterErrors;
    private final ValidatingField errorDialogLimit;

    /**
     * Parallel arrays with one button and one swatch per series color slot; index i in both
     * matches seriesColors[i].
     */
    private final JButton[] seriesColorButtons;
    private final JPanel[] seriesColorSwatches;
    /**
     * Pending colors: the chooser dialogs change these, and until save runs, settings keeps the
     * colors it held when loaded.
     */
    private Color backgroundColor;
    private Color[] seriesColors;

    public VisualizationSettingsEditor(VisualizationSettings currentSettings) {
        // Edits go into the object returned by copy(); this class never writes to currentSettings
        // directly.
        this.settings = currentSettings.copy();

        this.xSourceCombo = new JComboBox<ComboItem<VisualizationDataSource>>();
        this.xFormatCombo = new JComboBox<ComboItem<VisualizationDataSourceFormat>>();
        this.xDataTypeCombo = new JComboBox<ComboItem<VisualizationDataType>>();
        this.xHeaderLabel = new JLabel(I18NHelper.getUIString("visualization_header_name"));
        this.xFormatLabel = new JLabel(I18NHelper.getUIString("visualization_source_data_type"));
        this.xFieldLabel = new JLabel(I18NHelper.getUIString("visualization_field_name"));
        this.xDataTypeLabel = new JLabel(I18NHelper.getUIString("visualization_field_data_type"));
        this.xDateFormatLabel = new JLabel(I18NHelper.getUIString("visualization_field_format"));
        this.xHeaderHelpButton = new QuickHelpButton(this, "quickhelp_visualization_x_header_name");
        this.xFormatHelpButton = new QuickHelpButton(this, "quickhelp_visualization_source_data_type");
        this.xFieldHelpButton = new QuickHelpButton(this, "quickhelp_visualization_x_field_name");
        this.xDataTypeHelpButton = new QuickHelpButton(this, "quickhelp_visualization_x_field_data_type");
        this.xDateFormatHelpButton = new QuickHelpButton(this, "quickhelp_visualization_x_field_format");
        this.xField = new JTextField();
        this.xFormat = new JTextField();
        this.xHeader = new JTextField();

        this.ySourceCombo = new JComboBox<ComboItem<VisualizationDataSource>>();
        this.yFormatCombo = new JComboBox<ComboItem<VisualizationDataSourceFormat>>();
        this.yHeaderLabel = new JLabel(I18NHelper.getUIString("visualization_header_name"));
        this.yFieldLabel = new JLabel(I18NHelper.getUIString("visualization_field_name"));
        this.yHeaderHelpButton = new QuickHelpButton(this, "quickhelp_visualization_y_header_name");
        this.yFieldHelpButton = new QuickHelpButton(this, "quickhelp_visualization_y_field_name");
        this.yField = new JTextField();
        this.yHeader = new JTextField();

        this.seriesTypeCombo = new JComboBox<ComboItem<VisualizationSeriesType>>();
        this.seriesFormatCombo = new JComboBox<ComboItem<VisualizationDataSourceFormat>>();
        this.seriesHeaderLabel = new JLabel(I18NHelper.getUIString("visualization_header_name"));
        this.seriesFormatLabel = new JLabel(I18NHelper.getUIString("visualization_source_data_type"));
        this.seriesFieldLabel = new JLabel(I18NHelper.getUIString("visualization_field_name"));
        this.seriesHeaderHelpButton = new QuickHelpButton(this, "quickhelp_visualization_series_header_name");
        this.seriesFormatHelpButton = new QuickHelpButton(this, "quickhelp_visualization_source_data_type");
        this.seriesFieldHelpButton = new QuickHelpButton(this, "quickhelp_visualization_series_field_name");
        this.seriesField = new JTextField();
        this.seriesHeader = new JTextField();

        // Accepts whole numbers from 1 to 100000; the bucket field below allows 1 to 86400
        // seconds, which is one day.
        this.sampleInterval = new ValidatingField(new IntegerValidator(1, 100000, false));
        this.aggregationModeCombo = new JComboBox<ComboItem<VisualizationAggregationMode>>();
        this.aggregationBucketSeconds = new ValidatingField(new IntegerValidator(1, 86400, false));
        this.showVerticalLines = new JCheckBox();
        this.showHorizontalLines = new JCheckBox();
        this.backgroundColorButton = new JButton(I18NHelper.getUIString("commonui_select"));
        this.backgroundColorSwatch = new JPanel();
        this.timestampFormat = new JTextField();
        this.todayTimestampFormat = new JTextField();
        // The three error counts share a range of 1 up to Integer.MAX_VALUE.
        this.stopLoadingAfterErrors = new ValidatingField(new IntegerValidator(1, Integer.MAX_VALUE, false));
        this.showErrorDialogAfterErrors = new ValidatingField(new IntegerValidator(1, Integer.MAX_VALUE, false));
        this.errorDialogLimit = new ValidatingField(new IntegerValidator(1, Integer.MAX_VALUE, false));
        this.seriesColorButtons = new JButton[VisualizationSettings.SERIES_COLOR_COUNT];
        this.seriesColorSwatches = new JPanel[VisualizationSettings.SERIES_COLOR_COUNT];
        this.backgroundColor = settings.backgroundColor;
        // Array clone is shallow, but Color objects are immutable, so chooseSeriesColor can
        // replace entries here without changing the array held by settings.
        this.seriesColors = settings.seriesColors.clone();
        // Each slot gets its own button and swatch here; listeners are attached later in
        // initCombos and the layout is built in createSeriesColorsOptionsPanel.
        for (int i = 0; i < seriesColorButtons.length; i++) {
            seriesColorButtons[i] = new JButton(I18NHelper.getUIString("commonui_select"));
            seriesColorSwatches[i] = new JPanel();
        }

        // init runs last because it reads every field assigned above.
        init();
    }

    /**
     * Order matters: initCombos must fill the combo boxes before loadValues runs, because select
     * only matches items already present and otherwise leaves the selection alone.
     */
    private void init() {
        setLayout(new BorderLayout());
        initCombos();

        SoloTabbedPane tabbedPane = new SoloTabbedPane();
        tabbedPane.add(I18NHelper.getUIString("visualization_x_axis"), createXAxisPanel()); 
        tabbedPane.add(I18NHelper.getUIString("visualization_y_axis"), createYAxisPanel()); 
        tabbedPane.add(I18NHelper.getUIString("visualization_series"), createSeriesPanel()); 
        tabbedPane.add(I18NHelper.getUIString("commonui_options"), createOptionsPanel());
        tabbedPane.add(I18NHelper.getUIString("visualization_errors"), createErrorsPanel()); 
        add(tabbedPane, BorderLayout.CENTER);

        // The explicit updateVisibility call sets row visibility from the loaded values even if no
        // listener fired while those values were selected.
        loadValues();
        updateVisibility();
    }

    /**
     * Populates each combo and only then attaches listeners, so the automatic selection of each
     * combo's first added item does not trigger updateVisibility here.
     */
    private void initCombos() {
        // Only the x axis offers TIMESTAMP. For y, a stored TIMESTAMP finds no matching item in
        // select, so KEY, the first item added, stays selected.
        addSourceItems(xSourceCombo, true);
        addSourceItems(ySourceCombo, false);
        addFormatItems(xFormatCombo);
        addFormatItems(yFormatCombo);
        addFormatItems(seriesFormatCombo);

        xDataTypeCombo.addItem(new ComboItem<VisualizationDataType>(VisualizationDataType.NUMBER, I18NHelper.getUIString("visualization_data_type_number"))); //$NON-NLS-1$
        xDataTypeCombo.addItem(new ComboItem<VisualizationDataType>(VisualizationDataType.DATE_STRING, I18NHelper.getUIString("visualization_data_type_date_string"))); //$NON-NLS-1$

        seriesTypeCombo.addItem(new ComboItem<VisualizationSeriesType>(VisualizationSeriesType.SINGLE, I18NHelper.getUIString("visualization_single_series"))); //$NON-NLS-1$
        seriesTypeCombo.addItem(new ComboItem<VisualizationSeriesType>(VisualizationSeriesType.PARTITION, I18NHelper.getUIString("visualization_series_per_partition"))); //$NON-NLS-1$
        seriesTypeCombo.addItem(new ComboItem<VisualizationSeriesType>(VisualizationSeriesType.KEY, I18NHelper.getUIString("visualization_series_per_key"))); //$NON-NLS-1$
        seriesTypeCombo.addItem(new ComboItem<VisualizationSeriesType>(VisualizationSeriesType.VALUE, I18NHelper.getUIString("visualization_series_per_value"))); //$NON-NLS-1$
        seriesTypeCombo.addItem(new ComboItem<VisualizationSeriesType>(VisualizationSeriesType.HEADER, I18NHelper.getUIString("visualization_series_per_header"))); //$NON-NLS-1$

        aggregationModeCombo.addItem(new ComboItem<VisualizationAggregationMode>(VisualizationAggregationMode.RAW, I18NHelper.getUIString("visualization_aggregation_raw"))); //$NON-NLS-1$
        aggregationModeCombo.addItem(new ComboItem<VisualizationAggregationMode>(VisualizationAggregationMode.AVERAGE, I18NHelper.getUIString("visualization_aggregation_average"))); //$NON-NLS-1$
        aggregationModeCombo.addItem(new ComboItem<VisualizationAggregationMode>(VisualizationAggregationMode.MIN, I18NHelper.getUIString("visualization_aggregation_min"))); //$NON-NLS-1$
        aggregationModeCombo.addItem(new ComboItem<VisualizationAggregationMode>(VisualizationAggregationMode.MAX, I18NHelper.getUIString("visualization_aggregation_max"))); //$NON-NLS-1$
        aggregationModeCombo.addItem(new ComboItem<VisualizationAggregationMode>(VisualizationAggregationMode.SUM, I18NHelper.getUIString("visualization_aggregation_sum"))); //$NON-NLS-1$
        aggregationModeCombo.addItem(new ComboItem<VisualizationAggregationMode>(VisualizationAggregationMode.COUNT, I18NHelper.getUIString("visualization_aggregation_count"))); //$NON-NLS-1$
        aggregationModeCombo.addItem(new ComboItem<VisualizationAggregationMode>(VisualizationAggregationMode.P95, I18NHelper.getUIString("visualization_aggregation_p95"))); //$NON-NLS-1$

        // Each source or series-type combo has two listeners: this one rebuilds its format combo
        // and keeps the chosen format, and a later one calls updateVisibility.
        xSourceCombo.addActionListener(evt -> updateFormatItems(xFormatCombo, selectedValue(xSourceCombo) == VisualizationDataSource.HEADER));
        ySourceCombo.addActionListener(evt -> updateFormatItems(yFormatCombo, selectedValue(ySourceCombo) == VisualizationDataSource.HEADER));
        seriesTypeCombo.addActionListener(evt -> updateFormatItems(seriesFormatCombo, selectedValue(seriesTypeCombo) == VisualizationSeriesType.HEADER));
        xFormatCombo.addActionListener(evt -> updateVisibility());
        yFormatCombo.addActionListener(evt -> updateVisibility());
        seriesFormatCombo.addActionListener(evt -> updateVisibility());
        xSourceCombo.addActionListener(evt -> updateVisibility());
        ySourceCombo.addActionListener(evt -> updateVisibility());
        seriesTypeCombo.addActionListener(evt -> updateVisibility());
        xDataTypeCombo.addActionListener(evt -> updateVisibility());
        aggregationModeCombo.addActionListener(evt -> updateVisibility());
        backgroundColorButton.addActionListener(evt -> chooseBackgroundColor());
        // Copies i into index because the lambda can only capture an effectively final variable;
        // each button then opens the chooser for its own slot.
        for (int i = 0; i < seriesColorButtons.length; i++) {
            int index = i;
            seriesColorButtons[i].addActionListener(evt -> chooseSeriesColor(index));
        }
    }

    /**
     * Adds items in a fixed order: TIMESTAMP first when requested, then KEY, VALUE and HEADER. The
     * first item added to an empty combo becomes its default selection.
     */
    private void addSourceItems(JComboBox<ComboItem<VisualizationDataSource>> combo, boolean includeTimestamp) {
        if (includeTimestamp) {
            combo.addItem(new ComboItem<VisualizationDataSource>(VisualizationDataSource.TIMESTAMP, I18NHelper.getUIString("visualization_message_timestamp"))); //$NON-NLS-1$
        }
        combo.addItem(new ComboItem<VisualizationDataSource>(VisualizationDataSource.KEY, I18NHelper.getUIString("visualization_message_key"))); //$NON-NLS-1$
        combo.addItem(new ComboItem<VisualizationDataSource>(VisualizationDataSource.VALUE, I18NHelper.getUIString("visualization_message_value"))); //$NON-NLS-1$
        combo.addItem(new ComboItem<VisualizationDataSource>(VisualizationDataSource.HEADER, I18NHelper.getUIString("commonui_header"))); //$NON-NLS-1$
    }

    private void addFormatItems(JComboBox<ComboItem<VisualizationDataSourceFormat>> combo) {
        combo.addItem(new ComboItem<VisualizationDataSourceFormat>(VisualizationDataSourceFormat.SINGLE_VALUE, I18NHelper.getUIString("visualization_single_value"))); //$NON-NLS-1$
        combo.addItem(new ComboItem<VisualizationDataSourceFormat>(VisualizationDataSourceFormat.JSON_STRING, I18NHelper.getUIString("commonui_json"))); //$NON-NLS-1$
    }

    /**
     * Saves the selected format, clears the list, re-adds the same two items and selects the saved
     * one again, so the user's choice survives the rebuild. If nothing was selected, select finds
     * no match and SINGLE_VALUE, the first item, stays selected.
     */
    private void updateFormatItems(JComboBox<ComboItem<VisualizationDataSourceFormat>> combo, boolean header) {
        VisualizationDataSourceFormat selected = selectedValue(combo);
        combo.removeAllItems();
        addFormatItems(combo);
        select(combo, selected);
        updateVisibility();
    }

    /**
     * Row numbers fix the GridBag order. Rows 1 to 5 use field labels and help buttons so
     * updateVisibility can hide them, and the filler at row 6 pushes all rows to the top.
     */
    private JPanel createXAxisPanel() {
        JPanel panel = createFormPanel();
        addRow(panel, 0, I18NHelper.getUIString("visualization_timestamp_source"), xSourceCombo, "quickhelp_visualization_x_source"); //$NON-NLS-1$
        addRow(panel, 1, xHeaderLabel, xHeader, xHeaderHelpButton);
        addRow(panel, 2, xFormatLabel, xFormatCombo, xFormatHelpButton);
        addRow(panel, 3, xFieldLabel, xField, xFieldHelpButton);
        addRow(panel, 4, xDataTypeLabel, xDataTypeCombo, xDataTypeHelpButton);
        addRow(panel, 5, xDateFormatLabel, xFormat, xDateFormatHelpButton);
        addFillerRow(panel, 6);
        return panel;
    }

    /**
     * The source-format row at 2 is built from strings, so it is never hidden; count aggregation
     * only disables its combo.
     */
    private JPanel createYAxisPanel() {
        JPanel panel = createFormPanel();
        addRow(panel, 0, I18NHelper.getUIString("visualization_value_source"), ySourceCombo, "quickhelp_visualization_y_source"); //$NON-NLS-1$
        addRow(panel, 1, yHeaderLabel, yHeader, yHeaderHelpButton);
        addRow(panel, 2, I18NHelper.getUIString("visualization_source_data_type"), yFormatCombo, "quickhelp_visualization_source_data_type"); //$NON-NLS-1$
        addRow(panel, 3, yFieldLabel, yField, yFieldHelpButton);
        addFillerRow(panel, 4);
        return panel;
    }

    /**
     * Follows the x axis layout: whether rows 1 to 3 show depends on the series type selected in
     * row 0.
     */
    private JPanel createSeriesPanel() {
        JPanel panel = createFormPanel();
        addRow(panel, 0, I18NHelper.getUIString("commonui_type"), seriesTypeCombo, "quickhelp_visualization_series_type"); //$NON-NLS-1$
        addRow(panel, 1, seriesHeaderLabel, seriesHeader, seriesHeaderHelpButton);
        addRow(panel, 2, seriesFormatLabel, seriesFormatCombo, seriesFormatHelpButton);
        addRow(panel, 3, seriesFieldLabel, seriesField, seriesFieldHelpButton);
        addFillerRow(panel, 4);
        return panel;
    }

    /**
     * No help keys are passed here, so these rows go through the four-argument addRow and leave
     * the help column empty.
     */
    private JPanel createErrorsPanel() {
        JPanel panel = createFormPanel(I18NHelper.getUIString("visualization_errors")); 
        addRow(panel, 0, I18NHelper.getUIString("visualization_stop_loading_after_errors"), stopLoadingAfterErrors); //$NON-NLS-1$
        addRow(panel, 1, I18NHelper.getUIString("visualization_show_error_dialog_after_errors"), showErrorDialogAfterErrors); //$NON-NLS-1$
        addRow(panel, 2, I18NHelper.getUIString("visualization_error_dialog_limit"), errorDialogLimit); //$NON-NLS-1$
        addFillerRow(panel, 3);
        return panel;
    }

    /**
     * Nests a second tabbed pane, with its tabs placed along the left side.
     */
    private Component createOptionsPanel() {
        SoloTabbedPane tabbedPane = new SoloTabbedPane(SwingConstants.LEFT);
        tabbedPane.add(I18NHelper.getUIString("commonui_data"), createDataOptionsPanel()); 
        tabbedPane.add(I18NHelper.getUIString("visualization_timestamp"), createTimestampOptionsPanel()); 
        tabbedPane.add(I18NHelper.getUIString("visualization_background"), createBackgroundOptionsPanel()); 
        tabbedPane.add(I18NHelper.getUIString("visualization_series_colors"), createSeriesColorsOptionsPanel()); 
        return tabbedPane;
    }

    private JPanel createDataOptionsPanel() {
        JPanel panel = createFormPanel();
        addRow(panel, 0, I18NHelper.getUIString("visualization_aggregation_mode"), aggregationModeCombo, "quickhelp_visualization_aggregation_mode"); //$NON-NLS-1$
        addRow(panel, 1, I18NHelper.getUIString("visualization_aggregation_bucket_seconds"), aggregationBucketSeconds, "quickhelp_visualization_aggregation_bucket_seconds"); //$NON-NLS-1$
        addRow(panel, 2, I18NHelper.getUIString("visualization_sample_interval"), sampleInterval, "quickhelp_visualization_sample_interval"); //$NON-NLS-1$
        addFillerRow(panel, 3);
        return panel;
    }

    private JPanel createTimestampOptionsPanel() {
        JPanel panel = createFormPanel(I18NHelper.getUIString("visualization_timestamp")); 
        addRow(panel, 0, I18NHelper.getUIString("visualization_timestamp_format"), timestampFormat, "quickhelp_visualization_timestamp_format"); //$NON-NLS-1$
        addRow(panel, 1, I18NHelper.getUIString("visualization_today_timestamp_format"), todayTimestampFormat, "quickhelp_visualization_today_timestamp_format"); //$NON-NLS-1$
        addFillerRow(panel, 2);
        return panel;
    }

    private JPanel createBackgroundOptionsPanel() {
        JPanel panel = createFormPanel(I18NHelper.getUIString("visualization_background")); 
        addRow(panel, 0, I18NHelper.getUIString("visualization_show_vertical_lines"), showVerticalLines, "quickhelp_visualization_show_vertical_lines"); //$NON-NLS-1$
        addRow(panel, 1, I18NHelper.getUIString("visualization_show_horizontal_lines"), showHorizontalLines, "quickhelp_visualization_show_horizontal_lines"); //$NON-NLS-1$
        addRow(panel, 2, I18NHelper.getUIString("visualization_background_color"), createBackgroundColorPanel(), "quickhelp_visualization_background_color"); //$NON-NLS-1$
        addFillerRow(panel, 3);
        return panel;
    }

    /**
     * Splits the color slots into two columns. Slots 0 to 9 go on the left at rows 0 to 9, and
     * later slots go on the right at row i - 10. Labels are one-based, so slot 12 shows as color
     * 13 in right-hand row 2.
     */
    private JScrollPane createSeriesColorsOptionsPanel() {
        JPanel panel = createFormPanel(I18NHelper.getUIString("visualization_colors")); 
        JPanel leftPanel = new JPanel(new GridBagLayout());
        JPanel rightPanel = new JPanel(new GridBagLayout());
        // This constraints object only places the two column panels inside the outer panel.
        GridBagConstraints constraints = new GridBagConstraints();

        for (int i = 0; i < 10; i++) {
            addRow(leftPanel, i, I18NHelper.getUIString("visualization_series_color", i + 1), createColorPanel(seriesColorButtons[i], seriesColorSwatches[i]), "quickhelp_visualization_series_color"); //$NON-NLS-1$
        }
        addFillerRow(leftPanel, 10);

        for (int i = 10; i < seriesColorButtons.length; i++) {
            addRow(rightPanel, i - 10, I18NHelper.getUIString("visualization_series_color", i + 1), createColorPanel(seriesColorButtons[i], seriesColorSwatches[i]), "quickhelp_visualization_series_color"); //$NON-NLS-1$
        }
        addFillerRow(rightPanel, 10);

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.fill = GridBagConstraints.BOTH;
        // Insets of 4 on each facing side give an 8-pixel gap between the columns, which share
        // spare width equally through weightx 1.
        constraints.insets = new Insets(0, 0, 0, 4);
        panel.add(leftPanel, constraints);

        constraints.gridx = 1;
        constraints.insets = new Insets(0, 4, 0, 0);
        panel.add(rightPanel, constraints);

        // Scrolls when the color rows do not fit in the tab.
        return new JScrollPane(panel);
    }

    private JPanel createBackgroundColorPanel() {
        return createColorPanel(backgroundColorButton, backgroundColorSwatch);
    }

    /**
     * Lays out the button, a 10-pixel gap and a square swatch on one line, with no FlowLayout
     * gaps.
     */
    private JPanel createColorPanel(JButton button, JPanel swatch) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // The margin is set before measuring, because the button's preferred height, and therefore
        // the swatch side, depends on it.
        button.setMargin(new Insets(1, 8, 1, 8));
        int swatchSize = button.getPreferredSize().height;
        swatch.setPreferredSize(new Dimension(swatchSize, swatchSize));
        swatch.setBorder(BorderFactory.createLineBorder(Color.gray));
        panel.add(button);
        panel.add(Box.createHorizontalStrut(10));
        panel.add(swatch);
        return panel;
    }

    private JPanel createFormPanel() {
        return createFormPanel(I18NHelper.getUIString("commonui_data")); 
    }

    /**
     * Each form uses GridBagLayout inside a titled border; the no-argument overload titles it with
     * the commonui_data string.
     */
    private JPanel createFormPanel(String title) {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder(title));
        return panel;
    }

    /**
     * The string overloads wrap the label in a new JLabel, and the helpKey version also creates
     * its QuickHelpButton. Every path ends in the five-argument Component overload.
     */
    private void addRow(JPanel panel, int row, String label, Component component) {
        addRow(panel, row, new JLabel(label), component);
    }

    private void addRow(JPanel panel, int row, String label, Component component, String helpKey) {
        addRow(panel, row, new JLabel(label), component, new QuickHelpButton(this, helpKey));
    }

    private void addRow(JPanel panel, int row, JLabel label, Component component) {
        // The Component cast is required: without it, this call would resolve to this same JLabel
        // overload and recurse forever.
        addRow(panel, row, (Component) label, component);
    }

    private void addRow(JPanel panel, int row, JLabel label, Component component, QuickHelpButton helpButton) {
        addRow(panel, row, (Component) label, component, helpButton);
    }

    private void addRow(JPanel panel, int row, Component label, Component component) {
        // A null help button tells the final overload to leave column 2 empty.
        addRow(panel, row, label, component, (QuickHelpButton) null);
    }

    /**
     * Column 0 holds the label at its natural width, column 1 takes all spare width, and column 2
     * holds the optional help button. GridBagLayout keeps its own copy of the constraints on each
     * add, so changing this object for the next column leaves earlier cells as placed.
     */
    private void addRow(JPanel panel, int row, Component label, Component component, QuickHelpButton helpButton) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = row;
        constraints.weightx = 0;
        constraints.insets = new Insets(4, 4, 4, 4);
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(label, constraints);

        constraints.gridx = 1;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        panel.add(component, constraints);

        if (helpButton != null) {
            constraints.gridx = 2;
            constraints.weightx = 0;
            constraints.fill = GridBagConstraints.NONE;
            panel.add(helpButton, constraints);
        }
    }

    /**
     * Adds an empty panel spanning all columns with weighty 1, so it absorbs extra height and
     * keeps the form rows packed at the top.
     */
    private void addFillerRow(JPanel panel, int row) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = row;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.fill = GridBagConstraints.BOTH;
        panel.add(new JPanel(), constraints);
    }

    /**
     * Copies each setting into its control; numbers become text through string concatenation, so
     * 60 becomes "60". Selecting combo values here can fire the listeners from initCombos, so rows
     * may update as each value is set.
     */
    private void loadValues() {
        select(xSourceCombo, settings.xDataSource);
        select(xFormatCombo, settings.xDataSourceFormat);
        select(xDataTypeCombo, settings.xFieldDataType);
        xField.setText(settings.xField);
        xFormat.setText(settings.xFieldFormat);
        xHeader.setText(settings.xHeaderName);

        select(ySourceCombo, settings.yDataSource);
        select(yFormatCombo, settings.yDataSourceFormat);
        yField.setText(settings.yField);
        yHeader.setText(settings.yHeaderName);

        select(seriesTypeCombo, settings.seriesType);
        select(seriesFormatCombo, settings.seriesDataSourceFormat);
        seriesField.setText(settings.seriesField);
        seriesHeader.setText(settings.seriesHeaderName);
        select(aggregationModeCombo, settings.aggregationMode);
        aggregationBucketSeconds.setText("" + settings.aggregationBucketSeconds); //$NON-NLS-1$
        sampleInterval.setText("" + settings.sampleInterval); //$NON-NLS-1$
        showVerticalLines.setSelected(settings.showVerticalLines);
        showHorizontalLines.setSelected(settings.showHorizontalLines);
        timestampFormat.setText(settings.timestampFormat);
        todayTimestampFormat.setText(settings.todayTimestampFormat);
        stopLoadingAfterErrors.setText("" + settings.stopLoadingAfterErrors); //$NON-NLS-1$
        showErrorDialogAfterErrors.setText("" + settings.showErrorDialogAfterErrors); //$NON-NLS-1$
        errorDialogLimit.setText("" + settings.errorDialogLimit); //$NON-NLS-1$
        // Resets the pending colors from settings so the swatches show the stored values.
        backgroundColor = settings.backgroundColor;
        seriesColors = settings.seriesColors.clone();
        updateBackgroundColorButton();
        updateSeriesColorButtons();
    }

    /**
     * Reads each control into the copy, then runs settings.validate. The fields are already
     * written when validate runs, so if it throws, the exception reaches the caller while the copy
     * holds the new values.
     */
    public void save() throws Exception {
        settings.xDataSource = selectedValue(xSourceCombo);
        settings.xDataSourceFormat = selectedValue(xFormatCombo);
        settings.xFieldDataType = selectedValue(xDataTypeCombo);
        settings.xField = xField.getText();
        settings.xFieldFormat = xFormat.getText();
        settings.xHeaderName = xHeader.getText();

        settings.yDataSource = selectedValue(ySourceCombo);
        settings.yDataSourceFormat = selectedValue(yFormatCombo);
        settings.yField = yField.getText();
        settings.yHeaderName = yHeader.getText();

        settings.seriesType = selectedValue(seriesTypeCombo);
        settings.seriesDataSourceFormat = selectedValue(seriesFormatCombo);
        settings.seriesField = seriesField.getText();
        settings.seriesHeaderName = seriesHeader.getText();
        settings.aggregationMode = selectedValue(aggregationModeCombo);
        // The bucket field is disabled in raw mode, so an invalid entry there falls back to 60 seconds.
        if (settings.aggregationMode == VisualizationAggregationMode.RAW && !aggregationBucketSeconds.isValid()) {
            settings.aggregationBucketSeconds = VisualizationSettings.DEFAULT_AGGREGATION_BUCKET_SECONDS;
        } else {
            settings.aggregationBucketSeconds = (Integer) aggregationBucketSeconds.getNativeValue();
        }
        settings.sampleInterval = (Integer) sampleInterval.getNativeValue();
        settings.showVerticalLines = showVerticalLines.isSelected();
        settings.showHorizontalLines = showHorizontalLines.isSelected();
        settings.timestampFormat = timestampFormat.getText();
        settings.todayTimestampFormat = todayTimestampFormat.getText();
        settings.stopLoadingAfterErrors = (Integer) stopLoadingAfterErrors.getNativeValue();
        settings.showErrorDialogAfterErrors = (Integer) showErrorDialogAfterErrors.getNativeValue();
        settings.errorDialogLimit = (Integer) errorDialogLimit.getNativeValue();
        settings.backgroundColor = backgroundColor;
        // Stores a clone so later color picks in this editor do not change the array just saved.
        settings.seriesColors = seriesColors.clone();
        settings.validate(1000000);
    }

    /**
     * Derives flags from the current combo selections, then sets the visible or enabled state of
     * the dependent rows. GridBagLayout gives hidden components no space, so a hidden row
     * collapses. For example, source VALUE, format JSON_STRING and data type NUMBER show the
     * format, field and data type rows and hide the header and date format rows.
     */
    private void updateVisibility() {
        boolean xTimestamp = selectedValue(xSourceCombo) == VisualizationDataSource.TIMESTAMP;
        // A null selection compares unequal to SINGLE_VALUE, so these structured flags are true
        // when no format is selected.
        boolean xStructured = selectedValue(xFormatCombo) != VisualizationDataSourceFormat.SINGLE_VALUE;
        boolean yStructured = selectedValue(yFormatCombo) != VisualizationDataSourceFormat.SINGLE_VALUE;
        VisualizationSeriesType seriesType = selectedValue(seriesTypeCombo);
        boolean countAggregation = selectedValue(aggregationModeCombo) == VisualizationAggregationMode.COUNT;
        boolean rawAggregation = selectedValue(aggregationModeCombo) == VisualizationAggregationMode.RAW;
        // Only the key, value and header series types are true here, so SINGLE and PARTITION hide
        // the series format and field rows.
        boolean seriesHasValue = seriesType == VisualizationSeriesType.KEY ||
            seriesType == VisualizationSeriesType.VALUE ||
            seriesType == VisualizationSeriesType.HEADER;
        boolean seriesStructured = selectedValue(seriesFormatCombo) != VisualizationDataSourceFormat.SINGLE_VALUE;

        xHeader.setVisible(selectedValue(xSourceCombo) == VisualizationDataSource.HEADER);
        xHeaderLabel.setVisible(selectedValue(xSourceCombo) == VisualizationDataSource.HEADER);
        xHeaderHelpButton.setVisible(selectedValue(xSourceCombo) == VisualizationDataSource.HEADER);
        // A timestamp x source hides the format, field, data type and date pattern rows together.
        xFormatCombo.setVisible(!xTimestamp);
        xFormatLabel.setVisible(!xTimestamp);
        xFormatHelpButton.setVisible(!xTimestamp);
        xField.setVisible(!xTimestamp && xStructured);
        xFieldLabel.setVisible(!xTimestamp && xStructured);
        xFieldHelpButton.setVisible(!xTimestamp && xStructured);
        xDataTypeCombo.setVisible(!xTimestamp);
        xDataTypeLabel.setVisible(!xTimestamp);
        xDataTypeHelpButton.setVisible(!xTimestamp);
        xFormat.setVisible(!xTimestamp && selectedValue(xDataTypeCombo) == VisualizationDataType.DATE_STRING);
        xDateFormatLabel.setVisible(!xTimestamp && selectedValue(xDataTypeCombo) == VisualizationDataType.DATE_STRING);
        xDateFormatHelpButton.setVisible(!xTimestamp && selectedValue(xDataTypeCombo) == VisualizationDataType.DATE_STRING);

        yHeader.setVisible(selectedValue(ySourceCombo) == VisualizationDataSource.HEADER);
        yHeaderLabel.setVisible(selectedValue(ySourceCombo) == VisualizationDataSource.HEADER);
        yHeaderHelpButton.setVisible(selectedValue(ySourceCombo) == VisualizationDataSource.HEADER);
        yField.setVisible(yStructured);
        yFieldLabel.setVisible(yStructured);
        yFieldHelpButton.setVisible(yStructured);
        // Count aggregation disables the y controls but keeps them visible.
        ySourceCombo.setEnabled(!countAggregation);
        yFormatCombo.setEnabled(!countAggregation);
        yHeader.setEnabled(!countAggregation);
        yField.setEnabled(!countAggregation);
        // Raw mode disables the bucket field, and save then falls back when that field holds an
        // invalid entry.
        aggregationBucketSeconds.setEnabled(!rawAggregation);

        seriesHeader.setVisible(seriesType == VisualizationSeriesType.HEADER);
        seriesHeaderLabel.setVisible(seriesType == VisualizationSeriesType.HEADER);
        seriesHeaderHelpButton.setVisible(seriesType == VisualizationSeriesType.HEADER);
        seriesFormatCombo.setVisible(seriesHasValue);
        seriesFormatLabel.setVisible(seriesHasValue);
        seriesFormatHelpButton.setVisible(seriesHasValue);
        seriesField.setVisible(seriesHasValue && seriesStructured);
        seriesFieldLabel.setVisible(seriesHasValue && seriesStructured);
        seriesFieldHelpButton.setVisible(seriesHasValue && seriesStructured);
        // revalidate makes the layout recompute after visibility changes, and repaint redraws the
        // areas that changed.
        revalidate();
        repaint();
    }

    /**
     * JColorChooser.showDialog returns null on cancel, so only a confirmed choice replaces the
     * pending color; the dialog opens on the current color.
     */
    private void chooseBackgroundColor() {
        Color selected = JColorChooser.showDialog(this, 
        		I18NHelper.getUIString("visualization_select_background_color"), backgroundColor); //$NON-NLS-1$
        if (selected != null) {
            backgroundColor = selected;
            updateBackgroundColorButton();
        }
    }

    private void updateBackgroundColorButton() {
        backgroundColorSwatch.setBackground(backgroundColor);
    }

    /**
     * The dialog title gets the one-based slot number, matching the row labels. Only
     * seriesColors[index] changes, but every swatch is refreshed.
     */
    private void chooseSeriesColor(int index) {
        Color selected = JColorChooser.showDialog(this,
            I18NHelper.getUIString("visualization_select_series_color", index + 1), seriesColors[index]); //$NON-NLS-1$
        if (selected != null) {
            seriesColors[index] = selected;
            updateSeriesColorButtons();
        }
    }

    private void updateSeriesColorButtons() {
        for (int i = 0; i < seriesColorSwatches.length; i++) {
            seriesColorSwatches[i].setBackground(seriesColors[i]);
        }
    }

    /**
     * Returns the working copy, which reflects the control values only after save has run.
     */
    public VisualizationSettings getSettings() {
        return settings;
    }

    /**
     * Returns the value behind the selected item, or null when the combo has no selection.
     */
    @SuppressWarnings("unchecked")
    private static <T> T selectedValue(JComboBox<ComboItem<T>> combo) {
        ComboItem<T> item = (ComboItem<T>) combo.getSelectedItem();
        return item == null ? null : item.value;
    }

    /**
     * Compares with ==, which suits enum constants, and selects the first match. With no match the
     * current selection stays, so select(ySourceCombo, TIMESTAMP) changes nothing.
     */
    private static <T> void select(JComboBox<ComboItem<T>> combo, T value) {
        for (int i = 0; i < combo.getItemCount(); i++) {
            if (combo.getItemAt(i).value == value) {
                combo.setSelectedIndex(i);
                return;
            }
        }
    }
}
