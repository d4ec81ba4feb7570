/*
 * Resolves how a topic's data is displayed. Each getter takes the topic's own value, and when the
 * topic is null or returns null for that value, it falls back to the user's general setting. A
 * case setting counts as upper only for the exact text UPPERCASE, and separators fall back to
 * defaults and are cut to three characters. The timestamp helpers create a new SimpleDateFormat on
 * every call; display formatting uses the resolved zone and optional milliseconds, while input is
 * formatted and strictly parsed without milliseconds.
 */
package com.talribex.ui;

import com.talribex.common.Environment;
import com.talribex.common.UserSettings;
import com.talribex.model.Topic;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class exists to combine the System's per-topic settings for displaying
 * data with the user's default/general settings
 */
public class TopicDisplaySettings
{
  /**
   * Input formatting and parsing always use this seconds-only pattern; display switches to the
   * milliseconds pattern when that option is on.
   */
  private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";
  private static final String TIMESTAMP_FORMAT_MS = "yyyy-MM-dd HH:mm:ss.SSS";


  public static boolean isHtmlEscapeJson(Topic topic)
  {
    // A topic value of false still wins over the user setting; only null falls through to it.
    Boolean topicValue = topic == null ? null : topic.getHtmlEscapeJson();
    return topicValue == null ? settings().getBooleanSetting("html_escape_json") : topicValue;
  }


  public static boolean isHexGridUpperCase(Topic topic)
  {
    String topicValue = topic == null ? null : topic.getHexGridCase();
    if (topicValue == null)
    {
      topicValue = settings().getStringSetting("hex_grid_case");
    }
    // Any other value, including null or lowercase uppercase, gives false.
    return "UPPERCASE".equals(topicValue);
  }


  public static boolean isHexGridShowSpaces(Topic topic)
  {
    Boolean topicValue = topic == null ? null : topic.getHexGridShowSpaces();
    return topicValue == null ? settings().getBooleanSetting("hex_grid_show_spaces") : topicValue;
  }


  public static boolean isHexDetailsUpperCase(Topic topic)
  {
    String topicValue = topic == null ? null : topic.getHexDetailsCase();
    if (topicValue == null)
    {
      topicValue = settings().getStringSetting("hex_details_case");
    }
    return "UPPERCASE".equals(topicValue);
  }


  public static boolean isHexDetailsShowSpaces(Topic topic)
  {
    Boolean topicValue = topic == null ? null : topic.getHexDetailsShowSpaces();
    return topicValue == null ? settings().getBooleanSetting("hex_details_show_spaces") : topicValue;
  }


  public static boolean isShowTimestampMillis(Topic topic)
  {
    Boolean topicValue = topic == null ? null : topic.getShowTimestampMillis();
    return topicValue == null ? settings().getBooleanSetting("show_timestamp_millis") : topicValue;
  }


  public static boolean isShowHeadersInGrid(Topic topic)
  {
    Boolean topicValue = topic == null ? null : topic.getShowHeadersInGrid();
    return topicValue == null ? settings().getBooleanSetting("show_headers_in_grid") : topicValue;
  }


  public static String getHeaderNameValueSeparator(Topic topic)
  {
    String topicValue = topic == null ? null : topic.getHeaderNameValueSeparator();
    if (topicValue == null)
    {
      topicValue = settings().getStringSetting("header_name_value_separator");
    }
    // Falls back to = when both sources give null or an empty string.
    return defaultSeparator(topicValue, "=");
  }


  public static String getHeaderSeparator(Topic topic)
  {
    String topicValue = topic == null ? null : topic.getHeaderSeparator();
    if (topicValue == null)
    {
      topicValue = settings().getStringSetting("header_separator");
    }
    return defaultSeparator(topicValue, ";");
  }


  public static String getTimestampTimezone(Topic topic)
  {
    String topicValue = topic == null ? null : topic.getTimestampTimezone();
    if (topicValue == null)
    {
      topicValue = settings().getStringSetting("message_timestamp_timezone");
    }
    // A value missing from both sources, or one made only of blanks, becomes SYSTEM_DEFAULT, which
    // leaves the JVM default zone in place.
    if (topicValue == null || topicValue.trim().length() < 1)
    {
      topicValue = "SYSTEM_DEFAULT";
    }
    return topicValue;
  }


  public static String formatTimestamp(Topic topic, Date date)
  {
    if (date == null)
    {
      return "";
    }
    SimpleDateFormat format = new SimpleDateFormat(isShowTimestampMillis(topic) ? TIMESTAMP_FORMAT_MS : TIMESTAMP_FORMAT);
    String timezone = getTimestampTimezone(topic);
    if (!"SYSTEM_DEFAULT".equals(timezone))
    {
      // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so an unknown name is
      // formatted in GMT here.
      format.setTimeZone(TimeZone.getTimeZone(timezone));
    }
    return format.format(date);
  }


  public static String formatTimestampInput(Topic topic, Date date)
  {
    if (date == null)
    {
      return "";
    }
    SimpleDateFormat format = new SimpleDateFormat(TIMESTAMP_FORMAT);
    // The zone comes from getTimestampZoneId, so an unknown name resolves to the system zone here.
    format.setTimeZone(TimeZone.getTimeZone(getTimestampZoneId(topic)));
    return format.format(date);
  }


  public static Date parseTimestampInput(Topic topic, String value) throws Exception
  {
    SimpleDateFormat format = new SimpleDateFormat(TIMESTAMP_FORMAT);
    ParsePosition pos = new ParsePosition(0);

    // Strict parsing rejects out-of-range fields such as month 13, and the check that pos reached
    // the end rejects any characters left after the seconds field.
    format.setLenient(false);
    format.setTimeZone(TimeZone.getTimeZone(getTimestampZoneId(topic)));
    Date ret = format.parse(value, pos);
    if (ret != null && pos.getIndex() == value.length())
    {
      return ret;
    }
    else
    {
      throw new Exception("Invalid date");
    }
  }
  

  public static ZoneId getTimestampZoneId(Topic topic)
  {
    String timezone = getTimestampTimezone(topic);
    if ("SYSTEM_DEFAULT".equals(timezone))
    {
      return ZoneId.systemDefault();
    }
    try
    {
      return ZoneId.of(timezone);
    }
    catch (Exception ex)
    {
      // ZoneId.of throws for malformed or unknown IDs, and those also fall back to the system
      // zone.
      return ZoneId.systemDefault();
    }
  }


  private static UserSettings settings()
  {
    return Environment.getEnv().getUserSettings();
  }


  /**
   * Null or empty input gives the default; anything longer than three characters is cut, so abcd
   * becomes abc.
   */
  private static String defaultSeparator(String value, String defaultValue)
  {
    if (value == null || value.length() < 1)
    {
      return defaultValue;
    }
    if (value.length() > 3)
    {
      return value.substring(0, 3);
    }
    return value;
  }
}
