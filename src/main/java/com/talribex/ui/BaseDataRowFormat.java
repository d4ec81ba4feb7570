/*
 * Shared formatting helpers for a data row: the timestamp goes through the topic display settings,
 * and all record headers are joined into one display string.
 */
package com.talribex.ui;

import com.talribex.common.DataRow;
import com.talribex.common.HexString;
import com.talribex.enums.StringType;
import com.talribex.model.Topic;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.apache.kafka.common.header.Header;

public class BaseDataRowFormat
{
	protected String format(Topic topic, Date date)
	{
		return TopicDisplaySettings.formatTimestamp(topic, date);
	}
	
	/**
	 * For example, with ":" as the name-value separator and ", " as the header separator, headers
	 * k1=v1 and k2 with a null value give "k1:v1, k2:".
	 */
	protected String formatHeaders(DataRow row)
	{
		StringBuilder ret = new StringBuilder();
		
		StringType headerType = row.getPartition().getHeaderType();
		
		Topic topic = row.getPartition().getTopic();
		
		String nameValueSeparator = TopicDisplaySettings.getHeaderNameValueSeparator(topic);
		String headerSeparator = TopicDisplaySettings.getHeaderSeparator(topic);
		
		// A partition with no header type falls back to plain text, decoded as UTF-8.
		if (headerType == null)
			headerType = StringType.PLAIN;
		
		for(Header header: row.getHeaders())
		{
			// The separator goes only between entries, never before the first one.
			if (ret.length() > 0)
				ret.append(headerSeparator);
			
			ret.append(header.key()).append(nameValueSeparator);
			
			if (header.value() != null)
			{
				// Hex output follows the topic's upper-case and spacing settings for the hex grid.
				if (StringType.HEX.equals(headerType))
					ret.append(HexString.bufferToHex(header.value(), 0, header.value().length, TopicDisplaySettings.isHexGridUpperCase(topic), TopicDisplaySettings.isHexGridShowSpaces(topic)));
				else
					ret.append(new String(header.value(), StandardCharsets.UTF_8));
			}
		}
		
		return ret.toString();
	}
}
