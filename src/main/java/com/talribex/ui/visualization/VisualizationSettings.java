/*
 * Keeps a topic's chart configuration: what feeds the x axis, the y axis and the series split,
 * plus sampling, aggregation, grid lines, colours, time formats and error limits.
 * fromTopicSettings turns the stored string and boxed form into typed values and falls back to the
 * constructor defaults for missing, blank or non-positive entries. toTopicSettings writes the
 * values back in that stored form. copy gives a duplicate with its own colour array. validate
 * checks the combination against a row limit and throws a localized exception for the first
 * problem it finds.
 */
package com.talribex.ui.visualization;

import com.talribex.common.I18NHelper;
import com.talribex.model.TopicVisualizationSettings;

import java.awt.Color;
import java.awt.Paint;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;

import org.jfree.chart.plot.DefaultDrawingSupplier;

class VisualizationSettings {

    /**
     * Number of series colours kept; the copy, parse and format helpers all work on exactly this
     * many entries.
     */
    static final int SERIES_COLOR_COUNT = 20;
    /**
     * Fallback for the error-handling limits whenever a stored value is missing or not positive.
     */
    static final int DEFAULT_STOP_LOADING_AFTER_ERRORS = 1000;
    static final int DEFAULT_SHOW_ERROR_DIALOG_AFTER_ERRORS = 1;
    static final int DEFAULT_ERROR_DIALOG_LIMIT = 100;
    /**
     * Fallback bucket size, also used when the stored value is zero or negative.
     */
    static final int DEFAULT_AGGREGATION_BUCKET_SECONDS = 60;
    /**
     * SimpleDateFormat pattern; validate rejects it if it is blank or has unknown letters.
     */
    static final String DEFAULT_TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";
    static final String DEFAULT_TODAY_TIMESTAMP_FORMAT = "HH:mm:ss";

    VisualizationDataSource xDataSource;
    VisualizationDataSourceFormat xDataSourceFormat;
    /**
     * Read only when the x data source format is not SINGLE_VALUE, and then it must not be blank.
     */
    String xField;
    VisualizationDataType xFieldDataType;
    /**
     * java.time pattern, checked only for DATE_STRING x values whose source is not TIMESTAMP.
     */
    String xFieldFormat;
    String xHeaderName;
    VisualizationDataSource yDataSource;
    VisualizationDataSourceFormat yDataSourceFormat;
    String yField;
    String yHeaderName;
    VisualizationSeriesType seriesType;
    VisualizationDataSourceFormat seriesDataSourceFormat;
    String seriesField;
    String seriesHeaderName;
    /**
     * validate keeps this between 1 and a tenth of the row limit.
     */
    int sampleInterval;
    VisualizationAggregationMode aggregationMode;
    /**
     * Must be at least 1 whenever aggregationMode is not RAW.
     */
    int aggregationBucketSeconds;
    boolean showVerticalLines;
    boolean showHorizontalLines;
    Color backgroundColor;
    String timestampFormat;
    String todayTimestampFormat;
    /**
     * The constructor, fromTopicSettings and copy each leave exactly SERIES_COLOR_COUNT entries
     * here, and formatSeriesColors relies on that.
     */
    Color[] seriesColors;
    /**
     * validateErrorSettings requires each of these three counts to be at least 1.
     */
    int stopLoadingAfterErrors;
    int showErrorDialogAfterErrors;
    int errorDialogLimit;

    /**
     * The defaults plot record timestamp against value as a single raw series, with every row used
     * and both grid line sets shown; fromTopicSettings starts from these.
     */
    VisualizationSettings() {
        this.xDataSource = VisualizationDataSource.TIMESTAMP;
        this.xDataSourceFormat = VisualizationDataSourceFormat.SINGLE_VALUE;
        this.xField = "";
        this.xFieldDataType = VisualizationDataType.NUMBER;
        this.xFieldFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS";
        this.xHeaderName = "";
        this.yDataSource = VisualizationDataSource.VALUE;
        this.yDataSourceFormat = VisualizationDataSourceFormat.SINGLE_VALUE;
        this.yField = "";
        this.yHeaderName = "";
        this.seriesType = VisualizationSeriesType.SINGLE;
        this.seriesDataSourceFormat = VisualizationDataSourceFormat.SINGLE_VALUE;
        this.seriesField = "";
        this.seriesHeaderName = "";
        this.sampleInterval = 1;
        this.aggregationMode = VisualizationAggregationMode.RAW;
        this.aggregationBucketSeconds = DEFAULT_AGGREGATION_BUCKET_SECONDS;
        this.showVerticalLines = true;
        this.showHorizontalLines = true;
        this.backgroundColor = Color.lightGray;
        this.timestampFormat = DEFAULT_TIMESTAMP_FORMAT;
        this.todayTimestampFormat = DEFAULT_TODAY_TIMESTAMP_FORMAT;
        this.seriesColors = defaultSeriesColors();
        this.stopLoadingAfterErrors = DEFAULT_STOP_LOADING_AFTER_ERRORS;
        this.showErrorDialogAfterErrors = DEFAULT_SHOW_ERROR_DIALOG_AFTER_ERRORS;
        this.errorDialogLimit = DEFAULT_ERROR_DIALOG_LIMIT;
    }

    /**
     * Null input gives plain defaults. Otherwise each stored field replaces its default only when
     * present, so older stored settings that lack newer fields still load.
     */
    static VisualizationSettings fromTopicSettings(TopicVisualizationSettings settings) {
        VisualizationSettings ret = new VisualizationSettings();

        if (settings == null) {
            return ret;
        }

        ret.xDataSource = enumValue(VisualizationDataSource.class, settings.getXDataSource(), ret.xDataSource);
        ret.xDataSourceFormat = enumValue(VisualizationDataSourceFormat.class, settings.getXDataSourceFormat(), ret.xDataSourceFormat);
        ret.xField = stringValue(settings.getXField(), ret.xField);
        ret.xFieldDataType = enumValue(VisualizationDataType.class, settings.getXFieldDataType(), ret.xFieldDataType);
        ret.xFieldFormat = stringValue(settings.getXFieldFormat(), ret.xFieldFormat);
        ret.xHeaderName = stringValue(settings.getXHeaderName(), ret.xHeaderName);
        ret.yDataSource = enumValue(VisualizationDataSource.class, settings.getYDataSource(), ret.yDataSource);
        ret.yDataSourceFormat = enumValue(VisualizationDataSourceFormat.class, settings.getYDataSourceFormat(), ret.yDataSourceFormat);
        ret.yField = stringValue(settings.getYField(), ret.yField);
        ret.yHeaderName = stringValue(settings.getYHeaderName(), ret.yHeaderName);
        ret.seriesType = enumValue(VisualizationSeriesType.class, settings.getSeriesType(), ret.seriesType);
        ret.seriesDataSourceFormat = enumValue(VisualizationDataSourceFormat.class, settings.getSeriesDataSourceFormat(), ret.seriesDataSourceFormat);
        ret.seriesField = stringValue(settings.getSeriesField(), ret.seriesField);
        ret.seriesHeaderName = stringValue(settings.getSeriesHeaderName(), ret.seriesHeaderName);

        // Zero or negative stored counts are ignored, e.g. a stored sample interval of 0 keeps the
        // default of 1.
        if ((settings.getSampleInterval() != null) && (settings.getSampleInterval() > 0)) {
            ret.sampleInterval = settings.getSampleInterval();
        }

        ret.aggregationMode = enumValue(VisualizationAggregationMode.class, settings.getAggregationMode(), ret.aggregationMode);

        if ((settings.getAggregationBucketSeconds() != null) && (settings.getAggregationBucketSeconds() > 0)) {
            ret.aggregationBucketSeconds = settings.getAggregationBucketSeconds();
        }

        if (settings.getShowVerticalLines() != null) {
            ret.showVerticalLines = settings.getShowVerticalLines();
        }

        if (settings.getShowHorizontalLines() != null) {
            ret.showHorizontalLines = settings.getShowHorizontalLines();
        }

        if (settings.getBackgroundColor() != null) {
            // new Color(int) reads the low 24 bits as RGB and ignores alpha, so a stored getRGB
            // value comes back as the same opaque colour.
            ret.backgroundColor = new Color(settings.getBackgroundColor());
        }

        ret.timestampFormat = stringValue(settings.getTimestampFormat(), ret.timestampFormat);
        ret.todayTimestampFormat = stringValue(settings.getTodayTimestampFormat(), ret.todayTimestampFormat);
        // The constructor's colours serve as the per-index fallback for missing or unparsable
        // entries.
        ret.seriesColors = parseSeriesColors(settings.getSeriesColors(), ret.seriesColors);

        if ((settings.getStopLoadingAfterErrors() != null) && (settings.getStopLoadingAfterErrors() > 0)) {
            ret.stopLoadingAfterErrors = settings.getStopLoadingAfterErrors();
        }

        if ((settings.getShowErrorDialogAfterErrors() != null) && (settings.getShowErrorDialogAfterErrors() > 0)) {
            ret.showErrorDialogAfterErrors = settings.getShowErrorDialogAfterErrors();
        }

        if ((settings.getErrorDialogLimit() != null) && (settings.getErrorDialogLimit() > 0)) {
            ret.errorDialogLimit = settings.getErrorDialogLimit();
        }

        return ret;
    }

    /**
     * Enums are written by name and colours as getRGB ints, which are the forms fromTopicSettings
     * reads back; every enum field must be non-null here.
     */
    TopicVisualizationSettings toTopicSettings() {
        TopicVisualizationSettings ret = new TopicVisualizationSettings();

        ret.setXDataSource(this.xDataSource.name());
        ret.setXDataSourceFormat(this.xDataSourceFormat.name());
        ret.setXField(this.xField);
        ret.setXFieldDataType(this.xFieldDataType.name());
        ret.setXFieldFormat(this.xFieldFormat);
        ret.setXHeaderName(this.xHeaderName);
        ret.setYDataSource(this.yDataSource.name());
        ret.setYDataSourceFormat(this.yDataSourceFormat.name());
        ret.setYField(this.yField);
        ret.setYHeaderName(this.yHeaderName);
        ret.setSeriesType(this.seriesType.name());
        ret.setSeriesDataSourceFormat(this.seriesDataSourceFormat.name());
        ret.setSeriesField(this.seriesField);
        ret.setSeriesHeaderName(this.seriesHeaderName);
        ret.setSampleInterval(this.sampleInterval);
        ret.setAggregationMode(this.aggregationMode.name());
        ret.setAggregationBucketSeconds(this.aggregationBucketSeconds);
        ret.setShowVerticalLines(this.showVerticalLines);
        ret.setShowHorizontalLines(this.showHorizontalLines);
        ret.setBackgroundColor(this.backgroundColor.getRGB());
        ret.setTimestampFormat(this.timestampFormat);
        ret.setTodayTimestampFormat(this.todayTimestampFormat);
        ret.setSeriesColors(formatSeriesColors(this.seriesColors));
        ret.setStopLoadingAfterErrors(this.stopLoadingAfterErrors);
        ret.setShowErrorDialogAfterErrors(this.showErrorDialogAfterErrors);
        ret.setErrorDialogLimit(this.errorDialogLimit);

        return ret;
    }

    /**
     * Enums, strings and Color objects are immutable, so sharing them is enough. Only the colour
     * array is rebuilt, so changing an entry in the copy leaves this object's array untouched.
     */
    VisualizationSettings copy() {
        VisualizationSettings ret = new VisualizationSettings();

        ret.xDataSource = this.xDataSource;
        ret.xDataSourceFormat = this.xDataSourceFormat;
        ret.xField = this.xField;
        ret.xFieldDataType = this.xFieldDataType;
        ret.xFieldFormat = this.xFieldFormat;
        ret.xHeaderName = this.xHeaderName;
        ret.yDataSource = this.yDataSource;
        ret.yDataSourceFormat = this.yDataSourceFormat;
        ret.yField = this.yField;
        ret.yHeaderName = this.yHeaderName;
        ret.seriesType = this.seriesType;
        ret.seriesDataSourceFormat = this.seriesDataSourceFormat;
        ret.seriesField = this.seriesField;
        ret.seriesHeaderName = this.seriesHeaderName;
        ret.sampleInterval = this.sampleInterval;
        ret.aggregationMode = this.aggregationMode;
        ret.aggregationBucketSeconds = this.aggregationBucketSeconds;
        ret.showVerticalLines = this.showVerticalLines;
        ret.showHorizontalLines = this.showHorizontalLines;
        ret.backgroundColor = this.backgroundColor;
        ret.timestampFormat = this.timestampFormat;
        ret.todayTimestampFormat = this.todayTimestampFormat;
        // copySeriesColors also fills null or missing entries with defaults, so the copy always
        // has the full count.
        ret.seriesColors = copySeriesColors(this.seriesColors);
        ret.stopLoadingAfterErrors = this.stopLoadingAfterErrors;
        ret.showErrorDialogAfterErrors = this.showErrorDialogAfterErrors;
        ret.errorDialogLimit = this.errorDialogLimit;

        return ret;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so one message is shown at a
     * time.
     */
    void validate(int maxRows) throws Exception {
        // E.g. maxRows 5000 allows intervals from 1 to 500, while maxRows 5 still allows 1 because
        // of the Math.max.
        int maxSampleInterval = Math.max(1, maxRows / 10);

        if (this.sampleInterval < 1) {
            throw I18NHelper.createException("visualization_invalid_sample_interval");
        }

        if (this.sampleInterval > maxSampleInterval) {
            // The computed limit is passed as a message argument so the user sees the allowed
            // maximum.
            throw I18NHelper.createException("umessages", "visualization_sample_interval_too_high", "" + maxSampleInterval);
        }

        // The bucket size only matters when values are grouped into buckets.
        if ((this.aggregationMode != VisualizationAggregationMode.RAW) && (this.aggregationBucketSeconds < 1)) {
            throw I18NHelper.createException("visualization_invalid_aggregation_bucket");
        }

        validateTimestampFormat(this.timestampFormat, "visualization_invalid_timestamp_format");
        validateTimestampFormat(this.todayTimestampFormat, "visualization_invalid_today_timestamp_format");
        validateErrorSettings();
        // The x axis is checked in every mode, because every point needs an x value.
        validateAxis(this.xDataSource, this.xDataSourceFormat, this.xField, this.xHeaderName, true);

        // COUNT aggregation needs no y value
        if (this.aggregationMode != VisualizationAggregationMode.COUNT) {
            validateAxis(this.yDataSource, this.yDataSourceFormat, this.yField, this.yHeaderName, false);
        }

        // Series checks come last, after both axes have passed.
        validateSeries();
    }

    private void validateErrorSettings() throws Exception {
        if (this.stopLoadingAfterErrors < 1) {
            throw I18NHelper.createException("visualization_invalid_stop_loading_after_errors");
        }

        if (this.showErrorDialogAfterErrors < 1) {
            throw I18NHelper.createException("visualization_invalid_show_error_dialog_after_errors");
        }

        if (this.errorDialogLimit < 1) {
            throw I18NHelper.createException("visualization_invalid_error_dialog_limit");
        }
    }

    /**
     * SimpleDateFormat's constructor throws IllegalArgumentException for an unknown pattern
     * letter, so creating one and discarding it is enough to test the pattern.
     */
    private void validateTimestampFormat(String format, String errorKey) throws Exception {
        if (isBlank(format)) {
            throw I18NHelper.createException(errorKey);
        }

        try {
            new SimpleDateFormat(format);
        } catch (IllegalArgumentException e) {
            throw I18NHelper.createException(errorKey);
        }
    }

    private void validateAxis(VisualizationDataSource dataSource,
                              VisualizationDataSourceFormat dataSourceFormat,
                              String field,
                              String headerName,
                              boolean xAxis) throws Exception {
        // A HEADER source cannot read anything without a header name.
        if ((dataSource == VisualizationDataSource.HEADER) && isBlank(headerName)) {
            throw I18NHelper.createException(xAxis ? "visualization_no_x_header" : "visualization_no_y_header");
        }

        // Any format other than SINGLE_VALUE extracts a named field, so the field name is
        // required.
        if ((dataSourceFormat != VisualizationDataSourceFormat.SINGLE_VALUE) && isBlank(field)) {
            throw I18NHelper.createException(xAxis ? "visualization_no_x_field" : "visualization_no_y_field");
        }

        // A date pattern applies only when x comes from record content rather than the record
        // timestamp; it is tested by building a java.time formatter from it.
        if (xAxis && (dataSource != VisualizationDataSource.TIMESTAMP) && (this.xFieldDataType == VisualizationDataType.DATE_STRING)) {
            if (isBlank(this.xFieldFormat)) {
                throw I18NHelper.createException("visualization_no_x_field_format");
            }

            try {
                DateTimeFormatter.ofPattern(this.xFieldFormat);
            } catch (IllegalArgumentException e) {
                throw I18NHelper.createException("visualization_invalid_x_field_format");
            }
        }
    }

    /**
     * HEADER series need a header name. KEY, VALUE and HEADER series read a named field when their
     * format is not SINGLE_VALUE. SINGLE and PARTITION series need neither.
     */
    private void validateSeries() throws Exception {
        if ((this.seriesType == VisualizationSeriesType.HEADER) && isBlank(this.seriesHeaderName)) {
            throw I18NHelper.createException("visualization_no_series_header");
        }

        if (((this.seriesType == VisualizationSeriesType.KEY)
                || (this.seriesType == VisualizationSeriesType.VALUE)
                || (this.seriesType == VisualizationSeriesType.HEADER))
                && (this.seriesDataSourceFormat != VisualizationDataSourceFormat.SINGLE_VALUE)
                && isBlank(this.seriesField)) {
            throw I18NHelper.createException("visualization_no_series_field");
        }
    }

    /**
     * A value made only of whitespace counts as blank.
     */
    private boolean isBlank(String value) {
        return (value == null) || (value.trim().length() < 1);
    }

    /**
     * Only null falls back; an empty string is kept, unlike in enumValue.
     */
    private static String stringValue(String value, String defaultValue) {
        return (value == null) ? defaultValue : value;
    }

    /**
     * Takes JFreeChart's default paint sequence in order, wrapping round when it holds fewer
     * entries than SERIES_COLOR_COUNT; any entry that is not a plain Color becomes black.
     */
    private static Color[] defaultSeriesColors() {
        Color[] ret = new Color[SERIES_COLOR_COUNT];
        Paint[] defaultPaints = DefaultDrawingSupplier.DEFAULT_PAINT_SEQUENCE;

        for (int i = 0; i < ret.length; i++) {
            Paint paint = defaultPaints[i % defaultPaints.length];
            ret[i] = (paint instanceof Color) ? (Color)paint : Color.black;
        }

        return ret;
    }

    /**
     * Always returns SERIES_COLOR_COUNT entries: a null array, a short array or null entries fall
     * back to the default colour at that index, and extra entries are dropped. E.g. a 3-entry
     * input yields those 3 colours followed by defaults for indexes 3 to 19.
     */
    private static Color[] copySeriesColors(Color[] colors) {
        Color[] ret = new Color[SERIES_COLOR_COUNT];

        for (int i = 0; i < ret.length; i++) {
            ret[i] = ((colors == null) || (i >= colors.length) || (colors[i] == null)) ? defaultSeriesColors()[i] : colors[i];
        }

        return ret;
    }

    // Parses a comma separated list of RGB values
    private static Color[] parseSeriesColors(String value, Color[] defaultColors) {
        // Starting from a full copy means indexes past the end of the list keep their fallback,
        // e.g. a two-number list sets only colours 0 and 1.
        Color[] ret = copySeriesColors(defaultColors);

        if ((value == null) || (value.trim().length() < 1)) {
            return ret;
        }

        String[] parts = value.split(",");

        for (int i = 0; i < parts.length && i < ret.length; i++) {
            try {
                // getRGB values are usually negative because of the alpha byte, e.g. opaque blue
                // is -16776961, which parseInt accepts. Parts are not trimmed, so " 255" fails to
                // parse.
                ret[i] = new Color(Integer.parseInt(parts[i]));
            } catch (NumberFormatException e) {
                // A bad entry takes the colour passed in at the same index.
                ret[i] = defaultColors[i];
            }
        }

        return ret;
    }

    /**
     * Writes exactly SERIES_COLOR_COUNT getRGB ints joined by commas with no spaces, which is the
     * form parseSeriesColors reads; colors must hold that many non-null entries.
     */
    private static String formatSeriesColors(Color[] colors) {
        StringBuilder ret = new StringBuilder();

        for (int i = 0; i < SERIES_COLOR_COUNT; i++) {
            if (i > 0) {
                ret.append(",");
            }

            ret.append(colors[i].getRGB());
        }

        return ret.toString();
    }

    /**
     * Null or blank text falls back to the default. Any other text goes to Enum.valueOf untrimmed
     * and must match a constant name exactly, otherwise IllegalArgumentException propagates out of
     * fromTopicSettings.
     */
    private static <T extends Enum<T>> T enumValue(Class<T> enumClass, String value, T defaultValue) {
        if ((value == null) || (value.trim().length() < 1)) {
            return defaultValue;
        }

        return Enum.valueOf(enumClass, value);
    }
}
