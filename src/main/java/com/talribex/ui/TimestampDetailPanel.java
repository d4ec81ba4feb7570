/*
 * Builds a read-only, monospaced text view that describes one row's timestamp. It shows the
 * formatted value in the topic's display time zone, the zone itself, the raw millisecond value
 * (both locale-formatted and plain) and how long ago the timestamp was. Rows with a timestamp of
 * zero or less, or with no Date, get an empty text area.
 */
package com.talribex.ui;

import com.talribex.common.DataRow;
import com.talribex.common.I18NHelper;
import com.talribex.model.Topic;
import com.talribex.ui.common.UIUtils;

import java.awt.BorderLayout;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TimestampDetailPanel extends JPanel
{


   public TimestampDetailPanel(DataRow row)
   {
      JTextArea detailPanel = new JTextArea();
      StringBuilder builder = new StringBuilder();
      long ts = row.getTimestamp();

      if (ts > 0)
      {
         Date d = row.getTimestampAsDate();
         // Age in milliseconds measured against the current clock; the steps below split it into
         // days, hours, minutes and seconds by subtracting each whole unit in turn.
         long diff = System.currentTimeMillis() - ts;

         if (null != d)
         {
            final Topic topic = row.getPartition().getTopic();
            final String timezone = TopicDisplaySettings.getTimestampTimezone(topic);

            builder.append(I18NHelper.getUIString("commonui_timestamp")).append(": ").append(
                  TopicDisplaySettings.formatTimestamp(topic, d)).append("\n");
            builder.append(I18NHelper.getUIString("topicssettingspanel_timezone")).append(": ").append(
                  getTimezoneLabel(timezone)).append("\n");
            builder.append(I18NHelper.getUIString("commonui_timestamp_formatted_long")).append(": ").append(
                  I18NHelper.formatLong(ts)).append("\n");
            builder.append(I18NHelper.getUIString("commonui_timestamp_long")).append(": ").append(ts).append("\n");
            // Example: a diff of 90,061,000 ms gives 1 day, leaving 3,661,000 ms; then 1 hour,
            // leaving 61,000 ms; then 1 minute, leaving 1,000 ms; then 1 second.
            long days = TimeUnit.MILLISECONDS.toDays(diff);
            diff -= TimeUnit.DAYS.toMillis(days);
            long hours = TimeUnit.MILLISECONDS.toHours(diff);
            diff -= TimeUnit.HOURS.toMillis(hours);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
            diff -= TimeUnit.MINUTES.toMillis(minutes);
            long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);

            StringBuilder sb = new StringBuilder(64);

            // Leading zero units are left out, but once a larger unit is shown every smaller one
            // is shown too. So 65,000 ms prints only minutes (1) and seconds (5), while exactly
            // one day prints days, 0 hours, 0 minutes and 0 seconds.
            if (days > 0)
            {
               sb.append(days).append(" ").append(I18NHelper.getUIString("commonui_days")).append(" ");
            }

            if ((days > 0) || (hours > 0))
            {
               sb.append(hours).append(" ").append(I18NHelper.getUIString("commonui_hours")).append(" ");
            }

            if ((days > 0) || (hours > 0) || (minutes > 0))
            {
               sb.append(minutes).append(" ").append(I18NHelper.getUIString("commonui_minutes")).append(" ");
            }

            sb.append(seconds).append(" ").append(I18NHelper.getUIString("commonui_seconds")).append(" ");
            builder.append(I18NHelper.getUIString("commonui_timestamp_diff_to_now")).append(": ").append(sb.toString()).
                  append("\n");
         }
      }

      detailPanel.setText(builder.toString());
      detailPanel.setEditable(false);
      UIUtils.setMonospaceFont(detailPanel);
      setLayout(new BorderLayout());
      add(new JScrollPane(detailPanel), BorderLayout.CENTER);
   }

   /**
    * Turns the stored SYSTEM_DEFAULT marker into a localized label, with the JVM's current default
    * zone ID in parentheses; any other value is shown unchanged.
    */
   private String getTimezoneLabel(String timezone)
   {
      if ("SYSTEM_DEFAULT".equals(timezone))
      {
         return I18NHelper.getUIString("topicssettingspanel_system_default") + " (" + TimeZone.getDefault().getID() +
                ")";
      }

      return timezone;
   }
}
