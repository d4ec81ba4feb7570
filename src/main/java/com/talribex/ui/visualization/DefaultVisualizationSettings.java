/*
 * Copies the default visualization settings between individual user-settings entries and a
 * VisualizationSettings object, with TopicVisualizationSettings as the flat form in between. load
 * reads each key, fills a TopicVisualizationSettings and converts it with fromTopicSettings. save
 * converts the other way with toTopicSettings and writes each field back under the same key. The
 * key strings in load and save have to match one for one, or a saved value is never read back. A
 * key with no setting reads as null and is skipped on write.
 */
package com.talribex.ui.visualization;

import com.talribex.common.Setting;
import com.talribex.common.UserSettings;
import com.talribex.model.TopicVisualizationSettings;

/**
 * Reads and writes the application-wide default visualization settings.
 */
public class DefaultVisualizationSettings {
  /**
   * Loads the default visualization settings.
   *
   * @param userSettings The user settings.
   * @return The default visualization settings.
   */
  public static VisualizationSettings load(UserSettings userSettings) {
    // Every field below gets a setter call, so a key with no stored setting passes null to that
    // setter.
    TopicVisualizationSettings settings = new TopicVisualizationSettings();

    // X-axis group: data source, its format, field, field data type, field format and header name,
    // read under the same keys that save writes.
    settings.setXDataSource(getString(userSettings, "visualization_default_x_data_source"));
    settings.setXDataSourceFormat(getString(userSettings, "visualization_default_x_data_source_format"));
    settings.setXField(getString(userSettings, "visualization_default_x_field"));
    settings.setXFieldDataType(getString(userSettings, "visualization_default_x_field_data_type"));
    settings.setXFieldFormat(getString(userSettings, "visualization_default_x_field_format"));
    settings.setXHeaderName(getString(userSettings, "visualization_default_x_header_name"));

    // The Y axis has no data type or field format key, unlike the X axis, so only these four
    // values round-trip for it.
    settings.setYDataSource(getString(userSettings, "visualization_default_y_data_source"));
    settings.setYDataSourceFormat(getString(userSettings, "visualization_default_y_data_source_format"));
    settings.setYField(getString(userSettings, "visualization_default_y_field"));
    settings.setYHeaderName(getString(userSettings, "visualization_default_y_header_name"));

    // Series group: the series type, the format of its source, its field and its header name.
    settings.setSeriesType(getString(userSettings, "visualization_default_series_type"));
    settings.setSeriesDataSourceFormat(getString(userSettings, "visualization_default_series_data_source_format"));
    settings.setSeriesField(getString(userSettings, "visualization_default_series_field"));
    settings.setSeriesHeaderName(getString(userSettings, "visualization_default_series_header_name"));

    // Each key's getter has to match the runtime type of the stored value, because the helpers
    // cast. Reading an Integer key with getString would throw ClassCastException.
    settings.setSampleInterval(getInteger(userSettings, "visualization_default_sample_interval"));
    settings.setAggregationMode(getString(userSettings, "visualization_default_aggregation_mode"));
    settings.setAggregationBucketSeconds(getInteger(userSettings, "visualization_default_aggregation_bucket_seconds"));
    settings.setShowVerticalLines(getBoolean(userSettings, "visualization_default_show_vertical_lines"));
    settings.setShowHorizontalLines(getBoolean(userSettings, "visualization_default_show_horizontal_lines"));
    // The background colour is stored as an Integer, not as a colour object or a string.
    settings.setBackgroundColor(getInteger(userSettings, "visualization_default_background_color"));
    settings.setTimestampFormat(getString(userSettings, "visualization_default_timestamp_format"));
    settings.setTodayTimestampFormat(getString(userSettings, "visualization_default_today_timestamp_format"));
    settings.setSeriesColors(getString(userSettings, "visualization_default_series_colors"));
    settings.setStopLoadingAfterErrors(getInteger(userSettings, "visualization_default_stop_loading_after_errors"));
    settings.setShowErrorDialogAfterErrors(getInteger(userSettings, "visualization_default_show_error_dialog_after_errors"));
    settings.setErrorDialogLimit(getInteger(userSettings, "visualization_default_error_dialog_limit"));

    // Hands the flat topic form to VisualizationSettings, which builds the object the UI works
    // with.
    return VisualizationSettings.fromTopicSettings(settings);
  }

  /**
   * Saves the default visualization settings.
   *
   * @param userSettings The user settings.
   * @param settings The default visualization settings.
   */
  public static void save(UserSettings userSettings, VisualizationSettings settings) {
    // Converting first makes the writes below read from the same flat field layout that load
    // fills.
    TopicVisualizationSettings topicSettings = settings.toTopicSettings();

    set(userSettings, "visualization_default_x_data_source", topicSettings.getXDataSource());
    set(userSettings, "visualization_default_x_data_source_format", topicSettings.getXDataSourceFormat());
    set(userSettings, "visualization_default_x_field", topicSettings.getXField());
    set(userSettings, "visualization_default_x_field_data_type", topicSettings.getXFieldDataType());
    set(userSettings, "visualization_default_x_field_format", topicSettings.getXFieldFormat());
    set(userSettings, "visualization_default_x_header_name", topicSettings.getXHeaderName());

    set(userSettings, "visualization_default_y_data_source", topicSettings.getYDataSource());
    set(userSettings, "visualization_default_y_data_source_format", topicSettings.getYDataSourceFormat());
    set(userSettings, "visualization_default_y_field", topicSettings.getYField());
    set(userSettings, "visualization_default_y_header_name", topicSettings.getYHeaderName());

    set(userSettings, "visualization_default_series_type", topicSettings.getSeriesType());
    set(userSettings, "visualization_default_series_data_source_format", topicSettings.getSeriesDataSourceFormat());
    set(userSettings, "visualization_default_series_field", topicSettings.getSeriesField());
    set(userSettings, "visualization_default_series_header_name", topicSettings.getSeriesHeaderName());

    set(userSettings, "visualization_default_sample_interval", topicSettings.getSampleInterval());
    set(userSettings, "visualization_default_aggregation_mode", topicSettings.getAggregationMode());
    set(userSettings, "visualization_default_aggregation_bucket_seconds", topicSettings.getAggregationBucketSeconds());
    set(userSettings, "visualization_default_show_vertical_lines", topicSettings.getShowVerticalLines());
    set(userSettings, "visualization_default_show_horizontal_lines", topicSettings.getShowHorizontalLines());
    set(userSettings, "visualization_default_background_color", topicSettings.getBackgroundColor());
    set(userSettings, "visualization_default_timestamp_format", topicSettings.getTimestampFormat());
    set(userSettings, "visualization_default_today_timestamp_format", topicSettings.getTodayTimestampFormat());
    set(userSettings, "visualization_default_series_colors", topicSettings.getSeriesColors());
    set(userSettings, "visualization_default_stop_loading_after_errors", topicSettings.getStopLoadingAfterErrors());
    set(userSettings, "visualization_default_show_error_dialog_after_errors", topicSettings.getShowErrorDialogAfterErrors());
    set(userSettings, "visualization_default_error_dialog_limit", topicSettings.getErrorDialogLimit());
  }

  /**
   * Returns null when getSetting finds nothing for the key; otherwise casts the stored value, so a
   * value of another type throws ClassCastException.
   */
  private static String getString(UserSettings userSettings, String key) {
    Setting setting = userSettings.getSetting(key);
    return setting == null ? null : (String) setting.getValue();
  }

  /**
   * Same lookup as getString, but the stored value has to be an Integer.
   */
  private static Integer getInteger(UserSettings userSettings, String key) {
    Setting setting = userSettings.getSetting(key);
    return setting == null ? null : (Integer) setting.getValue();
  }

  /**
   * Same lookup as getString, but the stored value has to be a Boolean.
   */
  private static Boolean getBoolean(UserSettings userSettings, String key) {
    Setting setting = userSettings.getSetting(key);
    return setting == null ? null : (Boolean) setting.getValue();
  }

  /**
   * Only updates a setting that getSetting already returns. A key that resolves to nothing is
   * ignored, so a new field persists only once its key resolves to a setting.
   */
  private static void set(UserSettings userSettings, String key, Object value) {
    Setting setting = userSettings.getSetting(key);
    if (setting != null)
      setting.setNewValue(value);
  }

  /**
   * Private so the class cannot be instantiated; it holds only static helpers.
   */
  private DefaultVisualizationSettings() {
  }
}
