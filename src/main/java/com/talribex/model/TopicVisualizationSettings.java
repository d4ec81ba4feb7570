package com.talribex.model;

/**
 * Stores per-topic visualization data source settings.
 * 
 */
public class TopicVisualizationSettings {

	/**
	 * Every setting here is nullable with no default, so callers must handle null as "not set" for
	 * each field.
	 */
	private String xDataSource;
	private String xDataSourceFormat;
	private String xField;
	private String xFieldDataType;
	private String xFieldFormat;
	private String xHeaderName;
	
	/**
	 * Y-axis settings mirror the X-axis ones, minus a field data type and a field format.
	 */
	private String yDataSource;
	private String yDataSourceFormat;
	private String yField;
	private String yHeaderName;
	private String seriesType;
	
	/**
	 * Series settings have no data source of their own, only a format, field and header name.
	 */
	private String seriesDataSourceFormat;
	private String seriesField;
	private String seriesHeaderName;
	
	/**
	 * Boxed Integer rather than int, so an unset interval stays null instead of reading as zero.
	 */
	private Integer sampleInterval;
	private String aggregationMode;
	/**
	 * Kept separate from aggregationMode; nothing here checks that the two are set together or
	 * that the bucket is positive.
	 */
	private Integer aggregationBucketSeconds;
	
	/**
	 * Boxed Boolean, so three states: true, false, or null for not configured.
	 */
	private Boolean showVerticalLines;
	private Boolean showHorizontalLines;
	/**
	 * Stored as a boxed Integer rather than a colour object; null means no colour is set.
	 */
	private Integer backgroundColor;
	
	/**
	 * Stored as raw pattern text; nothing here checks that it is a valid format.
	 */
	private String timestampFormat;
	private String todayTimestampFormat;
	/**
	 * Holds all series colours in one string; the setter applies no parsing or validation.
	 */
	private String seriesColors;
	
	/**
	 * The three error thresholds are independent; nothing here enforces any order between them or
	 * rejects zero or negative values.
	 */
	private Integer stopLoadingAfterErrors;
	private Integer showErrorDialogAfterErrors;
	private Integer errorDialogLimit;

	/**
	 * @return the xDataSource
	 */
	public String getXDataSource() {
		// Getters and setters pass values straight through with no copying, trimming or null
		// handling.
		return xDataSource;
	}

	/**
	 * Sets the X-axis data source.
	 * 
	 * @param dataSource The data source to set.
	 */
	public void setXDataSource(String dataSource) {
		this.xDataSource = dataSource;
	}

	/**
	 * @return the xDataSourceFormat
	 */
	public String getXDataSourceFormat() {
		return xDataSourceFormat;
	}

	/**
	 * Sets the X-axis data source format.
	 * 
	 * @param dataSourceFormat The data source format to set.
	 */
	public void setXDataSourceFormat(String dataSourceFormat) {
		this.xDataSourceFormat = dataSourceFormat;
	}

	/**
	 * @return the xField
	 */
	public String getXField() {
		return xField;
	}

	/**
	 * Sets the X-axis field.
	 * 
	 * @param field The field to set.
	 */
	public void setXField(String field) {
		this.xField = field;
	}

	/**
	 * @return the xFieldDataType
	 */
	public String getXFieldDataType() {
		return xFieldDataType;
	}

	/**
	 * Sets the X-axis field data type.
	 * 
	 * @param fieldDataType The field data type to set.
	 */
	public void setXFieldDataType(String fieldDataType) {
		this.xFieldDataType = fieldDataType;
	}

	/**
	 * @return the xFieldFormat
	 */
	public String getXFieldFormat() {
		return xFieldFormat;
	}

	/**
	 * Sets the X-axis field format.
	 * 
	 * @param fieldFormat The field format to set.
	 */
	public void setXFieldFormat(String fieldFormat) {
		this.xFieldFormat = fieldFormat;
	}

	/**
	 * @return the xHeaderName
	 */
	public String getXHeaderName() {
		return xHeaderName;
	}

	/**
	 * Sets the X-axis header name.
	 * 
	 * @param headerName The header name to set.
	 */
	public void setXHeaderName(String headerName) {
		this.xHeaderName = headerName;
	}

	/**
	 * @return the yDataSource
	 */
	public String getYDataSource() {
		return yDataSource;
	}

	/**
	 * Sets the Y-axis data source.
	 * 
	 * @param dataSource The data source to set.
	 */
	public void setYDataSource(String dataSource) {
		this.yDataSource = dataSource;
	}

	/**
	 * @return the yDataSourceFormat
	 */
	public String getYDataSourceFormat() {
		return yDataSourceFormat;
	}

	/**
	 * Sets the Y-axis data source format.
	 * 
	 * @param dataSourceFormat The data source format to set.
	 */
	public void setYDataSourceFormat(String dataSourceFormat) {
		this.yDataSourceFormat = dataSourceFormat;
	}

	/**
	 * @return the yField
	 */
	public String getYField() {
		return yField;
	}

	/**
	 * Sets the Y-axis field.
	 * 
	 * @param field The field to set.
	 */
	public void setYField(String field) {
		this.yField = field;
	}

	/**
	 * @return the yHeaderName
	 */
	public String getYHeaderName() {
		return yHeaderName;
	}

	/**
	 * Sets the Y-axis header name.
	 * 
	 * @param headerName The header name to set.
	 */
	public void setYHeaderName(String headerName) {
		this.yHeaderName = headerName;
	}

	/**
	 * @return the seriesType
	 */
	public String getSeriesType() {
		return seriesType;
	}

	/**
	 * Sets the Chart series type.
	 * 
	 * @param seriesType The series type to set.
	 */
	public void setSeriesType(String seriesType) {
		this.seriesType = seriesType;
	}

	/**
	 * @return the seriesDataSourceFormat
	 */
	public String getSeriesDataSourceFormat() {
		return seriesDataSourceFormat;
	}

	/**
	 * Sets the Chart series data source format.
	 * 
	 * @param seriesDataSourceFormat The series data source format to set.
	 */
	public void setSeriesDataSourceFormat(String seriesDataSourceFormat) {
		this.seriesDataSourceFormat = seriesDataSourceFormat;
	}

	/**
	 * @return the seriesField
	 */
	public String getSeriesField() {
		return seriesField;
	}

	/**
	 * Sets the Chart series field.
	 * 
	 * @param seriesField The series field to set.
	 */
	public void setSeriesField(String seriesField) {
		this.seriesField = seriesField;
	}

	/**
	 * @return the seriesHeaderName
	 */
	public String getSeriesHeaderName() {
		return seriesHeaderName;
	}

	/**
	 * Sets the Chart series header name.
	 * 
	 * @param seriesHeaderName The series header name to set.
	 */
	public void setSeriesHeaderName(String seriesHeaderName) {
		this.seriesHeaderName = seriesHeaderName;
	}

	/**
	 * @return the sampleInterval
	 */
	public Integer getSampleInterval() {
		return sampleInterval;
	}

	/**
	 * Sets the Chart sample interval.
	 * 
	 * @param sampleInterval The sample interval to set.
	 */
	public void setSampleInterval(Integer sampleInterval) {
		this.sampleInterval = sampleInterval;
	}

	/**
	 * @return the aggregationMode
	 */
	public String getAggregationMode() {
		return aggregationMode;
	}

	/**
	 * Sets the Chart aggregation mode.
	 * 
	 * @param aggregationMode The aggregation mode to set.
	 */
	public void setAggregationMode(String aggregationMode) {
		this.aggregationMode = aggregationMode;
	}

	/**
	 * @return the aggregationBucketSeconds
	 */
	public Integer getAggregationBucketSeconds() {
		return aggregationBucketSeconds;
	}

	/**
	 * Sets the Chart aggregation bucket seconds.
	 * 
	 * @param aggregationBucketSeconds The aggregation bucket seconds to set.
	 */
	public void setAggregationBucketSeconds(Integer aggregationBucketSeconds) {
		this.aggregationBucketSeconds = aggregationBucketSeconds;
	}

	/**
	 * @return the showVerticalLines
	 */
	public Boolean getShowVerticalLines() {
		return showVerticalLines;
	}

	/**
	 * Sets the Chart vertical lines flag.
	 * 
	 * @param showVerticalLines The vertical lines flag to set.
	 */
	public void setShowVerticalLines(Boolean showVerticalLines) {
		this.showVerticalLines = showVerticalLines;
	}

	/**
	 * @return the showHorizontalLines
	 */
	public Boolean getShowHorizontalLines() {
		return showHorizontalLines;
	}

	/**
	 * Sets the Chart horizontal lines flag.
	 * 
	 * @param showHorizontalLines The horizontal lines flag to set.
	 */
	public void setShowHorizontalLines(Boolean showHorizontalLines) {
		this.showHorizontalLines = showHorizontalLines;
	}

	/**
	 * @return the backgroundColor
	 */
	public Integer getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * Sets the Chart background color.
	 * 
	 * @param backgroundColor The background color to set.
	 */
	public void setBackgroundColor(Integer backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/**
	 * @return the timestampFormat
	 */
	public String getTimestampFormat() {
		return timestampFormat;
	}

	/**
	 * Sets the Chart timestamp format.
	 * 
	 * @param timestampFormat The timestamp format to set.
	 */
	public void setTimestampFormat(String timestampFormat) {
		this.timestampFormat = timestampFormat;
	}

	/**
	 * @return the todayTimestampFormat
	 */
	public String getTodayTimestampFormat() {
		return todayTimestampFormat;
	}

	/**
	 * Sets the Chart today timestamp format.
	 * 
	 * @param todayTimestampFormat The today timestamp format to set.
	 */
	public void setTodayTimestampFormat(String todayTimestampFormat) {
		this.todayTimestampFormat = todayTimestampFormat;
	}

	/**
	 * @return the seriesColors
	 */
	public String getSeriesColors() {
		return seriesColors;
	}

	/**
	 * Sets the Chart series colors.
	 * 
	 * @param seriesColors The series colors to set.
	 */
	public void setSeriesColors(String seriesColors) {
		this.seriesColors = seriesColors;
	}

	/**
	 * @return the stopLoadingAfterErrors
	 */
	public Integer getStopLoadingAfterErrors() {
		return stopLoadingAfterErrors;
	}

	/**
	 * Sets the stop-loading threshold.
	 * 
	 * @param stopLoadingAfterErrors The stop-loading threshold to set.
	 */
	public void setStopLoadingAfterErrors(Integer stopLoadingAfterErrors) {
		this.stopLoadingAfterErrors = stopLoadingAfterErrors;
	}

	/**
	 * @return the showErrorDialogAfterErrors
	 */
	public Integer getShowErrorDialogAfterErrors() {
		return showErrorDialogAfterErrors;
	}

	/**
	 * Sets the show-error-dialog threshold.
	 * 
	 * @param showErrorDialogAfterErrors The show-error-dialog threshold to set.
	 */
	public void setShowErrorDialogAfterErrors(Integer showErrorDialogAfterErrors) {
		this.showErrorDialogAfterErrors = showErrorDialogAfterErrors;
	}

    /**
     * @return the errorDialogLimit
     */
    public Integer getErrorDialogLimit() {
        return errorDialogLimit;
    }

    /**
     * Sets the error dialog limit.
     * 
     * @param errorDialogLimit The limit to set.
     */
    public void setErrorDialogLimit(Integer errorDialogLimit) {
        this.errorDialogLimit = errorDialogLimit;
    }
	
}
